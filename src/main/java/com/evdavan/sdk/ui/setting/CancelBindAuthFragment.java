/*
 * Second step of changing a bound email or phone: once the base verification flow confirms the
 * code, it moves on to the fragment that binds a new value. StringUtil2.isEmail on the value picks
 * the email or phone API call, the next fragment and the title. Anything that is not an email is
 * treated as a phone number.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseVerificationFragment;
import com.evdavan.sdk.util.StringUtil2;

/**
 * 解绑邮箱或手机验证界面
 */
public class CancelBindAuthFragment extends BaseVerificationFragment {

    @Override
    protected void onVerifySuccess(String account) {
        if(StringUtil2.isEmail(account)){
            switchFragment(BindEmailFragment.class, null);
        }else{
            Bundle bundle = new Bundle();
            // 从解绑进入：不预填本机号码
            bundle.putBoolean("EXTRA_FROM_CACEL_BIND", true);
            switchFragment(BindPhoneFragment.class, bundle);
        }
    }

    @Override
    protected StandardBaseResult<?> requestCode(String account) {
        ApiClient apiClient = new ApiClient(mContext);
        // An empty account returns null without sending any request. Otherwise a value in email
        // form gets sendEmailVerify, and any other value gets sendPhoneVerify.
        return TextUtils.isEmpty(account) ? null : StringUtil2.isEmail(account)? apiClient
                .sendEmailVerify(mCorePlatform.getAccount(mContext), account) : apiClient.sendPhoneVerify(
                mCorePlatform.getAccount(mContext), account);
    }

    @Override
    protected StandardBaseResult<?> verifyCode(String account, String verifyCode) {
        ApiClient apiClient = new ApiClient(mContext);
        // Checks the entered code through bindEmail or bindPhone, passing the current account, the
        // address or number, and the code.
        return StringUtil2.isEmail(account) ? apiClient.bindEmail(mCorePlatform.getAccount(mContext),
                account, verifyCode) : apiClient.bindPhone(mCorePlatform.getAccount(mContext), account, verifyCode);
    }

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        if(StringUtil2.isEmail(account)){
          mTitleLayout.setTitle( getResString("CancelBindAuthFragment_1"));
        }else{
          mTitleLayout.setTitle( getResString("CancelBindAuthFragment_2"));
        }
    }

}
