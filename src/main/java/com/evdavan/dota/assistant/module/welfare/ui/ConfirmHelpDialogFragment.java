/*
 * A help dialog with one OK button that shows a tip parsed as HTML. newInstance stores the tip in
 * the arguments bundle, onCreate reads it back into tipString, and onCreateView renders it. The OK
 * button only dismisses the dialog. onResume and onPause report the page to UmengUtil under the
 * name ConfirmHelpDialogFragment.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

public class ConfirmHelpDialogFragment extends DialogFragment implements OnClickListener {

    private static final String KEY_TIPS_STRING = "key_tips_string";

    @ViewMapping(id = R.id.sureBtn)
    private Button sureButton;

    @ViewMapping(id = R.id.verifyMessagesTextView)
    private TextView verifyMessagesTextView;

    private String tipString;

    /**
     * The tip is stored without checks; because onCreateView parses it as HTML, it may contain
     * markup such as line breaks or bold text.
     */
    public static ConfirmHelpDialogFragment newInstance(String tipString) {
        
        ConfirmHelpDialogFragment mFragment = new ConfirmHelpDialogFragment();
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(KEY_TIPS_STRING, tipString);
        
        mFragment.setArguments(paramsBundle);
        return mFragment;
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are restored when the fragment is recreated, so the tip survives a
        // configuration change.
        initData();
        
    };
        
    private void initData() {
        Bundle paramsBundle = getArguments();
        tipString = paramsBundle.getString(KEY_TIPS_STRING);
    
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("ConfirmHelpDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ConfirmHelpDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_help_confirm_fragment, null);
        ViewMappingUtil.mapView(this, rootView);
        // The title bar is removed here, before DialogFragment gives the returned view to the
        // window, after which the request would fail.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        sureButton.setOnClickListener(this);
        // Unlike ConfirmDialogFragment, the tip goes through Html.fromHtml, so tags are rendered
        // instead of shown as literal text.
        verifyMessagesTextView.setText(Html.fromHtml(tipString));
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

}
