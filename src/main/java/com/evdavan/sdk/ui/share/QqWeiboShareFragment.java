/*
 * Shows a compose screen for sharing text and an optional picture through
 * ApiClient.shareToQqWeibo. onInitData reads the text and picture path from the fragment
 * arguments. onInitView inflates the share layout into mContentView, binds the annotated views,
 * adds a 140-character counter and pre-fills the text. Clicking publish checks the text and starts
 * QqWeiboPublishTask, which sends the current account, the typed text and the picture path in the
 * background. The outcome goes to mCorePlatform.setShareResult: 0 on success, after which the
 * fragment closes, and 1 on failure, after which the screen stays open.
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
public class QqWeiboShareFragment extends BaseFragment2 {

    /**
     * Text from the "share_content" argument, used only to pre-fill the edit box.
     */
    private String shareContent;

    /**
     * Picture path from "share_pic_path", passed unchanged to the share call; it stays null when
     * the argument is absent.
     */
    private String sharePicPath;

    @Binding(name = "lib_remind", description = "id")
    TextView remindText;

    @Binding(name = "lib_content", description = "id")
    EditText contentEdit;

    @Binding(name = "lib_publish", description = "id")
    private Button publishButton;

    @Override
    public void onBackPressed() {
        // Back closes the fragment directly and keeps nothing that was typed.
        finishSelf();
    }

    @Override
    protected void onInitData() {
        // Without arguments both fields stay null, so the box starts empty and the request carries
        // a null picture path.
        if (getArguments() != null) {
            shareContent = getArguments().getString("share_content");
            sharePicPath = getArguments().getString("share_pic_path");
        }
    }

    @Override
    protected void onInitTitle(boolean loadDefault) {
        // Passes true whatever loadDefault is, then replaces the title text with this screen's
        // string.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ShareToWeiboFragment_qq_weibo"));
    }

    @Override
    protected View onInitView(View rootView) {
        // The inflate below attaches to mContentView (attachToRoot true), so clearing it first
        // leaves only this layout inside.
        mContentView.removeAllViews();
        View view = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_share_to_weibo"), mContentView, true);
        // The @Binding fields are used right after this, so injection must happen before the
        // listeners are set up.
        ViewInjector.inject(this, view);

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
                // Shows the overflow as a negative count: 150 characters gives "-10". At exactly
                // 140 the hint is hidden.
                if (s.length() > 140) {
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText("" + "-" + (s.length() - 140));
                } else {
                    remindText.setVisibility(View.INVISIBLE);
                    remindText.setText("");
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the same 140 limit as the counter; empty text and overlong text each show
                // their own toast and send nothing.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_2"));

                } else if (contentEdit.getText().length() > 140) {
                    ToastUtil.show(mContext, getResString("ShareToWeiboFragment_5"));

                } else {
                    new QqWeiboPublishTask().execute();
                }

            }
        });

        // The watcher is already registered here, so pre-filling over-long text shows the counter
        // at once; the cursor then moves to the end of the text.
        if (!TextUtils.isEmpty(shareContent)) {
            contentEdit.setText(shareContent);
            contentEdit.setSelection(shareContent.length());
        }

        return null;
    }

    final class QqWeiboPublishTask extends StandardResultTask {

        public QqWeiboPublishTask() {
            super(mContext, getResString("ShareToWeiboFragment_3"));
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Sends the text as it stands when the task runs, together with the possibly null
            // picture path.
            StandardBaseResult<?> result = new ApiClient(mContext).shareToQqWeibo(
                    mCorePlatform.getAccount(mContext), contentEdit.getText().toString(),
                    sharePicPath);
            return result;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.show(mContext, getResString("ShareToWeiboFragment_4"));
            // 0 reports success to the platform; onFailure reports 1 and leaves the fragment open
            // so the user can try again.
            mCorePlatform.setShareResult(0);
            finishSelf();
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            mCorePlatform.setShareResult(1);
        }

    }
}
