/*
 * Wraps a focusable bottom PopupWindow holding a text field and a send button, used to post an
 * article comment or, when a comment bean is given, a reply prefixed with "@nickname:". The caller
 * shows it with showAtLocation, which opens the soft keyboard after a short delay. Either the send
 * button or the keyboard's editor action disables the button and runs sendComment, whose checks
 * gate a background MyPostCommentTask. The task's outcome sets the sendSuc and isSendOnClick flags
 * and dismisses the window. The dismiss listener reads those flags to hand the callback either
 * null or the unsent text as a draft, which updateViewAndDatas can later put back.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.net.NetworkUtil;
import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.ArticleComment;
import com.evdavan.dota.assistant.module.article.net.ArticleCommentDownloader;
import com.evdavan.dota.assistant.util.StringUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

/**
 * 封装评论输入的PopupWindow, 弹出时同时弹出键盘
 */
public class ArticleCommentPopWindow {

    private TextWatcher mTextWatcher;
    private boolean isReply = false;
    /**
     * isSendOnClick and sendSuc are both set to true only by a successful post. The dismiss
     * listener needs both to be true to report no draft, and it clears isSendOnClick afterwards.
     */
    private boolean isSendOnClick = false;
    private boolean sendSuc = false;

    public PopupWindow mPopupWindow;
    private Context mContext;
    private ArticleDetailActivity.DismissCallback mDissmissCallback;
    private ArticleComment commentBean;
    private String nickname;
    private String articleId;
    private String articleUrl;

    @ViewMapping(id = R.id.commentContent)
    private EditText mComent;
    @ViewMapping(id = R.id.commentSend)
    private TextView mSendButton;
    @ViewMapping(id = R.id.pop_parent)
    public ScrollView mScrollView;

    public ArticleCommentPopWindow(Context context, ArticleDetailActivity.DismissCallback dismissCallback, ArticleComment bean,
                                   String nickname, String articleId, String articleUrl) {
        this.mContext = context;
        this.mDissmissCallback = dismissCallback;
        this.commentBean = bean;
        this.nickname = nickname;
        this.articleId = articleId;
        this.articleUrl = articleUrl;
        // isReply and the other fields are set before initViews because setViewActions, called
        // from there, reads isReply and commentBean to prefill "@nickname:".
        if (bean != null)
            isReply = true;
        initViews();
    }

    public void initViews() {
        View vMain = View.inflate(mContext, R.layout.comment_pop_layout, null);
        ViewMappingUtil.mapView(this, vMain);
        // The last argument makes the window focusable, which the EditText needs in order to
        // receive keyboard input.
        mPopupWindow = new PopupWindow(vMain, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setContentView(vMain);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        setViewActions();
        // Gives the window a background, which PopupWindow needs on older platform versions before
        // outside touches can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Refreshes the popup before it is reopened. A reply bean re-prefixes the field, non-empty
     * content other than the hint text is merged in, and null or empty content clears the field
     * and shows the hint.
     */
    public void updateViewAndDatas(ArticleComment bean, String content) {
        this.commentBean = bean;
        if (bean != null) {
            isReply = true;
            mComent.setText("@" + bean.user_nickname + ":");
        }
        if (!StringUtil.isNullOrEmpty(content)) {
            if (!content.equals(mContext.getString(R.string.comment_hint))) {
                String str = mComent.getText().toString();
                // Without a reply target the draft is restored whole. For a reply, a draft such
                // as "@Bob:hi" keeps only the text after the first ':'; other drafts are appended.
                if (bean == null) {
                    str = content;
                } else if (content.indexOf(":") > 0 && content.indexOf("@") == 0) {
                    str += content.substring(content.indexOf(":") + 1, content.length());
                } else {
                    str += content;
                }
                mComent.setText(str);
                mComent.setSelection(str.length());
            }
        } else {
            mComent.setText(null);
            mComent.setHint(mContext.getString(R.string.comment_hint));
        }
    }

    /**
     * Anchors the window to the bottom of v's window. If showing throws, the exception is
     * swallowed and the keyboard step is never scheduled.
     */
    public void showAtLocation(View v) {
        if (mPopupWindow != null)
            try {
                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                // The Handler binds to the calling thread's Looper, so this must run on the UI
                // thread. After 200 ms the soft keyboard is toggled and the ScrollView is scrolled
                // to its bottom.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200);
            } catch (Exception e) {
            }

    }

    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();

    }

    /**
     * Dismissing fires the OnDismissListener set in setViewActions, which passes the draft or null
     * to the callback.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();

    }

    /**
     * 发送评论
     */
    public void sendComment() {
        // Checks run in order: empty text, then network state, then length. Each failure shows a
        // toast and re-enables the send button that the click or editor handler disabled. For
        // example, 201 characters passes the first two checks and stops at the third, while
        // exactly 200 is posted.
        if (StringUtil.isNullOrEmpty(mComent.getText().toString())) {
            ToastManager.getInstance(mContext).makeToast("请输入内容", false);
            mSendButton.setEnabled(true);
        } else if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
            ToastManager.getInstance(mContext).makeToast(mContext.getString(R.string.network_error),
                    false);
            mSendButton.setEnabled(true);
        } else if (mComent.getText().length() > 200) {
            ToastManager.getInstance(mContext).makeToast("字数超200啦", false);
            mSendButton.setEnabled(true);
        } else {
            // On this path the button stays disabled until the task's onPostExecute re-enables it,
            // so another tap cannot start a second post while one is running.
            new MyPostCommentTask(mContext).execute();
        }
    }

