/*
 * Opens the pay page for the signed-in account's user id and token when the recharge text is
 * clicked, and hands it a callback that refreshes the account when payment finishes.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.pay.PayManager;

final class SyncPayClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    SyncPayClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Uses the account cached in the fragment's last onResume; if it is null the click does
        // nothing.
        if (fragment.account != null)
            PayManager.getInstance(fragment.mContext).openPayPage(fragment.account.getUserId(), fragment.account.getToken(), new SyncPayCallback(this));
    }
}
