/*
 * Shows the account centre for the signed-in account and routes each row or button to another
 * screen. onInitData loads the current account, and onInitView later reads it to show the
 * nickname. onInitView also binds the layout and wires the click handlers. Binding a phone or
 * email starts a register activity for a result. Third-party and password binding go through
 * ActivityLogin instead. onActivityResult watches for the success codes and swaps this screen for
 * PersonHomeFragment.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityRegister;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.setting.ActivitySetting;
import com.evdavan.sdk.util.ViewInjector;

public class AccountCenterFragment extends BaseFragment2 {

    @Binding(name = "lib_qq_layout", description = "id")
    private RelativeLayout qqLayout;

    @Binding(name = "lib_sina_layout", description = "id")
    private RelativeLayout sinaLayout;

    @Binding(name = "lib_email_layout", description = "id")
    private RelativeLayout emailLayout;

    @Binding(name = "lib_phone_layout", description = "id")
    private RelativeLayout phoneLayout;

    @Binding(name = "lib_pwrd_layout", description = "id")
    private RelativeLayout passwordLayout;

    @Binding(name = "lib_account_username", description = "id")
    private TextView usernameText;

    @Binding(name = "lib_acount_exit", description = "id")
    private Button exitButton;

    @Binding(name = "lib_set_account", description = "id")
    private Button setAccountButton;

    /**
     * Loaded once in onInitData and may be null; onInitView checks it and leaves the name label
     * unset when it is null.
     */
    private Account account;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 5 and 4 are the phone and email binding requests started in onInitView,
        // and result code 1 means that flow finished.
        if(resultCode == 1 &&
                (requestCode == 5 ||
                        requestCode == 4)){
            switchFragment(PersonHomeFragment.class, null);
        }
        // Result code 2 for request 3 also leads to the personal home screen; this class never
        // starts request 3 itself.
        if(resultCode == 2 &&
                requestCode == 3){
            switchFragment(PersonHomeFragment.class, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInitData() {
        setIsSameLayoutBetweenLandAndPort(false);
        this.account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean isLandscape) {
        // Passes true whatever the orientation, so the title bar is always set up the same way.
        super.onInitTitle(true);
        mTitleLayout.setTitle("个人中心");
        // The back arrow is cleared, and the close button on the right runs onBackPressed instead.
        mTitleLayout.setReturnListener(null);
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_close_selector"));
        mTitleLayout.setRightListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected View onInitView(final View view) {
        // The view is inflated with no parent; ViewInjector then fills every @Binding field from
        // it. The injection must come before the listeners below, or those fields would still be
        // null.
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_temp_account"), null);
        ViewInjector.inject(this, contentView);
        if(account != null){
            usernameText.setText(account.getNick());
        }
        setAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = ActivitySetting.newShowDialogIntent(getActivity(), false);
                startActivity(data);
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After logout the start screen is opened and the host activity finished, so the
                // user cannot go back to this account screen.
                EvdavanPlatform.getInstance().logoutAccount(mContext);
                ActivityStartAccount.start(mContext);
                getActivity().finish();
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = ActivityRegister.createUpdateTempAccountIntent(mContext, 1);
                // The request is started from the host activity, so its result arrives there
                // first. Code 5 here and code 4 in the email handler are the values
                // onActivityResult checks.
                getActivity().startActivityForResult(data, 5);
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 asks the register screen to bind an email, where type 1 above binds a
                // phone.
                Intent data = ActivityRegister.createUpdateTempAccountIntent(mContext, 2);
                getActivity().startActivityForResult(data, 4);
            }
        });
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three remaining rows opens ThirdLoginFragment and differs only in
                // the Account platform constant passed.
                ActivityLogin.startFragmentForResult(mContext, ThirdLoginFragment.class, Account.PLATFORM_SINA);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.startFragmentForResult(mContext, ThirdLoginFragment.class, Account.PLATFORM_QQ);
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.startFragmentForResult(mContext, ThirdLoginFragment.class, Account.PLATFORM_PWRD);
            }
        });
        return contentView;
    }
    
}
