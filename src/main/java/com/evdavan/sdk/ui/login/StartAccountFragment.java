/*
 * Base for first-login screens that offer login buttons for the PLATFORM_SINA, PLATFORM_QQ and
 * PLATFORM_PWRD platforms, plus a close button. bindClickListeners sets listeners on the @Binding
 * fields directly, so those views must be injected before it is called. Each login button opens
 * ActivityLogin with its platform, and close finishes the hosting activity.
 */
package com.evdavan.sdk.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.BaseFragment2;

/**
 * 帐户登录-首次
 * 
 */
public abstract class StartAccountFragment extends BaseFragment2 {
    @Binding(name = "lib_sina_login", description = "id")
    protected TextView sinaLoginButton;
    @Binding(name = "lib_qq_login", description = "id")
    protected TextView qqLoginButton;
    @Binding(name = "lib_pwrd_login", description = "id")
    protected TextView pwrdLoginButton;
    @Binding(name = "login_start_close", description = "id")
    protected ImageView closeButton;

    protected final void bindClickListeners() {
        sinaLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginWithPlatform(Account.PLATFORM_SINA);
            }
        });
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginWithPlatform(Account.PLATFORM_QQ);
            }
        });
        pwrdLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginWithPlatform(Account.PLATFORM_PWRD);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * PLATFORM_EVDAVAN opens LocalLoginFragment, and every other platform opens the web-based
     * ThirdLoginFragment. Any non-zero platform also makes ActivityLogin slide in.
     */
    protected final void loginWithPlatform(short platform) {
        if (platform == Account.PLATFORM_EVDAVAN) {
            ActivityLogin.startFragmentForPlatform(mContext, LocalLoginFragment.class, platform);
        } else {
            ActivityLogin.startFragmentForPlatform(mContext, ThirdLoginFragment.class, platform);
        }
    }

    protected final void clearLocalAccount() {
        // Delegates to checkActivation with this fragment's context.
        AccountLoginHelper.getInstance().checkActivation(mContext);
    }

    /**
     * The host must be ActivityStartAccount; in any other activity this cast fails.
     */
    @Override
    public void onBackPressed() {
        ((ActivityStartAccount) mActivity).finishActivity();
    }

}
