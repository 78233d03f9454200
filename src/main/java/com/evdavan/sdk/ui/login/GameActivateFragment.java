/*
 * Asks the currently logged-in account for an activation code. The view names the account's
 * nickname in red bold, and the submit button runs ActivateTask in the background with the trimmed
 * code. A successful check marks the account active, saves it and calls login again. Both the back
 * key and the change-account button log the account out and reopen the login screen instead.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 游戏激活 角色
 */
public class GameActivateFragment extends BaseFragment2 {
    @Binding(name = "lib_activation_desc", description = "id")
    private TextView activationDescText;
    @Binding(name = "lib_input_activation_num", description = "id")
    EditText activationInput;
    @Binding(name = "lib_submit", description = "id")
    private Button submitButton;
    @Binding(name = "lib_change_other_account", description = "id")
    private Button changeAccountButton;

    @Override
    public void onBackPressed() {
        // 返回键优先注销帐户
        EvdavanPlatform.getInstance().logoutAccount(mContext);
        // Logout comes first, then the login screen is opened with the same context.
        AccountLoginHelper.getInstance().openLoginScreen(mContext);
    }

    @Override
    protected View onInitView(View contentView) {
        setBackgroundTransparent();
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_game_activate", "layout"), null);
        // findView
        ViewInjector.inject(this, view);
        // set text
        Account currentAccount = mCorePlatform.getAccount(mContext);
        // The nickname sits between two resource strings, and the span covers its first
        // occurrence. Example: a 4-character prefix and the nickname "Tom" give start 4 and end 7;
        // if the prefix itself contains the nickname, that earlier match is styled. A current
        // account must exist here, since its nickname is read without a check.
        String activeText = getResString("GameActivateFragment_1") + currentAccount.getNick() + getResString("GameActivateFragment_2");
        int start = activeText.indexOf(currentAccount.getNick());
        int end = start + currentAccount.getNick().length();
        SpannableStringBuilder style = new SpannableStringBuilder(activeText);
        style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        activationDescText.setText(style);
        // callback
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // local var
                String activationNum = activationInput.getText().toString().trim();
                // A code that is empty after trimming shows a hint toast and sends nothing.
                boolean isChecked = true;
                if (TextUtils.isEmpty(activationNum)) {
                    ToastUtil.show(mContext, getResString("GameActivateFragment_3"));
                    isChecked = false;
                }
                if (isChecked) {
                    new ActivateTask(activationNum).execute();
                }
            }
        });
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching account reuses the back-key behaviour: log out, then open login.
                onBackPressed();
            }
        });
        return view;
    }

    /**
     * Runs the activation request in the background, with a progress text taken from a string
     * resource.
     */
    final class ActivateTask extends StandardResultTask {
        private String activationCode;

        public ActivateTask(String activationCode) {
            super(GameActivateFragment.this.mContext, GameActivateFragment.this.getResString("GameActivateFragment_4"));
            this.activationCode = activationCode;
        }

        @Override
        protected final void onSuccess(StandardBaseResult result) {
            // update account
            Account account = mCorePlatform.getAccount(mContext);
            // The account is flagged active and saved before login is called again.
            account.setActiveState(true);
            AccountManager2.getInstance().saveCurrentAccount(mContext, account);
            // login
            mCorePlatform.login(mContext);
        }

        @Override
        protected final Object doInBackground(Object[] arg0) {
            ApiClient helper = new ApiClient(mContext);
            Account account = mCorePlatform.getAccount(mContext);
            // Sends the current account together with the entered code. What comes back is handled
            // by StandardResultTask's result flow.
            return helper.verifyCode(account, activationCode);
        }
    }

}
