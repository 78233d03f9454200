/*
 * Password-recovery verification step: the base verification fragment calls requestCode to send a
 * code and verifyCode to check it, and on success this class opens ResetPasswordFragment with the
 * account under "account".
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseVerificationFragment;
import com.evdavan.sdk.util.StringUtil2;

public class PasswordForgotVerificationFragment extends BaseVerificationFragment {

    @Override
    protected void onInitTitle(boolean isLandscape) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotVerificationFragment_1"));
    }

    @Override
    protected final void onVerifySuccess(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        switchFragment(ResetPasswordFragment.class, bundle);
    }

    @Override 
    protected final StandardBaseResult<?> requestCode(String account) {
        ApiClient client = new ApiClient(mContext);
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        else if (account.contains("@")) {
            return client.checkEmail(account);
        }
        else {
            return client.requestPhoneCode(account);
        }
    }

    @Override
    protected final StandardBaseResult verifyCode(String account, String code) {
        ApiClient client = new ApiClient(mContext);
        // The email test here is StringUtil2.isEmail, not the "@" test used in requestCode.
        return StringUtil2.isEmail(account) ? client.requestEmailCode(account, code) : client.verifyPhoneCaptcha(account, code);
    }
}
