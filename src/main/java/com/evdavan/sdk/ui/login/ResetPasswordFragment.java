/*
 * Sets a new password for the account given in the "account" argument. The confirm button checks
 * the two fields, copies the accepted value into newPassword and starts ResetPasswordTask. The
 * task picks the email or phone reset call from the account's form and stores the returned Account
 * as current when the code is 0; onSuccess then runs the activation check. Typed text and focus
 * survive a configuration change through the saved* and *Focused fields.
 */
package com.evdavan.sdk.ui.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class ResetPasswordFragment extends BaseFragment2 {

    /**
     * Null when the fragment was opened without arguments.
     */
    private String accountName;

    @Binding(name = "lib_confirm", description = "id")
    private Button confirmButton;

    @Binding(name = "lib_new_pwd", description = "id")
    EditText newPasswordEdit;

    @Binding(name = "lib_check_pwd", description = "id")
    EditText confirmPasswordEdit;

    /**
     * Shared with ResetPasswordTask: written on the UI thread just before the task starts and read
     * later in doInBackground.
     */
    String newPassword;
    private String savedNewPassword;
    private boolean newPasswordFocused;
    private String savedConfirmPassword;
    private boolean confirmPasswordFocused;

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            accountName = this.getArguments().getString("account");
        }
    }

    @Override
    protected void onInitTitle(boolean isLandscape) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PasswordForgotResetPasswordFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        View root = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_reset_password", "layout"), null);
        ViewInjector.inject(this, root);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newPwd = newPasswordEdit.getText().toString().trim();
                String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                boolean isValidate = false;
                // Checks run in order: either field empty, then confirm length outside 6 to 16
                // inclusive, then mismatch. For example "abc12" twice fails on length, while
                // "abcdef" against "abcdeg" passes length and fails on equality. Only the confirm
                // length is tested, but equality forces the new value to the same length.
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_2"));
                }
                else if (confirmPwd.length() < 6 || confirmPwd.length() > 16) {
                    ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_3"));
                }
                else if (!newPwd.equals(confirmPwd)) {
                    ToastUtil.show(mContext, getResString("PasswordForgotResetPasswordFragment_4"));
                }
                else {
                    isValidate = true;
                }

                if (isValidate) {
                    // Both values were trimmed above, so leading and trailing spaces never become
                    // part of the password.
                    newPassword = confirmPwd;
                    if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                        new ResetPasswordTask().execute();
                    }
                }
            }
        });
        return root;
    }

    final class ResetPasswordTask extends StandardResultTask {

        public ResetPasswordTask() {
            super(ResetPasswordFragment.this.mContext, ResetPasswordFragment.this.getResString("PasswordForgotResetPasswordFragment_5"));
        }

        @Override
        protected StandardBaseResult doInBackground(Object... params) {
            ApiClient client = new ApiClient(ResetPasswordFragment.this.mContext);
            StandardBaseResult<Account> result = null;
            if (StringUtil2.isEmail(accountName)) {
                result = client.resetPasswordByEmail(accountName, newPassword);
            }
            else {
                // 手机
                result = client.resetPasswordByPhone(accountName, newPassword);
            }
            // The account is saved in the background only when the code is 0 and a result is
            // present, so the current account is already stored before onSuccess runs the
            // activation check.
            if (result.getCode() == 0) {
                if (result.getResult() != null) {
                    Account account = result.getResult();
                    AccountManager2.getInstance().saveCurrentAccount(ResetPasswordFragment.this.mContext, account);
                }
            }
            return result;
        }

        @Override
        protected void onSuccess(StandardBaseResult result) {
            AccountLoginHelper.getInstance().checkActivation(ResetPasswordFragment.this.mContext);
        }
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // The super calls keep the base class's own save and restore in step with this fragment's.
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(savedNewPassword)) {
            newPasswordEdit.setText(savedNewPassword);
        }
        if (newPasswordFocused) {
            newPasswordEdit.requestFocus();
        }
        if (!TextUtils.isEmpty(savedConfirmPassword)) {
            confirmPasswordEdit.setText(savedConfirmPassword);
        }
        if (confirmPasswordFocused) {
            confirmPasswordEdit.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // As in the restore path, empty text is stored as "" so restore skips it.
        if (!TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
            savedNewPassword = newPasswordEdit.getText().toString();
        }
        else {
            savedNewPassword = "";
        }
        newPasswordFocused = newPasswordEdit.isFocused();

        if (!TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
            savedConfirmPassword = confirmPasswordEdit.getText().toString();
        }
        else {
            savedConfirmPassword = "";
        }
        confirmPasswordFocused = confirmPasswordEdit.isFocused();
    }
}
