/*
 * Resend button handler: with a network it disables resend, restarts the countdown on the
 * fragment's handler and runs SendCodeTask; without a network the click does nothing.
 */
package com.evdavan.sdk.ui;

import android.view.View;

import com.evdavan.sdk.util.NetworkUtil2;

final class ResendClickListener implements View.OnClickListener {
    final BaseVerificationFragment verificationFragment;

    ResendClickListener(BaseVerificationFragment verificationFragment) {
        this.verificationFragment = verificationFragment;
    }

    @Override
    public final void onClick(View view) {
        if (NetworkUtil2.getInstance(this.verificationFragment.mContext).isNetworkAvailable()) {
            verificationFragment.resendButton.setEnabled(false);
            verificationFragment.handler.postDelayed(
                    verificationFragment.countdownRunnable, 0L);
            verificationFragment.new SendCodeTask().execute();
        }
    }
}
