/*
 * A dialog with a single OK button that shows a tip string. newInstance stores the tip in the
 * arguments bundle, onCreate reads it into tipString, and onCreateView shows it as plain text. The
 * OK button only dismisses the dialog. onResume and onPause report the page to UmengUtil under the
 * name ConfirmDialogFragment.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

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
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

public class ConfirmDialogFragment extends DialogFragment implements OnClickListener {

    private static final String KEY_TIPS_STRING = "key_tips_string";

    @ViewMapping(id = R.id.sureBtn)
    private Button sureButton;

    @ViewMapping(id = R.id.verifyMessagesTextView)
    private TextView verifyMessagesTextView;

    private String tipString;

    /**
     * The tip is not checked here; whatever is passed is stored and later shown as is.
     */
    public static ConfirmDialogFragment newInstance(String tipString) {

        ConfirmDialogFragment mFragment = new ConfirmDialogFragment();
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(KEY_TIPS_STRING, tipString);

        mFragment.setArguments(paramsBundle);
        return mFragment;
    }

    /**
     * The arguments are restored when the fragment is recreated, so reading them here gives back
     * the same tip after a configuration change.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    };

    private void initData() {
        
            Bundle paramsBundle = getArguments();
            // getArguments returns the bundle only when the fragment was built through
            // newInstance, which sets it.
            tipString = paramsBundle.getString(KEY_TIPS_STRING);

    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("ConfirmDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ConfirmDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_confirm_fragment, null);
        ViewMappingUtil.mapView(this, rootView);
        // A title bar can only be removed before the window gets its content, and DialogFragment
        // adds the returned view only after onCreateView, so this call comes early enough.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        sureButton.setOnClickListener(this);
        // tipString is set in onCreate, which runs before onCreateView, so it is already loaded
        // here.
        verifyMessagesTextView.setText(tipString);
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
