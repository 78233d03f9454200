/*
 * Shows one MyWelfareInfo in a dialog. newInstance packs it into the arguments bundle, onCreate
 * reads it back, and onCreateView writes its name and description into the layout's two text
 * views. The confirm button only dismisses the dialog.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

/**
 * 显示福利信息的确认对话框 <br>
 * 
 */
public class ConfirmShopDialogFragment extends DialogFragment implements View.OnClickListener {

    @ViewMapping(id = R.id.verifyTipsTextView)
    private TextView verifyTipsTextView;
    @ViewMapping(id = R.id.verifyMessagesTextView)
    private TextView verifyMessagesTextView;

    @ViewMapping(id = R.id.sureBtn)
    private Button sureButton;

    private MyWelfareInfo myWelfareInfo;

    /**
     * The argument key shared by newInstance and initData; it holds the whole serialized
     * MyWelfareInfo.
     */
    private static final String KEY_TIPS_STRING = "key_tips_string";

    /**
     * The data goes through setArguments so the framework can restore it when it recreates the
     * fragment, which is why initData reads getArguments rather than a field set here.
     */
    public static ConfirmShopDialogFragment newInstance(MyWelfareInfo myWelfareInfo) {
        ConfirmShopDialogFragment fragment = new ConfirmShopDialogFragment();
        Bundle paramsBundle = new Bundle();
        paramsBundle.putSerializable(KEY_TIPS_STRING, myWelfareInfo);
        fragment.setArguments(paramsBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // This runs in onCreate, before onCreateView reads myWelfareInfo. If the fragment was not
        // built through newInstance, getArguments returns null and this throws.
        myWelfareInfo = (MyWelfareInfo) getArguments().getSerializable(KEY_TIPS_STRING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_shop_confirm_fragment, null);
        // This fills the @ViewMapping fields from rootView, so every view access below must come
        // after it.
        ViewMappingUtil.mapView(this, rootView);
        // The dialog window's content is set only after onCreateView returns, which is why the
        // title can still be removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        sureButton.setOnClickListener(this);
        verifyTipsTextView.setText(myWelfareInfo.name);
        verifyMessagesTextView.setText(myWelfareInfo.description);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("ConfirmShopDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ConfirmShopDialogFragment");
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button registers this listener, so any other id does nothing.
        switch (v.getId()) {

            case R.id.sureBtn:
                dismiss();
                break;
        }
    }

}
