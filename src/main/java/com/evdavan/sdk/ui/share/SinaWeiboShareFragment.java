/*
 * Gives the same compose-and-publish flow as the Qq variant, but sends through
 * ApiClient.shareToSinaWeibo and uses its own title. onInitView inflates the layout without a
 * parent and returns it. saveDataBeforeConfigurationChanged copies the typed text and the focus
 * state into shareContent and contentHadFocus, and restoreDataFromLastConfiguration writes them
 * back to the edit box. Publishing checks the text against the same 140-character limit and
 * reports 0 or 1 through mCorePlatform.setShareResult.
 */
package com.evdavan.sdk.ui.share;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 微博分享页
 */
public class SinaWeiboShareFragment extends BaseFragment2 {

    /**
     * Holds the argument text at first, and later the text saved before a configuration change.
     */
    private String shareContent;

    private String sharePicPath;

    @Binding(name = "lib_remind", description = "id")
    TextView remindText;

    @Binding(name = "lib_content", description = "id")
    EditText contentEdit;

    @Binding(name = "lib_publish", description = "id")
    private Button publishButton;

    /**
     * Records whether the edit box had focus at save time; restoreDataFromLastConfiguration reads
     * it back.
     */
    private boolean contentHadFocus;

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            shareContent = getArguments().getString("share_content");
            sharePicPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected void onInitTitle(boolean loadDefault) {
        // Forces true for the base title setup, then sets the title text.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ShareToWeiboFragment_sina_weibo"));
    }

    @Override
    protected View onInitView(View rootView) {
        // Inflated with no parent, so nothing is attached here; the view is returned at the end of
        // onInitView.
        View view = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_share_to_weibo"), null);
        ViewInjector.inject(this, view);

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty box and a box over 140 characters each show their own toast; only text
                // of 1 to 140 characters starts the task.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_2"));

                } else if (contentEdit.getText().length() > 140) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_5"));

                } else {
                    new SinaWeiboPublishTask().execute();
                }

            }
        });

        // The text is set before the watcher is registered, so over-long argument text shows no
        // counter until the next edit; the cursor is not moved.
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
        }

        // 字数提醒
        remindText.setVisibility(View.INVISIBLE);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 141 characters shows "-1"; 140 or fewer hides the hint.
                if (s.length() > 140) {
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText("" + "-" + (s.length() - 140));
                } else {
                    remindText.setVisibility(View.INVISIBLE);
                    remindText.setText("");
                }
            }
        });

        return view;
    }

    @Override
    protected void restoreDataFromLastConfiguration() {
        // An empty shareContent leaves the box as it is.
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
        }
        if (contentHadFocus) {
            contentEdit.requestFocus();
        }
    }

    @Override
    protected void saveDataBeforeConfigurationChanged() {
        // Empty text is not saved, so clearing the box keeps the earlier shareContent, and restore
        // then writes that earlier text back.
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            shareContent = contentEdit.getText().toString();
        }
        contentHadFocus = contentEdit.isFocused();
    }

    final class SinaWeiboPublishTask extends StandardResultTask {

        public SinaWeiboPublishTask() {
            super(mContext, getResString("ShareToWeiboFragment_3"));
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Sends the current account, the text as typed when the task runs, and the possibly
            // null picture path.
            StandardBaseResult<?> result = new ApiClient(mContext).shareToSinaWeibo(
                    mCorePlatform.getAccount(mContext), contentEdit.getText().toString(), sharePicPath);
            return result;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.show(mContext, getResString("ShareToWeiboFragment_4"));
            // On success the platform gets 0 and the fragment closes.
            mCorePlatform.setShareResult(0);
            finishSelf();
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            // Failure reports 1 and keeps the screen open with the text intact.
            mCorePlatform.setShareResult(1);
        }

    }

}
