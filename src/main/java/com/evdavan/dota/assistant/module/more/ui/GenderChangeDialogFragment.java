/*
 * Shows a full-screen dialog for choosing between two gender values, starting from the one passed
 * to newInstance. Tapping either option only updates newGenderString and recolors both options.
 * The host activity, which must be a UserInfoDetailActivity, closes the dialog on cancel or
 * submit, and it receives submitGender only when the chosen value differs from the starting one.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.util.UmengUtil;

public class GenderChangeDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String KEY_DEFAULT_GENDER = "key_default_gender";
    private Button submitGenderBtn;
    private Button cancelGenderModifyBtn;
    private TextView gender_male_textview;
    private TextView gender_female_textview;
    /**
     * The starting value; newGenderString holds the current pick and begins equal to it, so
     * submitting without a tap sends nothing.
     */
    private String originalGenderString;
    private String newGenderString;

    /**
     * Passing the value through arguments lets it survive the framework recreating the fragment.
     */
    public static GenderChangeDialogFragment newInstance(String gender) {
        GenderChangeDialogFragment gcdFragment = new GenderChangeDialogFragment();
        Bundle argsBundle = new Bundle();
        argsBundle.putString(KEY_DEFAULT_GENDER, gender);
        gcdFragment.setArguments(argsBundle);
        return gcdFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获得原始数据并初始化newGenderString
        originalGenderString = getArguments().getString(KEY_DEFAULT_GENDER);
        newGenderString = originalGenderString;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("GenderChangeDialogFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("GenderChangeDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_edit_gender, null);
        Window window = getDialog().getWindow();
        // requestFeature must come before the dialog gets its content, which is set only after
        // onCreateView returns, so it is called here.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        int height = getActivity().getResources().getDisplayMetrics().heightPixels;
        // Sizes the window to the full screen width and height in pixels.
        window.setLayout(width, height);
        // ColorDrawable takes a color value, so the color resource is resolved to its value
        // first.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.commmon_light_transparent)));
        submitGenderBtn = (Button) dialogView.findViewById(R.id.submitGenderBtn);
        cancelGenderModifyBtn = (Button) dialogView.findViewById(R.id.cancelGenderBtn);
        gender_male_textview = (TextView) dialogView.findViewById(R.id.gender_male_textview);
        gender_female_textview = (TextView) dialogView.findViewById(R.id.gender_female_textview);
        submitGenderBtn.setOnClickListener(this);
        cancelGenderModifyBtn.setOnClickListener(this);
        gender_male_textview.setOnClickListener(this);
        gender_female_textview.setOnClickListener(this);
        setGenderView();
        return dialogView;
    }


    /**
     * 初始化gender视图
     */
    private void setGenderView() {
        // Exactly one option is highlighted at a time; any value other than "男", including null,
        // highlights the female option.
        if ("男".equals(newGenderString)) {
            gender_male_textview.setBackgroundColor(getResources().getColor(R.color.common_blue_bg));
            gender_male_textview.setTextColor(getResources().getColor(R.color.white));
            gender_female_textview.setBackgroundColor(getResources().getColor(R.color.transparent));
            gender_female_textview.setTextColor(getResources().getColor(R.color.text_dark));
        } else {
            gender_male_textview.setBackgroundColor(getResources().getColor(R.color.transparent));
            gender_male_textview.setTextColor(getResources().getColor(R.color.text_dark));
            gender_female_textview.setBackgroundColor(getResources().getColor(R.color.common_blue_bg));
            gender_female_textview.setTextColor(getResources().getColor(R.color.white));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both actions close the dialog through the host, so the cast requires the fragment to
            // be attached to a UserInfoDetailActivity.
            case R.id.cancelGenderBtn:
                ((UserInfoDetailActivity) getActivity()).dismissGenderModifyDialog();
                break;
            case R.id.submitGenderBtn:
                // Compares the pick with the starting value, so an unchanged pick closes the
                // dialog without sending a request.
                if (!newGenderString.equals(originalGenderString)) {
                    ((UserInfoDetailActivity) getActivity()).submitGender(newGenderString);
                }
                ((UserInfoDetailActivity) getActivity()).dismissGenderModifyDialog();
                break;
            case R.id.gender_male_textview:
                newGenderString = "男";
                setGenderView();
                break;
            case R.id.gender_female_textview:
                newGenderString = "女";
                setGenderView();
                break;
        }
    }
}
