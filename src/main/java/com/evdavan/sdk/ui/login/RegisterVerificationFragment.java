/*
 * Registration verification step that always uses the phone code endpoints. On success it passes
 * the account and the two integer flags read in onInitData on to SetUserInfoFragment. The title
 * chosen in onInitTitle depends on those same flags.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseVerificationFragment;

public class RegisterVerificationFragment extends BaseVerificationFragment {

    /**
     * Both flags stay 0 when there are no arguments, and getInt also gives 0 for a missing key.
     */
    private int fragmentType;
    private int tempAccountType;

    @Override
    protected final void onVerifySuccess(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        // The flags are forwarded unchanged under the same keys they were read from.
        bundle.putInt("extra_fragment_type", fragmentType );
        bundle.putInt("update_temp_account_type", tempAccountType);
        switchFragment(SetUserInfoFragment.class,bundle);
    }

    @Override
    protected final StandardBaseResult requestCode(String account) {
        ApiClient client = new ApiClient(mContext);
        StandardBaseResult result = client.requestPhoneCode(account);
        return result;
    }

    @Override
    protected final StandardBaseResult verifyCode(String account, String code) {
        ApiClient client = new ApiClient(mContext);
        StandardBaseResult result = client.verifyPhoneCaptcha(account, code);
        return result;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            fragmentType = this.getArguments().getInt("extra_fragment_type");
            tempAccountType = this.getArguments().getInt("update_temp_account_type");
        }
    }

    @Override
    protected void onInitTitle(boolean isLandscape) {
        super.onInitTitle(true);
        // fragmentType 0 gives title _1; fragmentType 2 gives _3 for tempAccountType 1 and _2 for
        // tempAccountType 2; any other pair, such as fragmentType 1, keeps whatever title
        // super.onInitTitle set.
        switch (fragmentType) {
        case 0:
            mTitleLayout.setTitle(getResString("RegisterVerificationFragment_1"));
            break;
        case 2:
            switch (tempAccountType) {
            case 1:
                mTitleLayout.setTitle(getResString("RegisterVerificationFragment_3"));
                break;
            case 2:
                mTitleLayout.setTitle(getResString("RegisterVerificationFragment_2"));
                break;
            }
            break;
        }
    }
}
