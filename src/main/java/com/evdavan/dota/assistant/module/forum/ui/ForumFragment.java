/*
 * Shows one forum board's posts in a pull-to-refresh list, fetches the next page when scrolling
 * stops at the bottom, and can splice pinned posts in at the top. Three task classes update shared
 * state on the UI thread. mPostListResult holds the rows the adapter draws, and the adapter shares
 * that same list object. mTopPostListResult caches the pinned posts, while mPage and mPostSum
 * track paging, so the footer stays only while fewer rows are loaded than the expected total. The
 * first page is requested in onActivityCreated, after onCreateView has mapped the views and built
 * the header. Returning from the publish or detail screen with result code 12 either reloads
 * everything or updates one row's reply count.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
    /**
     * 板块id传值key
     */
    private static final String EXTRA_FID = "fid";

    @ViewMapping(id = R.id.forum_listview)
    private RefreshListView mForumListView;
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;
    @ViewMapping(id = R.id.top_rightBtn)
    private ImageView mTopPublishPostBtn;
    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturnBtn;
    /**
     * Stays null until setTopPostStatusView first runs, and that null check is how the header is
     * inflated and attached only once.
     */
    private TextView mTopPostSwitchBtn;   //正常展开置顶帖的开关按钮


    /**
     * Non-null exactly while the "more" footer is attached. GetCommonPostListTask uses this to
     * tell a full reload, which shows the loading view, from a page append, which shows progress
     * in the footer text.
     */
    private TextView mFooterView;
    private String mFid;
    private ForumListAdapter mForumListAdapter;
    private final int REQUEST_CODE_PUBLISHPOSTACTIVITY = 10;
    private final int REQUEST_CODE_POSTDETAILACTIVITY = 15;
    /**
     * The list inside is the adapter's backing list. The shown code only clears it and adds to it,
     * so notifyDataSetChanged sees every change. Its downOffset is sent back as the cursor for the
     * next page.
     */
    private com.evdavan.dota.assistant.common.net.Result<List<Post>> mPostListResult = new com.evdavan.dota.assistant.common.net.Result<List<Post>>(
            new ArrayList<Post>());
    /**
     * Cached pinned posts, inserted at the front of mPostListResult's list while pinned posts are
     * unfolded.
     */
    private com.evdavan.dota.assistant.common.net.Result<List<Post>> mTopPostListResult = new com.evdavan.dota.assistant.common.net.Result<List<Post>>(
            new ArrayList<Post>());
    /**
     * Page counter starting at 1. It is raised before a footer fetch and lowered again if that
     * fetch fails.
     */
    private int mPage = 1;
    /**
     * Expected number of rows: the server total, plus the pinned count when pinned posts are
     * shown. Comparing it with the loaded row count decides whether the footer stays.
     */
    private int mPostSum;
    /**
     * Index into mPostListResult's list, with header rows already subtracted, so onActivityResult
     * can find the post that was opened.
     */
    private int mStartPostDetailPosition;   //开始点击item的位置


    private LoadingHelper loadingHelper;

    /**
     * Written by onScroll whenever the last item, the footer included, is visible. It is read only
     * when scrolling settles.
     */
    private boolean mIsScrollFoot;
    private boolean mIsTopPostUnfold = false;
    private boolean mIsTopPostGeting = false;    // 置顶帖是否请求获取中(同步控制用)
    /**
     * Blocks a second page fetch while one is running. GetCommonPostListTask clears it in both its
     * success and failure branches.
     */
    private boolean mIsLoadingFootData = false;
    private LinearLayout forum_top_post;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forum, container, false);
        // Must run before initView, which dereferences the mapped fields.
        ViewMappingUtil.mapView(this, rootView);
        if (getArguments() != null) {
            mFid = getArguments().getString(EXTRA_FID);
        }
        // initView has to come before setViewAction, because setTopPostStatusView creates
        // mTopPostSwitchBtn there and setViewAction attaches a listener to it.
        initView();
        setViewAction();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 with an empty offset. mFooterView is still null, so the full loading view
        // is shown.
        new GetCommonPostListTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        UmengUtil.onResumeFragment(ForumFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();

        UmengUtil.onPauseFragment(ForumFragment.class.getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void initView() {
        mTopTitleTextView.setText(R.string.forum);
        mTopPublishPostBtn.setImageResource(R.drawable.head_btn_forum_publish_selector);
        mTopPublishPostBtn.setVisibility(View.VISIBLE);
        mTopReturnBtn.setVisibility(View.INVISIBLE);
        // The helper inflates its loading and retry views into the list's parent, so the list must
        // already sit in the inflated layout.
        setLoading();
        // Adds the pinned-posts header before any adapter exists. Older ListView versions require
        // addHeaderView to come before setAdapter.
        setTopPostStatusView();
    }

    private void setLoading() {
        loadingHelper = new LoadingHelper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry starts over from page 1, with pinned posts folded and the footer
                // removed.
                resetData();
                new GetCommonPostListTask().execute();
            }
        });
        loadingHelper.onCreateView(LayoutInflater.from(getActivity()),
                (ViewGroup) mForumListView.getParent());
    }

    private void setViewAction() {
        mTopReturnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mTopPublishPostBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in get the login prompt, and the publish screen opens
                // only from onLoginSuccess. A failed login or a logout does nothing.
                if (!AccountManager.getInstance().isHasLogin(getActivity().getApplicationContext())){
                    AccountManager.getInstance().showSdkLogin(getActivity(), new AccountManager.OnLoginResultListener() {
                        @Override
                        public void onLoginSuccess() {
                            startPublishIntent();
                        }
                        @Override
                        public void onLoginFailed() {

                        }

                        @Override
                        public void onLogout() {

                        }
                    });
                }else {
                    startPublishIntent();
                }

            }
        });

        mTopPostSwitchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The flag flips before the request runs. A tap made while a fetch is in flight is
                // ignored, so the finishing fetch applies the flag of the tap that started it.
                if (mIsTopPostGeting == false) {
                    mIsTopPostUnfold = !mIsTopPostUnfold;
                    new GetTopPostListTask().execute();

                }
            }
        });

        mForumListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {    // 停止滚动 
                    // All three conditions must hold. For example, with 20 rows loaded, mPostSum
                    // at 45 and no fetch running, a stop at the bottom requests page 2.
                    if (mIsScrollFoot && mPostListResult.getResult().size() < mPostSum && !mIsLoadingFootData) {   // 是否已滑动到最底端
                        mIsLoadingFootData = true;
                        // Incremented before the task starts, because doInBackground reads mPage.
                        mPage++;
                        new GetCommonPostListTask().execute();
                        if (mFooterView != null) {
                            mFooterView.setText(R.string.obtaining);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //totalItemCount 包括脚view的个数
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;       //已滑动到最底端
                } else {
                    mIsScrollFoot = false;      //未滑动到最底端
                }
            }
        });

        mForumListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                new PullRefreshTask().execute(0);
            }
        });

        mForumListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pinned-posts switch is a header, so list position 1 maps to post 0.
                position -= mForumListView.getHeaderViewsCount(); // 减去头View的个数
                Intent intent = PostDetailActivity.getLaunchIntent(getActivity(), mPostListResult.getResult().get(position), null, -1);
                startActivityForResult(intent, REQUEST_CODE_POSTDETAILACTIVITY);
                // Saved after the launch so the reply count returned in onActivityResult goes onto
                // this post.
                mStartPostDetailPosition = position;

            }
        });

    }

    //************************新帖发布***********************
    private void startPublishIntent() {
        Intent intent = PublishPostActivity.getLaunchIntent(getActivity(), mFid);
        startActivityForResult(intent, REQUEST_CODE_PUBLISHPOSTACTIVITY);
    }

    /**
     * 更新置顶帖的显示内容
     */
    private void updaePostThemeShow() {
        // Refreshes the switch label first. If the cached pinned list is empty, the label is the
        // only change.
        setTopPostStatusView();
        if (mTopPostListResult.getResult().size() != 0) {
            if (mIsTopPostUnfold) {      //正常展开置顶帖
                // Inserts at index 0 and raises mPostSum by the same count. For example, 3 pinned
                // posts turn a total of 40 into 43. updateListView(true) then jumps back to the
                // top.
                mPostListResult.getResult().addAll(0, mTopPostListResult.getResult());
                mPostSum += mTopPostListResult.getResult().size();
                updateListView(true);
            } else {                     //收起置顶帖
                // removeAll matches by equals against the pinned list that GetTopPostListTask has
                // just stored, and it removes every matching row.
                mPostListResult.getResult().removeAll(mTopPostListResult.getResult());
                mPostSum -= mTopPostListResult.getResult().size();
                updateListView(false);
            }
        }
    }

    /**
     * 更新开关置顶帖的view
     */
    private void setTopPostStatusView() {
        // The header is built once and reused. Later calls only change its icon and text.
        if (mTopPostSwitchBtn == null) {
            forum_top_post = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forum_toppost_status, null);
            mTopPostSwitchBtn = (TextView) forum_top_post.findViewById(R.id.forum_top_post);
            mForumListView.addHeaderView(forum_top_post, null, false);
        }

        if (mIsTopPostUnfold) {
            Drawable img_off = getResources().getDrawable(R.drawable.label_up);
            // setCompoundDrawables does not size the drawable, so the bounds are set from its
            // minimum size first.
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            mTopPostSwitchBtn.setCompoundDrawables(null, null, img_off, null);
            mTopPostSwitchBtn.setText("收起置顶帖 ");
        } else {
            Drawable img_off = getResources().getDrawable(R.drawable.label_unfold);
            img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
            mTopPostSwitchBtn.setCompoundDrawables(null, null, img_off, null);
            mTopPostSwitchBtn.setText("展开置顶帖 ");
        }
    }

    /**
     * 更新列表
     *
     * @param isFocusTop
     */
    private void updateListView(boolean isFocusTop) {
        // The adapter is created on the first data and wraps the same list object. isFocusTop only
        // has an effect on later calls, when the adapter already exists.
        if (mForumListAdapter == null) {
            mForumListAdapter = new ForumListAdapter(getActivity(), mPostListResult.getResult());
            mForumListView.setAdapter(mForumListAdapter);
        } else {
            mForumListAdapter.notifyDataSetChanged();
            if (isFocusTop) {
                mForumListView.setSelection(0); // 跳到前面
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A post published with result code 12 triggers a full reset and reload.
        if (requestCode == REQUEST_CODE_PUBLISHPOSTACTIVITY && resultCode == 12) {
            resetData();
            new GetCommonPostListTask().execute();
        } else if (requestCode == REQUEST_CODE_POSTDETAILACTIVITY && resultCode == 12) {
            // Missing extras default to 0 replies.
            int replyNum = data.getIntExtra("replyNum", 0);
            // The bounds check covers a list that was reloaded and became shorter while the detail
            // screen was open.
            if (mForumListAdapter != null && mPostListResult.getResult().size() > mStartPostDetailPosition) {
                mPostListResult.getResult().get(mStartPostDetailPosition).setCommentNum(replyNum);
                mForumListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 重置一些数据参数
     */
    private void resetData() {
        // mPostSum is not reset here, because the next successful fetch recomputes it.
        mPage = 1;
        mIsTopPostUnfold = false;
        mPostListResult.getResult().clear();
        mPostListResult.setDownOffset("");
        mPostListResult.setTotal(0);
        mTopPostListResult.getResult().clear();
        mTopPostListResult.setDownOffset("");
        mTopPostListResult.setTotal(0);
        // With mFooterView null again, the next GetCommonPostListTask shows the full loading view
        // instead of footer text.
        removeListFooterView();
        setTopPostStatusView();
    }

    /**
     * 增加到更多UI
     */
    private void addListFooterView() {
        // Created once and left attached until removeListFooterView runs.
        if (mFooterView == null) {
            mFooterView = new TextView(getActivity());
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0,
                    LayoutUtil.GetPixelByDIP(getActivity(), 20));
            mForumListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeListFooterView() {
        if (mFooterView != null) {
            mForumListView.removeFooterView(mFooterView);
            // Nulled so the tasks treat the next load as a full reload and addListFooterView can
            // build a new footer.
            mFooterView = null;
        }
    }


    /* 获取常规帖子列表 */
    private class GetCommonPostListTask extends AsyncTask<Integer, Integer, com.evdavan.dota.assistant.common.net.Result<List<Post>>> {
        @Override
        protected void onPreExecute() {
            // A null footer means a first or full load. When a footer exists, this is a page
            // append and the footer text already shows progress.
            if (mFooterView == null) {  // 只有刷新UI显示的才这么样执行
                loadingHelper.showLoadingView(false);
            }
            super.onPreExecute();
        }

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<List<Post>> doInBackground(Integer... params) {
            ForumDownloader mForumDownloader = new ForumDownloader(getActivity());
            // Runs off the UI thread but reads mPage and the stored offset, both set on the UI
            // thread before execute.
            Result<List<Post>> result = mForumDownloader.getPostList(mFid, mPage,
                    mPostListResult.getDownOffset(), false);
            return result;
        }

        @Override
        protected void onPostExecute(Result<List<Post>> result) {
            super.onPostExecute(result);
            List<Post> postList = mPostListResult.getResult();
            // Success needs both a valid return code and a non-null list. Otherwise the failure
            // branch runs.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                loadingHelper.showContentView();
                mPostListResult.setDownOffset(result.getDownOffset());
                postList.addAll(result.getResult());
                if (mIsTopPostUnfold && mTopPostListResult.getResult().size() != 0) {   // 如果在置顶帖展开，并且上次已经获取过置顶帖列表
                    // The pinned count is added only when pinned posts are unfolded and cached.
                    // For example, a total of 40 with 3 pinned posts gives 43.
                    mPostSum = result.getTotal() + mTopPostListResult.getResult().size();
                } else {
                    mPostSum = result.getTotal();
                }
                // For example, 40 of 40 rows loaded removes the footer, while 20 of 40 on page 1
                // adds it. On later pages that still have rows left, the existing footer simply
                // stays.
                if (postList.size() == mPostSum) {
                    removeListFooterView();
                } else if (mPage == 1) { // 第一页才增加UI显示
                    addListFooterView();
                }
                updateListView(false);
            } else {
                if (mPage > 1) {
                    // Undoes the increment from the scroll listener, so the next stop at the
                    // bottom asks for the same page again.
                    mPage--;
                }
                // A failed full load shows the retry view with the error code. A failed page
                // append only changes the footer text.
                if (mFooterView == null) {       // 刷新UI
                    loadingHelper.showRetryView(getActivity(), result.getErrorCode());
                } else {
                    mFooterView.setText(R.string.obtain_fail_checknetwork);
                }
            }
            // Cleared in both branches so the next stop at the bottom can fetch again.
            mIsLoadingFootData = false;
        }
    }

    //获取常规和置顶帖子的列表,以下操作进入线程中进行
    private class PullRefreshTask extends PriorityAsyncTask<Integer, Void, Result<List<Post>>> {
        @Override
        protected void onPreExecute(Integer... params) {
            // A pull refresh always reloads page 1 and drops the footer until the result decides
            // whether it is needed.
            mPage = 1;
            removeListFooterView();
            super.onPreExecute(params);
        }

        @Override
        protected Result<List<Post>> doInBackground(Integer... params) {
            ForumDownloader forumDownloader = new ForumDownloader(getActivity());
            Result<List<Post>> result;
            // Pinned posts are fetched first, and only while unfolded. The cache is replaced only
            // when the error code is 0, and otherwise the old pinned list is reused.
            if (mIsTopPostUnfold) {
                result = forumDownloader.getPostList(mFid, 1, "", true);    //获取置顶帖
                if (result.getErrorCode() == 0) {
                    mTopPostListResult.setResult(result.getResult());   //保存用于展开置顶帖使用
                }
            }
            // Regular posts always come from page 1 with an empty offset, ignoring the stored
            // cursor.
            result = forumDownloader.getPostList(mFid, 1, "", false);   //获取论坛帖子列表
            return result;
        }

        @Override
        protected void onPostExecute(Result<List<Post>> result) {
            super.onPostExecute(result);
            if (result.isHasReturnValidCode()) {
                // Rebuilds the list in place, with pinned posts first when unfolded and then the
                // regular page, so the adapter's shared list object is kept.
                mPostListResult.getResult().clear();
                mPostListResult.setDownOffset(result.getDownOffset());
                if (mIsTopPostUnfold) { //展开置顶帖
                    mPostSum = result.getTotal() + mTopPostListResult.getResult().size();
                    mPostListResult.getResult().addAll(mTopPostListResult.getResult());
                } else {
                    mPostSum = result.getTotal();
                }
                mPostListResult.getResult().addAll(result.getResult());
                if (mPostListResult.getResult().size() == mPostSum) {
                    removeListFooterView();
                } else if (mPage == 1) { // 第一页才增加UI显示
                    addListFooterView();
                }
                updateListView(false);
            } else {
                Toast.makeText(getActivity(), "帖子刷新失败！", Toast.LENGTH_SHORT).show();
            }
            // Called in both branches so the pull header always stops refreshing.
            mForumListView.refreshComplete();
        }
    }

    /* 获取置顶帖列表 */
    private class GetTopPostListTask extends AsyncTask<Integer, Integer, com.evdavan.dota.assistant.common.net.Result<List<Post>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the fetch starts. The switch's click listener checks it
            // to ignore taps while the fetch runs.
            mIsTopPostGeting = true;
        }

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<List<Post>> doInBackground(Integer... params) {
            ForumDownloader mForumDownloader = new ForumDownloader(getActivity());
            // Fetches page 1 of pinned posts with an empty offset. The final true selects pinned
            // posts, as in PullRefreshTask.
            return mForumDownloader.getPostList(mFid, 1, "", true);
        }

        @Override
        protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<List<Post>> result) {
            super.onPostExecute(result);
            if (result.isHasReturnValidCode()) {
                mTopPostListResult.setResult(result.getResult());
                mTopPostListResult.setDownOffset(result.getDownOffset());
                updaePostThemeShow();
            } else {
                Toast.makeText(getActivity(), "获取置顶帖失败！", Toast.LENGTH_SHORT).show();
                // Flips the flag back, undoing the tap's flip. The label was never changed, so it
                // still matches.
                mIsTopPostUnfold = !mIsTopPostUnfold;
            }
            // Cleared in both branches so the switch accepts the next tap.
            mIsTopPostGeting = false;
        }
    }
}