    /** 提交评论或回复 */
    public class MyPostCommentTask extends
            PriorityAsyncTask<Object, Void, Result<Integer>> {
        private Context mContext;

        public MyPostCommentTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute(Object... values) {
            super.onPreExecute(values);
        }

        @Override
        protected Result<Integer> doInBackground(Object... params) {
            ArticleCommentDownloader downloader = new ArticleCommentDownloader(mContext);
            // A top-level comment sends an empty string as the target user, while a reply sends
            // the replied comment's user_id.
            return downloader.postComment(articleId, commentBean == null ? ""
                            : commentBean.user_id, mComent.getText().toString(), nickname,
                    articleUrl);
        }

        @Override
        protected void onPostExecute(Result<Integer> result) {
            super.onPostExecute(result);
            mSendButton.setEnabled(true);
            // A valid code counts as success. A non-zero integer result is shown with the
            // ticket_count string, and if a callback exists the hint is restored and
            // sendButtonOnclick runs. Both flags are then set so the dismiss below reports no
            // draft.
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != 0) {
                    ToastManager.getInstance(mContext).makeToast(
                            mContext.getString(R.string.ticket_count, result.getResult()), false);
                }
                if (mDissmissCallback != null) {
                    mComent.setHint(mContext.getString(R.string.comment_hint));
                    mDissmissCallback.sendButtonOnclick();
                }
                isSendOnClick = true;
                sendSuc = true;
            } else {
                sendSuc = false;
                String errorTips;
                // Error code -1 gets the network-check message and any other code gets the generic
                // retry message. sendSuc stays false, so the dismiss below returns the typed text
                // as a draft.
                if (result.getErrorCode() == -1) {
                    errorTips = mContext.getString(R.string.check_network);
                } else {
                    errorTips = mContext.getString(R.string.result_error_default_retry_tips);
                }
                ToastManager.getInstance(mContext).makeToast(errorTips, false);
            }
            // Dismisses in both outcomes; the dismiss listener decides what the callback receives.
            dismiss();
        }
    }

    public void setViewActions() {
        // The prefill puts "@nickname:" in the field with the cursor after it, and requestFocus
        // makes the field the target for the keyboard opened in showAtLocation.
        if (isReply) {
            mComent.setText("@" + commentBean.user_nickname + ":");
        }
        mComent.requestFocus();
        mComent.setSelection(mComent.getText().length());
        mComent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mSendButton.setEnabled(false);
                sendComment();
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after sendComment.
                return false;
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSendButton.setEnabled(false);
                sendComment();
            }
        });

        mComent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                temp = s;
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // When the text is longer than 200 characters, a toast is shown and the character
            // before the cursor (plus any selection) is deleted. The text is then set again and
            // the cursor moved to the saved start position.
            public void afterTextChanged(Editable s) {
                selectionStart = mComent.getSelectionStart();
                selectionEnd = mComent.getSelectionEnd();
                if (temp.length() > 200) {
                    Toast.makeText(mContext, "字数超200啦", Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    mComent.setText(s);
                    mComent.setSelection(tempSelection);
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mDissmissCallback != null) {
                    // Both flags are true only after a successful post, and null then tells the
                    // callback there is no draft. In every other case, including a failed post or
                    // a dismiss by outside touch, the current text is passed back.
                    if (sendSuc && isSendOnClick) {
                        isSendOnClick = false;
                        mDissmissCallback.dismiss(null);
                    } else {
                        mDissmissCallback.dismiss(mComent.getText().toString());
                    }
                }

            }
        });
    }
}
