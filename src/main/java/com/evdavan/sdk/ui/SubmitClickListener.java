/*
 * Confirm button handler: trims the entered code and shows a toast when it is empty; otherwise, if
 * the network is available, it runs VerifyCodeTask with the trimmed code, and offline the click
 * does nothing.
 */
package com.evdavan.sdk.ui;

import android.view.View;

import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;

final class SubmitClickListener implements View.OnClickListener {
    final BaseVerificationFragment verificationFragment;

    SubmitClickListener(BaseVerificationFragment verificationFragment) {
        this.verificationFragment = verificationFragment;
    }

    @Override
    public final void onClick(View view) {
        if (StringUtil2.isEmpty(this.verificationFragment.codeInput.getText().toString().trim()))
            ToastUtil.show(verificationFragment.mContext, "您输入的验证码为空");
        else
            if (NetworkUtil2.getInstance(verificationFragment.mContext).isNetworkAvailable())
                verificationFragment.new VerifyCodeTask(
                        this.verificationFragment.codeInput.getText().toString().trim()).execute();
    }
}
