/*
 * Lets the user enter a promotion code and submit it. A non-empty trimmed code is sent by
 * SetPromotionCodeTask through verifyBindCode for the current account; on success any server
 * message is shown as a toast and the screen goes back. The promotionCode field is shared: the
 * confirm tap stores the trimmed code in it, and the configuration save hook overwrites it with
 * the raw input. The restore hook then puts that text back, along with the focus state.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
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

public class PromotionCodeSettingFragment extends BaseFragment2 {

    @Binding(name = "lib_promotion_code", description = "id")
    private EditText promotionCodeInput;
    @Binding(name = "lib_confirm", description = "id")
    private Button confirmButton;

    @Override
    protected void onInitTitle(boolean showBack) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("FragmentPromotionCodeSetting_title"));
    }

    @Override
    protected View onInitView(View viewByLayout) {
        View rootView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_set_promotion_code", "layout"), null);
        ViewInjector.inject(this, rootView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promotionCode = promotionCodeInput.getText().toString().trim();
                // An empty or all-space entry shows the input-limit toast and sends nothing.
                if (StringUtil2.isEmpty(promotionCode) ) {
                    ToastUtil.show(mContext,getResString("FragmentPromotionCodeSetting_input_limit"));
                    return;
                } else {
                    // With no network the tap is dropped and no request is sent.
                    if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                        return;
                    }
                    new SetPromotionCodeTask(mContext, promotionCode).execute();
                }
            }
        });
        return rootView;
    }

    private boolean codeFocused;

    private String promotionCode;

    @Override
    protected void restoreDataFromLastConfiguration() {
        super.restoreDataFromLastConfiguration();
        if (!TextUtils.isEmpty(promotionCode)) {
            promotionCodeInput.setText(promotionCode);
        }

        if (codeFocused) {
            promotionCodeInput.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        super.saveDataBeforeConfigurationChanged();
        // Saves the untrimmed text, or an empty string, which the restore hook skips.
        if (!TextUtils.isEmpty(promotionCodeInput.getText().toString())) {
            promotionCode = promotionCodeInput.getText().toString();
        } else {
            promotionCode = "";
        }

        codeFocused = promotionCodeInput.isFocused();
    }


    final class SetPromotionCodeTask extends StandardResultTask {
        /**
         * Holds its own copy of the code, so the request uses the value from the tap even if the
         * fragment's field is later overwritten by a save.
         */
        private String promotionCode;

        public SetPromotionCodeTask(Context context, String promotionCode) {
            super(context,getResString("FragmentPromotionCodeSetting_in_progress"));
            this.promotionCode = promotionCode;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(mContext);
            return apiClient.verifyBindCode(mCorePlatform.getAccount(mContext), promotionCode);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // The screen goes back on success whether or not the server sent a message.
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtil.show(mContext,"" + result.getMessage());
            }
            goBack();
        }
    }


}
