/*
 * Collects a phone number to bind, prefilling it from the device unless opened from the unbind
 * flow. After local checks a background task calls checkUsername and, only on code 0, requests
 * phone verification. When the task reports success it switches to BindAuthFragment with the
 * number under "account". Typed text and focus survive a configuration change through the save and
 * restore hooks.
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
import com.evdavan.sdk.util.DeviceUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class BindPhoneFragment extends BaseFragment2 {
    private String mSavedInput;
    private boolean mSavedFocus;
    /**
     * True when opened from the unbind flow; it suppresses the device number prefill in
     * onInitView.
     */
    private boolean mFromCancelBind;
    @Binding(name = "lib_bind_account", description = "id")
    private EditText mAccountEditText;
    @Binding(name = "lib_confirm", description = "id")
    private Button mConfirmButton;

    @Override
    protected void onInitData() {
        // Without arguments the flag keeps its default false.
        if (getArguments() != null) {
            mFromCancelBind = getArguments().getBoolean("EXTRA_FROM_CACEL_BIND");
        }
    }

    @Override
    protected void onInitTitle(boolean showBack) {
        // Always passes true, ignoring showBack.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("BindAuthFragment_2"));

    }

    @Override
    protected View onInitView(View view) {
        view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_bind", "layout"), null);
        ViewInjector.inject(this, view);

        mAccountEditText.setHint(getResString("lib_input_phone"));
        // Reads the flag set in onInitData; when it is false the field starts with the number
        // DeviceUtil2 reports.
        if (!mFromCancelBind) {
            mAccountEditText.setText(DeviceUtil2.getPhoneNumber(mContext));
        }

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before the checks, so a number typed with surrounding spaces is
                // sent without them.
                mSavedInput = mAccountEditText.getText().toString().trim();
                // The flag becomes true only for non-empty input that StringUtil2.isPhone accepts;
                // empty and rejected input each get their own toast.
                boolean isInputNotEmpty = false;
                if (StringUtil2.isEmpty(mSavedInput)) {
                    ToastUtil.show(mContext, getResString("BindPhoneFragment_1"));
                } else {
                    if (StringUtil2.isPhone(mSavedInput)) {
                        isInputNotEmpty = true;
                    } else {
                        ToastUtil.show(mContext, getResString("BindPhoneFragment_2"));
                    }
                }
                // Without network the task is not started.
                if (isInputNotEmpty && NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    new SendBindPhoneTask(mContext, mSavedInput).execute();
                }
            }

        });

        return view;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        // An empty saved value leaves the field as built, including any prefilled device number.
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
        // Saves the untrimmed text, or "" for an empty field, plus whether it had focus.
        if (!TextUtils.isEmpty(mAccountEditText.getText().toString())) {
            mSavedInput = mAccountEditText.getText().toString();
        } else {
            mSavedInput = "";
        }
        mSavedFocus = mAccountEditText.isFocused();
    }


    final class SendBindPhoneTask extends StandardResultTask {
        private String mPhone;

        public SendBindPhoneTask(Context context, String phone) {
            super(context, getResString("BindPhoneFragment_3"));
            mPhone = phone;
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> resultData) {
            Bundle data = new Bundle();
            data.putString("account", mPhone);
            switchFragment(BindAuthFragment.class, data);
        }

        @Override
        protected final StandardBaseResult<?> doInBackground(Object... params) {
            StandardBaseResult<?> resultData;
            ApiClient client = new ApiClient(mContext);
            resultData = client.checkUsername(mPhone);
            // A non-zero checkUsername code is returned unchanged and no verification is
            // requested.
            if (resultData.getCode() == 0) {
                resultData = client.sendPhoneVerify(mCorePlatform.getAccount(mContext), mPhone);
            }
            return resultData;
        }
    }

}
