/*
 * Runs the verification step for a phone or email address. requestCode sends a code, and
 * verifyCode checks it, both against the current platform account. Each picks the phone API when
 * StringUtil2.isPhone accepts the input and the email API otherwise. On success, the address and
 * the two type values read from the arguments in onInitData go unchanged to SetUserInfoFragment.
 */
package com.evdavan.sdk.ui.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseVerificationFragment;
import com.evdavan.sdk.ui.login.SetUserInfoFragment;
import com.evdavan.sdk.util.StringUtil2;

public class AccountVerifyFragment extends BaseVerificationFragment {

    /**
     * Both values stay 0 when the fragment has no arguments.
     */
    private int fragmentType;
    private int tempAccountType;

    @Override
    protected final StandardBaseResult<?> verifyCode(String account, String verifyCode) {
        ApiClient apiClient = new ApiClient(mContext);
        // Anything that is not recognised as a phone number is sent to the email endpoint, with no
        // separate email check here.
        if(StringUtil2.isPhone(account)){
            return apiClient.verifyPhoneCode(mCorePlatform.getAccount(mContext), account,
                    verifyCode);
        } else {
            return apiClient.verifyEmailCode(mCorePlatform.getAccount(mContext), account,
                    verifyCode);
        }
    }

    @Override
    protected final void onVerifySuccess(String account) {
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putInt("extra_fragment_type", fragmentType);
        args.putInt("update_temp_account_type", tempAccountType);
        switchFragment(SetUserInfoFragment.class, args);
    }

    @Override
    protected final StandardBaseResult<?> requestCode(String viewsDestAccount) {
        ApiClient apiClient = new ApiClient(mContext);
        // An empty address returns null without calling the API; a non-empty one is routed the
        // same way as in verifyCode.
        if(TextUtils.isEmpty(viewsDestAccount)){
            return null;
        } else if(StringUtil2.isPhone(viewsDestAccount)){
            return apiClient.requestPhoneCode(mCorePlatform.getAccount(mContext), viewsDestAccount);
        } else {
            return apiClient.requestEmailCode(mCorePlatform.getAccount(mContext), viewsDestAccount);
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if(getArguments() != null){
            this.fragmentType = getArguments().getInt("extra_fragment_type");
            this.tempAccountType = getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean isLandscape) {
        super.onInitTitle(true);
        // Only 1 and 2 set a title from resources; any other value, including 0, leaves the title
        // the base class set.
        switch (tempAccountType) {
            case 1:
                mTitleLayout.setTitle(getResString("RegisterVerificationFragment_3"));
                break;
            case 2:
                mTitleLayout.setTitle(getResString("RegisterVerificationFragment_2"));
                break;
            default:
                break;
        }
    }
}
