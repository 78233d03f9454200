/*
 * Lets an account with no password set one, then continues to the screen it was opened from. The
 * confirm tap checks the input with isPasswordValid and runs SetPasswordTask, which sends it
 * through setNewPassword and, on success, marks the saved account as having a password.
 * navigateAfterSetting, also used for back, either returns to settings or opens CancelBindFragment
 * in completion mode, depending on the "comeFrom" argument. The typed text and the focus are
 * carried across a configuration change by a pair of save and restore hooks.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;

/**
 * 初始密码
 *
 */
public class InitPasswordFragment extends BaseFragment2 {

    @Binding(name = "lib_password", description = "id")
    EditText passwordInput;
    @Binding(name = "lib_confirm", description = "id")
    private Button confirmButton;

    private String savedPassword;
    private boolean passwordFocused;

    /**
     * 从哪调入的本界面  setting 用户中心 binding 绑定界面
     */
    private String comeFrom;
    private String account;

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("FragmentInitPassword_title"));
    }

    @Override
    protected View onInitView(View viewByLayout) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_init_pwd", "layout"), null);
        ViewInjector.inject(this, rootView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed before the input is checked and sent.
                String password = passwordInput.getText().toString().trim();

                if (isPasswordValid(password)) {
                    if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                        return;
                    }
                    new SetPasswordTask(password).execute();
                }
            }
        });
        return rootView;
    }

    /**
     * Length is counted in GBK bytes, not characters, and must be 6 to 16. For example, "abc123"
     * is 6 bytes and passes; three Chinese characters at 2 bytes each also make 6 and pass, while
     * nine make 18 and fail. Each failure shows a toast and returns false.
     */
    final boolean isPasswordValid(String password) {
        if (StringUtil2.isEmpty(password)) {
            ToastUtil.show(mContext,getResString("FragmentInitPassword_pwd_can_not_null"));
            return false;
        } else {
            try {
                if (password.getBytes("GBK").length < 6 || password.getBytes("GBK").length > 16) {
                    ToastUtil.show(mContext,getResString("FragmentInitPassword_pwd_length_limit"));
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
            comeFrom = getArguments().getString("comeFrom");
        }
    }

    final class SetPasswordTask extends StandardResultTask {
        private String password;

        public SetPasswordTask(String password) {
            super(mContext,getResString("FragmentInitPassword_pwd_setting_tips"));
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            return apiClient.setNewPassword(mCorePlatform.getAccount(mContext), password);
        }

        @Override
        protected void onSuccess(StandardBaseResult result) {
            // The local account is marked as having a password and saved. Navigation happens only
            // when a current account exists.
            Account account = mCorePlatform.getAccount(mContext);
            if (account != null) {
                account.setHasPwd(true);
                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                navigateAfterSetting();
            }
        }
    }

    @Override
    public void onBackPressed() {
        navigateAfterSetting();
    }

    /**
     * "setting" goes back. "binding" opens CancelBindFragment with bindEmailOrPhoneState true and
     * the account argument passed through. For any other value, including null when no arguments
     * were given, neither branch runs.
     */
    private void navigateAfterSetting() {
        if ("setting".equals(comeFrom)) {
            goBack();
        } else if ("binding".equals(comeFrom)) {
            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            bundle.putBoolean("bindEmailOrPhoneState",true);
            switchFragment(CancelBindFragment.class, bundle);
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // Restores only a non-empty saved password, plus the focus captured by
        // saveDataBeforeConfigurationChanged.
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setText(savedPassword);
        }

        if (passwordFocused) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Empty input is stored as an empty string, which the restore hook then skips.
        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
            savedPassword = passwordInput.getText().toString();
        } else {
            savedPassword = "";
        }

        passwordFocused = passwordInput.isFocused();
    }
}
