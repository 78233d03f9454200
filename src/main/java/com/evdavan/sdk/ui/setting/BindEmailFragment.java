/*
 * Collects an email address to bind, checks it locally, and runs a background task that calls
 * checkUsername and, only when that returns code 0, requests a verification email. When the task
 * reports success it switches to BindAuthFragment with the address under "account". The typed text
 * and focus are kept in fields across a configuration change by the save and restore hooks.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class BindEmailFragment extends BaseFragment2 {
    private String mSavedInput;
    private boolean mSavedFocus;
    @Binding(name = "lib_bind_account", description = "id")
    private EditText mAccountEditText;
    @Binding(name = "lib_confirm", description = "id")
    private Button mConfirmButton;

    @Override
    protected void onInitTitle(boolean showBack) {
        // Always passes true, ignoring showBack.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        // The layout is shared with BindPhoneFragment; only the hint set below differs.
        view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
        ViewInjector.inject(this, view);

        mAccountEditText.setHint(getResString("lib_input_email"));

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSavedInput = mAccountEditText.getText().toString().trim();
                // Despite its name, the flag becomes true only when the input is non-empty and
                // passes StringUtil2.isEmail; empty and malformed input each show their own toast.
                boolean isInputNotEmpty = false;
                if (StringUtil2.isEmpty(mSavedInput)) {
                    ToastUtil.show(mContext, getResString("BindEmailFragment_1"));
                } else {
                    if (StringUtil2.isEmail(mSavedInput)) {
                        isInputNotEmpty = true;
                    } else {
                        ToastUtil.show(mContext, getResString("BindEmailFragment_2"));
                    }
                }
                // With no network available the task is not started.
                if (isInputNotEmpty && NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    new SendBindEmailTask(mContext, mSavedInput).execute();
                }
            }

        });

        return view;
    }


    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // An empty saved value leaves the field as the new view built it.
        if (!TextUtils.isEmpty(mSavedInput)) {
            mAccountEditText.setText(mSavedInput);
        }
        if (mSavedFocus) {
            mAccountEditText.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Stores the raw, untrimmed text, or "" when the field is empty, along with whether the
        // field had focus.
        if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
            mSavedInput = mAccountEditText.getText().toString();
        } else {
            mSavedInput = "";
        }
        mSavedFocus = mAccountEditText.isFocused();
    }

    final class SendBindEmailTask extends StandardResultTask {
        private String mEmail;

        public SendBindEmailTask(Context context, String email) {
            super(context, getResString("BindEmailFragment_3"));
            mEmail = email;
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> resultData) {
            Bundle data = new Bundle();
            data.putString("account", mEmail);
            switchFragment(BindAuthFragment.class, data);
        }

        @Override
        protected final StandardBaseResult<?> doInBackground(Object... params) {
            StandardBaseResult<?> resultData;
            ApiClient client = new ApiClient(mContext);
            resultData = client.checkUsername(mEmail);
            // Any non-zero code from checkUsername is returned as the task's result, and no
            // verification email is requested.
            if (resultData.getCode() == 0) {
                resultData = client.sendEmailVerify(mCorePlatform.getAccount(mContext), mEmail);
            }
            return resultData;
        }
    }

}
