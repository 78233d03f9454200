/*
 * A confirmation dialog with OK and Cancel buttons for exchanging a gift. newInstance checks the
 * tip and welfare ID, packs them and the user info into the arguments bundle, and onCreate reads
 * all three back. Cancel only dismisses the dialog. OK dismisses it and asks the host
 * ShopDetailActivity to start the exchange, so the dialog does no network work of its own.
 * onResume and onPause report the page to UmengUtil.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

public class ConfirmExchangeDialogFragment extends DialogFragment implements OnClickListener {

    private static final String KEY_TIPS_STRING = "key_tips_string";
    private static final String KEY_WELFARE_ID_STRING = "key_welfare_id_string";
    private static final String KEY_CMS_USERINFO = "key_cms_userinfo";
    @ViewMapping(id = R.id.sureBtn)
    private Button sureButton;
    @ViewMapping(id = R.id.cancelBtn)
    private Button cancelBtn;

    @ViewMapping(id = R.id.verifyTipsTextView)
    private TextView verifyTipsTextView;

    private String tipString;
    private String welfareId;
    private Context context;

    private CmsUserInfo cmsUserInfoModel;

    /**
     * Throws IllegalArgumentException when tipString or welfareId is null or empty.
     */
    public static ConfirmExchangeDialogFragment newInstance(String tipString, String welfareId,
            CmsUserInfo cmsUserInfoModel) {
        if (tipString == null || welfareId == null || "".equals(tipString) || "".equals(welfareId)) {
            throw new IllegalArgumentException("tipstring or welfareId can't be null  ! ");
        }

        ConfirmExchangeDialogFragment mFragment = new ConfirmExchangeDialogFragment();
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(KEY_TIPS_STRING, tipString);
        paramsBundle.putString(KEY_WELFARE_ID_STRING, welfareId);
        // cmsUserInfoModel is not checked, so it may be null; it is stored as a Serializable and
        // comes back in initData as a deserialized object.
        paramsBundle.putSerializable(KEY_CMS_USERINFO, cmsUserInfoModel);

        mFragment.setArguments(paramsBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    };

    private void initData() {
        // The three values come from the bundle newInstance built and survive fragment recreation.
        Bundle paramsBundle = getArguments();
        welfareId = paramsBundle.getString(KEY_WELFARE_ID_STRING);
        tipString = paramsBundle.getString(KEY_TIPS_STRING);
        cmsUserInfoModel = (CmsUserInfo) paramsBundle.getSerializable(KEY_CMS_USERINFO);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm_exchange_fragment, null);

        ViewMappingUtil.mapView(this, rootView);
        // Removes the title bar before DialogFragment attaches the returned view to the window,
        // the only point at which this is allowed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        sureButton.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Only the tip text is shown; the welfare ID and user info are not placed in any view.
        verifyTipsTextView.setText(tipString);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("ConfirmExchangeDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ConfirmExchangeDialogFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureBtn:
                exchangeCdKey();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is dismissed first, and the exchange is then started on the host activity.
     */
    private void exchangeCdKey() {
        dismiss();
        // The host activity must be a ShopDetailActivity, or this cast throws ClassCastException.
        ShopDetailActivity mShopDetailActivity = (ShopDetailActivity) getActivity();
        mShopDetailActivity.startExchangeShopTask();

    }

}
