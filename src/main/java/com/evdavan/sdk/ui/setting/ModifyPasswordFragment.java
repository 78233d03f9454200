/*
 * Lets the signed-in user change their password. The confirm button reads the three trimmed fields
 * and checks them with validatePasswords. If an account exists and the network is up, it runs
 * ModifyPasswordTask, whose doInBackground calls ApiClient.changePassword. On success the returned
 * token replaces the account's token, the account is saved through AccountManager2 and the
 * fragment goes back. The saved* and *Focused fields carry each field's text and focus across a
 * configuration change, from saveDataBeforeConfigurationChanged to
 * restoreDataFromLastConfiguration.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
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

public class ModifyPasswordFragment extends BaseFragment2 {

    /**
     * These views are bound by the ViewInjector.inject call in onInitView, so the click handler
     * and the save/restore methods depend on that call having run first.
     */
    @Binding(name="lib_oldpwd", description="id")
    private EditText oldPasswordEdit;
    @Binding(name="lib_newpwd", description="id")
    private EditText newPasswordEdit;
    @Binding(name="lib_checknewpwd", description="id")
    private EditText confirmPasswordEdit;
    @Binding
            (name="lib_confirm",description="id") private Button
            confirmButton;

    /**
     * Read once in onInitData and shared with ModifyPasswordTask. When it is null, a valid click
     * starts no request, and onSuccess skips the token update.
     */
    private Account account;

    /**
     * Holds untrimmed field text across a configuration change. It is an empty string rather than
     * null once saved, so restore leaves an empty field untouched.
     */
    private String savedOldPassword;
    private String savedNewPassword;
    private String savedConfirmPassword;
    /**
     * Only one view can hold focus at save time, so at most one of these flags is true and restore
     * requests focus on that field alone.
     */
    private boolean oldPasswordFocused;
    private boolean newPasswordFocused;
    private boolean confirmPasswordFocused;

    @Override
    protected void onInitData() {
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean animation) {
        // Always passes true, whatever animation value the caller gave.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ModifyPasswordFragment_2"));
    }

    @Override
    protected View onInitView(View parentView) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifypwd", "layout"), null);
        ViewInjector.inject(this, contentView);

        // Checks run in order: validation first, which shows its own toast, then account presence,
        // then network. A null account or no network ends the click here with nothing shown by
        // this handler.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means " abc123 " is checked and sent as "abc123", which is 6 characters
                // and passes the length rule.
                final String oldPassword = oldPasswordEdit.getText().toString().trim();
                final String newPassword = newPasswordEdit.getText().toString().trim();
                final String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                if (validatePasswords(oldPassword, newPassword, confirmPassword)) {
                    if (account != null) {
                        if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                            new ModifyPasswordTask(mContext, oldPassword, newPassword).execute();
                        }
                    }
                }
            }
        });

        return contentView;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        if (!TextUtils.isEmpty(savedOldPassword)) {
            oldPasswordEdit.setText(savedOldPassword);
        }
        if (oldPasswordFocused) {
            oldPasswordEdit.requestFocus();
        }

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
        // Every branch assigns a value, so an empty field saves "" and restore then skips setText
        // for it.
        if (!TextUtils.isEmpty(oldPasswordEdit.getText().toString())) {
            savedOldPassword = oldPasswordEdit.getText().toString();
        } else {
            savedOldPassword = "";
        }
        oldPasswordFocused = oldPasswordEdit.isFocused();

        if (!TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
            savedNewPassword = newPasswordEdit.getText().toString();
        } else {
            savedNewPassword = "";
        }
        newPasswordFocused = newPasswordEdit.isFocused();

        if (!TextUtils.isEmpty(confirmPasswordEdit.getText().toString())) {
            savedConfirmPassword = confirmPasswordEdit.getText().toString();
        } else {
            savedConfirmPassword = "";
        }
        confirmPasswordFocused = confirmPasswordEdit.isFocused();
    }

    /**
     * Runs three checks in order and stops at the first failure, each with its own toast. For
     * example, old "12345" fails the length check. New "abcdef" with confirm "abcdeg" passes
     * length but fails the match. The confirm field's length is checked only through its equality
     * with the new password.
     */
    private boolean validatePasswords(final String oldPassword, final String newPassword, final String confirmPassword) {
        if (StringUtil2.isEmpty(oldPassword) || StringUtil2.isEmpty(newPassword) || StringUtil2.isEmpty(confirmPassword)) {
            ToastUtil.show(mContext, getResString("ModifyPasswordFragment_3"));
            return false;
        }

        // The range is 6 to 16 inclusive on trimmed text: a 16-character password passes and a
        // 17-character one fails.
        if (oldPassword.length() < 6 || oldPassword.length() > 16 || newPassword.length() < 6 || newPassword.length() > 16) {
            ToastUtil.show(mContext, getResString("ModifyPasswordFragment_4"));
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show(mContext, getResString("ModifyPasswordFragment_5"));
            return false;
        }

        return true;
    }

    final class ModifyPasswordTask extends StandardResultTask {

        private String oldPassword;
        private String newPassword;

        public ModifyPasswordTask(Context context, String oldPassword, String newPassword) {
            super(context, getResString("ModifyPasswordFragment_6"));
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            // The result payload must be a String, which is taken as the new token; any other type
            // makes this cast throw.
            String token = (String) result.getResult();
            if (account != null) {
                account.setToken(token);
                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
            }
            ToastUtil.show(mContext, getResString("ModifyPasswordFragment_7"));
            // goBack runs even when account is null, after the success toast.
            goBack();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Sends the fragment's shared account together with the old and new passwords captured
            // at click time; the confirm copy is never sent.
            return new ApiClient(mContext).changePassword(account, oldPassword, newPassword);
        }
    }
}
