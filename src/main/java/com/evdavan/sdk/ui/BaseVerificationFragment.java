/*
 * Screen for checking a code sent to an account. Subclasses supply requestCode, verifyCode and
 * onVerifySuccess, which the resend and confirm buttons run on background tasks through
 * ResendClickListener and SubmitClickListener. A 60-second countdown keeps resend disabled after
 * the view opens and after each resend. When the account is a phone number, an SMS receiver fills
 * in the code field until the fragment is destroyed.
 */
package com.evdavan.sdk.ui;

import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.annotation.Marker;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.SMSReceiver;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

@Marker
public abstract class BaseVerificationFragment extends BaseFragment2 {
    /**
     * Bound to the thread that creates the fragment; the countdown and the listeners post to it.
     */
    Handler handler = new Handler();
    @Binding(name = "lib_verification_code", description = "id")
    EditText codeInput;
    @Binding(name = "lib_again_send", description = "id")
    Button resendButton;
    /**
     * Counts from 60 down to 0 once a second: remaining 60 shows "60 秒", and after "0 秒" remaining
     * is -1, so the next tick re-enables resend and resets the count to 60 for the next run.
     */
    Runnable countdownRunnable = new Runnable() {
        private int remaining = 60;

        @Override
        public final void run() {
            if (remaining >= 0) {
                resendButton.setText(remaining + " 秒");
                remaining--;
                handler.postDelayed(this, 1000);
            } else {
                remaining = 60;
                resendButton.setEnabled(true);
                resendButton.setText("重新发送");
            }
        }
    };
    /**
     * Read from the "account" argument; it stays null when the fragment has no arguments.
     */
    protected String account;
    @Binding(name = "lib_confirm", description = "id")
    private Button confirmButton;
    @Binding(name = "lib_phonenum", description = "id")
    private TextView phoneText;
    private SMSReceiver smsReceiver;
    private SMSReceiver.AuthCodeListener smsListener = new SMSReceiver.AuthCodeListener() {
        @Override
        public final void onAuthCodeReceived(String code) {
            codeInput.setText(code);
        }
    };

    protected abstract StandardBaseResult<?> requestCode(String account);

    protected abstract StandardBaseResult<?> verifyCode(String account,
            String code);

    protected abstract void onVerifySuccess(String account);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Non-null only when onInitData registered the receiver, that is when the account was a
        // phone number.
        if (smsReceiver != null) {
            mContext.unregisterReceiver(smsReceiver);
        }
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            account = getArguments().getString("account");
        }
        if (StringUtil2.isPhone(account)) {
            smsReceiver = new SMSReceiver(smsListener);
            IntentFilter intentFilter = new IntentFilter(
                    "android.provider.Telephony.SMS_RECEIVED");
            // The highest priority places this receiver at the front among ordered receivers of
            // the broadcast.
            intentFilter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(smsReceiver, intentFilter);
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(
                getResId("lib_fragment_verification", "layout"), null);
        // Fills the @Binding fields from this layout, so they stay null until onInitView has run.
        ViewInjector.inject(this, view);
        // The account is substituted into the font tag appended after the tip text, so it shows in
        // colour at the end.
        phoneText.setText(Html.fromHtml(String.format(
                getResString("lib_send_authcode_tips")
                        + "<font color = '#d45c51'>%s</font>", account)));
        resendButton.setOnClickListener(new ResendClickListener(this));
        confirmButton.setOnClickListener(new SubmitClickListener(this));
        resendButton.setEnabled(false);
        // The countdown starts at once, and resend stays disabled until it ends.
        handler.postDelayed(countdownRunnable, 0L);
        return view;
    }

    /**
     * Overrides only doInBackground, asking the subclass for a new code for the account.
     */
    final class SendCodeTask extends StandardResultTask {
        public SendCodeTask() {
            super(BaseVerificationFragment.this.mContext, "", false);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return requestCode(account);
        }
    }

    final class VerifyCodeTask extends StandardResultTask {
        private String code;

        public VerifyCodeTask(String verify) {
            // On success it hands the account to onVerifySuccess; a failed result shows one fixed
            // toast and ignores what the result contains.
            super(BaseVerificationFragment.this.mContext, "正在验证验证码...");
            code = verify;
        }

        @Override
        protected final void onSuccess(
                StandardBaseResult<?> result) {
            onVerifySuccess(account);
        }

        @Override
        protected final void showMessage(
                StandardBaseResult<?> result) {
            ToastUtil.show(BaseVerificationFragment.this.mContext,
                    "验证失败，请检查验证码！");
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return verifyCode(account, code);
        }
    }
}
