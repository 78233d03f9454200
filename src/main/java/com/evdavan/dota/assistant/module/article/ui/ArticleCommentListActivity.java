/*
 * Shows the comments of one article as a paged list that supports pull-to-refresh and loading more
 * at the bottom, and lets a logged-in user post a comment or reply through a popup window. Each
 * load runs GetCommentListTask, which fetches a page in the background using the shared
 * down_offset cursor. Its result either replaces or extends mCommentDatas, which MyCommentAdapter
 * renders. The flags mIsPullToRefresh and mIsLoadingFootData link the scroll and refresh triggers
 * to the task. On leaving, the count of comments sent here is returned to the caller.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.article.bean.ArticleComment;
import com.evdavan.dota.assistant.module.article.net.ArticleCommentDownloader;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.util.StringUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

public class ArticleCommentListActivity extends Activity {
    /**
     * Extra keys written by getStartIntent and read back by initIntentData.
     */
    public static final String ARTICLEID_KEY = "article_id_key";
    public static final String COMMENT_NUM_KEY = "comment_num_key";
    public static final String ARTICLE_URL_KEY = "article_url_key";
    private String articleId;
    private String articleUrl;
    /**
     * Total comment count, first taken from the intent and then incremented for each comment sent;
     * it caps loading more and is shown in the title.
     */
    private long CommentNum;
    /**
     * Comments sent from this screen only, returned to the caller as "commentNum" in
     * onFinishActivity.
     */
    private long increaseCommentNum;

    private String nickName;

    @ViewMapping(id = R.id.comment_list_refreshview)
    private RefreshListView mRefreshView;
    private MyCommentAdapter mAdapter;
    private ArrayList<ArticleComment> mCommentDatas = new ArrayList<ArticleComment>();


    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitle;
    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturn;
    @ViewMapping(id = R.id.bottom_comment_layout)
    private LinearLayout bottomCommontLayout;
    @ViewMapping(id = R.id.comment_text)
    private TextView commentTextView;

    private LoadingHelper loadingHelper;
    private ArticleCommentPopWindow mCommentPop;
    private ImageFetcherSizeOpen mImageFetcher;


    /**
     * True while the last list row is visible, as set by onScroll.
     */
    private boolean mIsScrollFoot;
    /**
     * Paging cursor: empty means request the first page; it is cleared by doRefresh and set from
     * each successful result.
     */
    private String down_offset = "";
    /**
     * Set while a bottom load runs, so that no second one starts and the full-screen loading view
     * is skipped.
     */
    private boolean mIsLoadingFootData = false;
    private boolean mIsPullToRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.article_comment_list, null);
        setContentView(view);

        // Must run before setLoading, which reads mRefreshView.getParent(), and before
        // initActions, which adds listeners to the mapped views.
        ViewMappingUtil.mapView(this, view);

        mImageFetcher = ImageWorkerManager.getImageFetcher();


        // loadingHelper has to exist before loadingDatas, because onPreExecute calls
        // showLoadingView on it.
        setLoading();

        // Runs before the title and the first load, which need CommentNum and articleId.
        initIntentData(getIntent());

        initActions();

        intViewDatas();

        loadingDatas();

    }

    private void intViewDatas() {

        updateTitle();
    }

    //----------init Actions

    private void initActions() {

        //顶部标题，关闭页面
        mTopTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishActivity();
            }
        });

        //下拉刷新
        mRefreshView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {

            @Override
            public void onPullRefresh() {

                doRefresh();
            }
        });

        //滚动监听
        mRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚到底部
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsScrollFoot && mCommentDatas != null && mCommentDatas.size() != 0
                        && !mIsPullToRefresh && mCommentDatas.size() < CommentNum && !mIsLoadingFootData) {
                    //开始加载
                    mIsLoadingFootData = true;
                    loadingDatas();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // For example, first 10, 5 visible and 15 total counts as the foot.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }

            }
        });

        //点击打开评论popwindow
        bottomCommontLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null comment means a new top-level comment rather than a reply; if not logged
                // in, the popup opens after a successful login.
                if (checkLogin(null)) {
                    showPop(null);
                }

            }
        });
        mTopReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinishActivity();
            }
        });
    }


    // 下拉刷新 刷新数据
    public void doRefresh() {
        // The flag suppresses the full-screen loading view, and the empty cursor makes the next
        // result replace the list rather than append to it.
        mIsPullToRefresh = true;
        down_offset = "";
        loadingDatas();
    }

    //更新评论条数
    public void updateTitle() {

        // For example, 12 gives "全部列表（12）".
        if (CommentNum != 0) {
            mTopTitle.setText("全部列表" + "（" + CommentNum + "）");
        } else {
            mTopTitle.setText("全部列表");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored fields change here; no reload or title update happens.
        initIntentData(intent);
    }

    private void setLoading() {

        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads with whatever cursor is current.
                loadingDatas();
            }
        });

        loadingHelper.onCreateView(LayoutInflater.from(this), (ViewGroup) mRefreshView.getParent());
    }

    private void initIntentData(Intent intent) {

        // Each value is overwritten only when its extra is present, so a later intent lacking a
        // key keeps the earlier value.
        if (intent.hasExtra(ARTICLEID_KEY)) {
            articleId = intent.getStringExtra(ARTICLEID_KEY);
        }
        if (intent.hasExtra(COMMENT_NUM_KEY)) {
            CommentNum = intent.getLongExtra(COMMENT_NUM_KEY, 0);
        }
        if (intent.hasExtra(ARTICLE_URL_KEY)) {
            articleUrl = intent.getStringExtra(ARTICLE_URL_KEY);
        }
    }

    //=====================loading Datas======================

    private void loadingDatas() {
        new GetCommentListTask().execute();
    }

    public Activity getActivity() {
        return this;
    }

    private void upDataView(Result<ArrayList<ArticleComment>> result) {

        boolean upData = false;

        // Decided from the cursor before it is updated below: a non-empty cursor means this result
        // is a following page to append, and an empty one means a first page or refresh that
        // replaces the list.
        if (!StringUtil.isNullOrEmpty(down_offset)) {
            upData = true;
        }

        if (mCommentDatas == null) {
            mCommentDatas = new ArrayList<ArticleComment>();
        }

        ArrayList<ArticleComment> data = result.getResult();

        if (upData) {
            mCommentDatas.addAll(data);
        } else {
            mCommentDatas.clear();
            mCommentDatas.addAll(data);
        }

        // The adapter is created once and holds this same list, so later changes only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new MyCommentAdapter(this);
            mAdapter.setDatas(mCommentDatas);
            mRefreshView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();

        //置请求边界
        if (!StringUtil.isNullOrEmpty(result.getDownOffset())) {
            down_offset = result.getDownOffset();
        }
    }


    //===========================启动===============================

    public static Intent getStartIntent(Context mContext, String articleId, long commentNum, String article_url) {

        // Only a null context or id is rejected; an empty id and a null URL pass.
        if (mContext == null || articleId == null) {
            throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
        }
        Intent intent = new Intent();
        intent.setClass(mContext, ArticleCommentListActivity.class);

        intent.putExtra(ARTICLEID_KEY, articleId);
        intent.putExtra(COMMENT_NUM_KEY, commentNum);
        intent.putExtra(ARTICLE_URL_KEY, article_url);
        return intent;
    }

    //==============================COMMENT==========================

    //item 点击

    public void showPop(ArticleComment commentBean) {

        // The popup is built once; nickName, articleId and articleUrl are fixed at that point.
        // Later calls pass the new reply target and the bottom bar text through
        // updateViewAndDatas.
        if (mCommentPop == null) {

            mCommentPop = new ArticleCommentPopWindow(this, new ArticleDetailActivity.DismissCallback() {

                @Override
                public void sendButtonOnclick(Object... obj) {
                    // After a send, both counters and the title go up, the hint is reset and the
                    // list reloads from the first page.
                    increaseCommentNum = increaseCommentNum + 1;
                    CommentNum = CommentNum + 1;

                    updateTitle();

                    commentTextView.setHint(getActivity().getString(R.string.comment_hint));//置回默认
                    doRefresh();
                }

                @Override
                public void dismiss(String content) {

                    // On dismissal, the bottom bar returns showing the unsent draft, or the
                    // default hint when the draft is empty.
                    if (bottomCommontLayout != null) {
                        bottomCommontLayout.setVisibility(View.VISIBLE);

                        if (!StringUtil.isNullOrEmpty(content)) {
                            commentTextView.setText(content);
                        } else {
                            commentTextView.setText(null);
                            commentTextView.setHint(getActivity().getString(R.string.comment_hint));
                        }
                    }
                }
            }, commentBean, nickName, articleId, articleUrl);

            mCommentPop.showAtLocation(bottomCommontLayout);

        } else {

            // Both branches refresh the content; only a hidden popup is shown again.
            if (mCommentPop.isShowing()) {
                mCommentPop.updateViewAndDatas(commentBean, commentTextView.getText().toString());
            } else {
                mCommentPop.updateViewAndDatas(commentBean, commentTextView.getText().toString());
                mCommentPop.showAtLocation(bottomCommontLayout);
            }
        }

    }

    /**
     * 已登录时返回true，否则弹出登录，登录成功后打开评论框
     */
    private boolean checkLogin(ArticleComment mCommentBean) {
        if (AccountManager.getInstance().isHasLogin(this)) {
            // The nickname is read here, or in onLoginSuccess below after the login screen, before
            // the comment window is first created.
            nickName = AccountManager.getInstance().getCurrentAccount(this).getNick();
            return true;
        } else {
            // Login finishes asynchronously, so false is returned at once and onLoginSuccess opens
            // the popup for the same target instead.
            AccountManager.getInstance().showSdkLogin(this, new AccountManager.OnLoginResultListener() {

                @Override
                public void onLogout() {

                }

                @Override
                public void onLoginSuccess() {
                    nickName = AccountManager.getInstance().getCurrentAccount(getActivity()).getNick();
                    showPop(mCommentBean);
                }

                @Override
                public void onLoginFailed() {
                    ToastManager.getInstance(getApplication()).makeToast("登录失败", false);

                }
            });
            return false;
        }
    }

    //----------------------onKeyDown-----------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed through onFinishActivity so the result is set before finishing.
        boolean isConsum = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onFinishActivity();
                isConsum = true;
                break;

            default:
                isConsum = super.onKeyDown(keyCode, event);
                break;
        }

        return isConsum;
    }

    public void onFinishActivity() {

        if (mCommentPop != null) {
            mCommentPop.dismiss();
        }
        // Result code 100 carries the sent count; for example, two sends return 2.
        Intent intent = new Intent();
        intent.putExtra("commentNum", increaseCommentNum);
        setResult(100, intent);
        finish();
    }

    //======================adapter==========================

    public class MyCommentAdapter extends BaseAdapter {
        public Context mContext;
        public ArrayList<ArticleComment> mdatas;

        public MyCommentAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setDatas(ArrayList<ArticleComment> datas) {
            this.mdatas = datas;
        }

        @Override
        public int getCount() {
            return mdatas == null ? 0 : mdatas.size();
        }

        @Override
        public Object getItem(int position) {

            // Positions past the end give null, which getView turns into a null row view.
            if (mdatas != null && position <= mdatas.size() - 1) {
                return mdatas.get(position);
            } else {
                return null;
            }

        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;

            // New rows inflate the layout and cache their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.article_comment_item_layout, null);

                mHolder = new ViewHolder();

                mHolder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
                mHolder.nickName = (TextView) convertView.findViewById(R.id.comment_nick_name);
                mHolder.mContent = (TextView) convertView.findViewById(R.id.comment_content);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            final ArticleComment mCommentBean = (ArticleComment) getItem(position);

            if (mCommentBean == null) {
                convertView = null;
            } else {
                mHolder.mComment = mCommentBean;

                setContent(mHolder, position);
                setAction(mHolder);
            }

            return convertView;
        }

        private void setAction(final ViewHolder mHolder) {
            // The comment is read from the view's tag, which setContent updates for each bind, so
            // a recycled row replies to its current comment.
            mHolder.mContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        ArticleComment mCommentBean = (ArticleComment) v.getTag();

                        if (checkLogin(mCommentBean)) {
                            showPop(mCommentBean);
                        }
                    }
                }
            });
        }

        private void setContent(final ViewHolder mHolder, int position) {

            mHolder.mContent.setText(mHolder.mComment.content);
            mHolder.nickName.setText(mHolder.mComment.user_nickname);
            mHolder.mContent.setTag(mHolder.mComment);

            //image
            mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
            mImageFetcher.loadImage(mHolder.mComment.user_pic, mHolder.avatar);
        }

        public class ViewHolder {
            public ImageView avatar;
            public TextView nickName;
            public TextView mContent;
            public ArticleComment mComment;
        }
    }


    //==================loading task========================
    public class GetCommentListTask extends PriorityAsyncTask<Object, Void, Result<ArrayList<ArticleComment>>> {

        @Override
        protected void onPreExecute(Object... params) {

            // Only the first load or a retry shows the full-screen loading view.
            if (!mIsLoadingFootData && !mIsPullToRefresh) {
                //如果不是上拉加载更多 或则下拉刷新
                loadingHelper.showLoadingView(false);

            }
            super.onPreExecute(params);
        }

        @Override
        protected Result<ArrayList<ArticleComment>> doInBackground(Object... params) {

            // Runs off the UI thread, reading articleId and down_offset at that moment.
            return new ArticleCommentDownloader(ArticleCommentListActivity.this).getCommentList(articleId, down_offset);
        }

        @Override
        protected void onPostExecute(Result<ArrayList<ArticleComment>> result) {

            super.onPostExecute(result);
            // Both flags are cleared whatever the outcome, so scrolling or refreshing can start a
            // load again.
            mIsPullToRefresh = false;
            mIsLoadingFootData = false;

            if (result.isHasReturnValidCode() && result.getResult() != null) {
                loadingHelper.showContentView();

                upDataView(result);

            } else {

                // A failure on the first page replaces the screen with a retry view; a failure on
                // a later page keeps the list and shows a toast, with a network message for error
                // code -1.
                if (StringUtil.isNullOrEmpty(down_offset)) {

                    loadingHelper.showRetryView(ArticleCommentListActivity.this, result.getErrorCode());

                } else {
                    String errorTipsString = "";
                    if (result.getErrorCode() == -1) {
                        errorTipsString = getString(R.string.check_network);
                    } else {
                        errorTipsString = getString(R.string.result_error_default_retry_tips);
                    }

                    ToastManager.getInstance(ArticleCommentListActivity.this).makeToast(errorTipsString, false);
                }
            }
            // Called on every outcome so the pull header always closes.
            mRefreshView.refreshComplete();
        }
    }
}
