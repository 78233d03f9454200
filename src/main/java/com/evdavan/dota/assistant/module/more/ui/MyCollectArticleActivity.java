/*
 * Shows the user's collected articles in a paged list, loading each page in the background and
 * letting the user open an entry or remove it from the collection. onCreate maps the views, wires
 * the top bar, loading helper and list listeners, then starts GetCollectPostsTask for the first
 * page. Scrolling to the bottom while idle requests further pages, using the download offset kept
 * in collectPostsResult. The adapter is built over that same result list, so appending to it and
 * calling notifyDataSetChanged refreshes the rows. Removing an entry through the context menu runs
 * CancelCollectPostTask, which on success clears the state and reloads from the first page.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.CollectPost;
import com.evdavan.dota.assistant.module.forum.bean.PostCollector;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.module.more.bean.CollectArticleModel;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
@ViewMapping(id = R.layout.my_collect_article_main)
public class MyCollectArticleActivity extends Activity implements OnClickListener {
    public final static String CLASS_NAME = "MyCollectArticleActivity";

    /**
     * Separates the initial load, which drives the full-screen loading and retry views, from
     * footer-driven paging, which reports only through the footer text.
     */
    private enum CollectPostsTaskType {
        FIRST_PAGE, GET_MORE
    }

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;

    @ViewMapping(id = R.id.top_title)
    private TextView titleTextView;

    @ViewMapping(id = R.id.collectPostsListView)
    private RefreshListView collectPostsListView;

    private LoadingHelper loadingHelper;

    /**
     * Holds every row loaded so far plus the offset for the next request; the adapter reads this
     * same list, so it is changed in place rather than replaced.
     */
    private Result<List<CollectArticleModel>> collectPostsResult = new Result<List<CollectArticleModel>>(
            new ArrayList<CollectArticleModel>());

    /**
     * Set when a footer load starts and cleared when the GET_MORE task finishes, so a second page
     * request cannot start while one is running.
     */
    private boolean mIsLoadingFootData = false;
    /**
     * True while the last list item, counting the footer, is visible; updated on every scroll.
     */
    private boolean mIsScrollFoot;

    /**
     * Becomes true only after a full page arrives, and gates footer loading.
     */
    private boolean canLoadMore = false;

    private MyCollectArticleAdapter mCollectPostsAdapter;
    /**
     * Created lazily together with the adapter and set to null when removed, so every use checks
     * for null first.
     */
    private TextView mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the init methods, which dereference the annotated views.
        ViewMappingUtil.mapView(this, this);

        initTopBar();
        initLoadingHelper();
        setViewActions();

        loadData(CollectPostsTaskType.FIRST_PAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UmengUtil.onResumeActivity(this, CLASS_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UmengUtil.onPauseActivity(this, CLASS_NAME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initTopBar() {
        titleTextView.setText(R.string.myCollectArticle);

        backTextView.setOnClickListener(this);
    }

    private void initLoadingHelper() {
        // The retry click reloads the first page; the string is the text shown when the list comes
        // back empty.
        loadingHelper = new LoadingHelper(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(CollectPostsTaskType.FIRST_PAGE);
            }
        }, getString(R.string.noCollectArticles));
        loadingHelper.onCreateView(getLayoutInflater(), collectPostsListView);
    }

    private void setViewActions() {
        collectPostsListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only once scrolling has stopped at the bottom while more pages are
                // expected; the loading flag keeps repeated idle events from sending duplicate
                // requests.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsScrollFoot && canLoadMore) {
                    if (!mIsLoadingFootData) {
                        mIsLoadingFootData = true;
                        loadData(CollectPostsTaskType.GET_MORE);

                        if (mFooterView != null) {
                            mFooterView.setText(R.string.obtaining);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // For example, with 10 rows visible starting at index 12 of 22, 12 + 10 = 22, so
                // the bottom has been reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });

        collectPostsListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its model as its tag, so the entry is read from the view;
                // the position is passed on so the detail screen can report it back.
                CollectArticleModel collectPost = (CollectArticleModel) view.getTag();

                startArticleDetailActivity(collectPost, position);
            }
        });

        collectPostsListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
                // Item ids 0 and 1 are matched in onContextItemSelected, where only id 0 acts.
                menu.add(0, 0, 0, "取消收藏");
                menu.add(0, 1, 1, "取消");
            }
        });
    }

    private void startArticleDetailActivity(CollectArticleModel collectPost, int position) {
        ArticleModel articleModel = new ArticleModel();
        articleModel.setArticleId(collectPost.getArticleId());
        // Every entry here is already collected, so the favourite flag is set to 1.
        articleModel.setIsFavo(1);
        articleModel.setUrl(collectPost.getUrl());
        articleModel.setTitle(collectPost.getTitle());
        articleModel.setDigest(collectPost.getDigest());
        articleModel.setUrl(collectPost.getUrl());
        articleModel.setType(collectPost.getType());
        articleModel.setPostTime(collectPost.getPostTime());

        String urlString = articleModel.getUrl();

        // Without a URL the detail screen is not opened and an error toast is shown instead.
        if (urlString == null || "".equals(urlString)) {
            Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
        } else {
            // Request code 1 is the one checked in onActivityResult.
            this.startActivityForResult(
                    ArticleDetailActivity.getIntent(getApplicationContext(), articleModel, position,
                            CLASS_NAME), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The detail screen returns the row index under "index"; the default of -1 means no
            // row is removed. Removing from the shared list and refreshing the adapter drops the
            // row without a reload.
            int position = data.getIntExtra("index", -1);
            if (position >= 0) {
                collectPostsResult.getResult().remove(position);
                setCollectPostsAdapter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_return:
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (itemId) {

        // 取消收藏
        case 0:
            // The target view's tag holds the model that the adapter set on the row.
            CollectArticleModel currentPost = (CollectArticleModel) info.targetView.getTag();
            new CancelCollectPostTask(this.getApplicationContext(), currentPost).execute();
            break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Empties the list and the offset, so the next FIRST_PAGE request starts from the beginning
     * and refills the list from scratch.
     */
    private void reInital() {
        collectPostsResult.getResult().clear();
        collectPostsResult.setDownOffset("");
        canLoadMore = false;
    }

    private void loadData(CollectPostsTaskType type) {
        // Both task types read the current offset from collectPostsResult when the request runs in
        // the background.
        new GetCollectPostsTask(this.getApplicationContext(), type).execute();
    }

    private void setCollectPostsAdapter() {
        if (mCollectPostsAdapter == null) {
            // The footer is added before setAdapter, since older ListView versions accept footers
            // only before an adapter is set.
            addCollectPostsListFooterView();

            mCollectPostsAdapter = new MyCollectArticleAdapter(this.getApplicationContext(),
                    collectPostsResult.getResult());
            collectPostsListView.setAdapter(mCollectPostsAdapter);
        } else {
            mCollectPostsAdapter.notifyDataSetChanged();
        }
    }

    private void addCollectPostsListFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            // Pads 10dp above and 20dp below, converted to pixels for this display.
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0,
                    LayoutUtil.GetPixelByDIP(this, 20));
            // The null data and false selectable flag keep the footer from responding as a list
            // item.
            collectPostsListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeCollectPostsListFooterView() {
        if (mFooterView != null) {
            collectPostsListView.removeFooterView(mFooterView);
            // Clearing the field lets later code see that the footer is gone.
            mFooterView = null;
        }
    }

    public static Intent getStartIntent(Context context) {
        if (context == null) {
            // Fails fast, since the Intent needs a context.
            throw new IllegalArgumentException("context can't be null!");
        }

        Intent intent = new Intent(context, MyCollectArticleActivity.class);
        return intent;
    }

    private class GetCollectPostsTask extends
            PriorityAsyncTask<Void, Void, Result<List<CollectArticleModel>>> {
        private Context mContext;
        private CollectPostsTaskType taskType;

        public GetCollectPostsTask(Context context, CollectPostsTaskType taskType) {
            mContext = context;
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the first page shows the full-screen loading view; paging shows progress
            // through the footer text instead.
            if (taskType == CollectPostsTaskType.FIRST_PAGE) {
                loadingHelper.showLoadingView(false);
            }
        }

        @Override
        protected Result<List<CollectArticleModel>> doInBackground(Void... arg0) {
            UserInfoDownloader downloader = new UserInfoDownloader(mContext);
            // The offset is empty on the first load and after reInital, and holds the server's
            // value after each page.
            return downloader
                    .getCollectArticleList(collectPostsResult.getDownOffset());
        }

        @Override
        protected void onPostExecute(Result<List<CollectArticleModel>> collectPosts) {
            super.onPostExecute(collectPosts);

            if (taskType == CollectPostsTaskType.FIRST_PAGE) {
                if (collectPosts.isHasReturnValidCode()) {
                    // A valid response with no rows shows the empty-content retry view rather than
                    // an empty list.
                    if (collectPosts.getResult() != null && collectPosts.getResult().size() > 0) {
                        loadingHelper.showContentView();

                        collectPostsResult.getResult().addAll(collectPosts.getResult());
                        collectPostsResult.setDownOffset(collectPosts.getDownOffset());

                        setCollectPostsAdapter();

                        // More pages are expected only when the rows loaded reach the page size
                        // the server reports, and a page size of 0 means none. With a page size of
                        // 20, 20 rows keep paging on, while 12 rows remove the footer.
                        if (collectPostsResult.getResult().size() >= collectPosts.getPageNumber()
                                && collectPosts.getPageNumber() != 0) {
                            canLoadMore = true;
                        } else {
                            removeCollectPostsListFooterView();
                            canLoadMore = false;
                        }
                    } else {
                        loadingHelper.showRetryViewForContentEmpty();
                    }
                } else {
                    // Error code 6 logs the user out and asks them to sign in again; other codes
                    // get a retry view matched to the code.
                    if (collectPosts.getErrorCode() == 6) {
                        AccountManager.getInstance().logout(mContext);
                        loadingHelper.showRetryView(getString(R.string.reLogin_retry_tips));
                    } else {
                        loadingHelper.showRetryView(mContext, collectPosts.getErrorCode());
                    }
                }
            } else if (taskType == CollectPostsTaskType.GET_MORE) {
                // Error codes are checked before content: -1 is a network failure and also shows a
                // toast, while 1 and any other invalid or empty response leave a "try again" text
                // in the footer.
                if (collectPosts.getErrorCode() == -1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorHelper.toastNetError(mContext);
                } else if (collectPosts.getErrorCode() == 1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                } else if (collectPosts.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(mContext);
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.reLogin_retry_tips);
                    }
                } else if (collectPosts.isHasReturnValidCode() && collectPosts.getResult() != null
                        && collectPosts.getResult().size() > 0) {
                    collectPostsResult.getResult().addAll(collectPosts.getResult());
                    collectPostsResult.setDownOffset(collectPosts.getDownOffset());

                    // A short page marks the last one; for example, 7 rows against a page size of
                    // 20 removes the footer and stops paging.
                    if (collectPosts.getResult().size() < collectPosts.getPageNumber()) {
                        removeCollectPostsListFooterView();
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }

                    setCollectPostsAdapter();
                } else {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }

                // Cleared after every outcome, so the user can retry by scrolling to the bottom
                // again.
                if (mIsLoadingFootData) {
                    mIsLoadingFootData = false;
                }
            }
        }
    }

    private class CancelCollectPostTask extends
            PriorityAsyncTask<Void, Void, Result<PostCollector>> {
        private Context mContext;
        private CollectArticleModel collectPost;

        public CancelCollectPostTask(Context context, CollectArticleModel collectPost) {
            mContext = context;
            this.collectPost = collectPost;
        }

        @Override
        protected Result<PostCollector> doInBackground(Void... arg0) {
            ForumDownloader downloader = new ForumDownloader(mContext);
            // The server identifies the collection entry by its favid rather than by the article
            // id.
            return downloader.cancelCollectPost(mContext, collectPost.getFavid());
        }

        @Override
        protected void onPostExecute(Result<PostCollector> postCollector) {
            super.onPostExecute(postCollector);

            if (postCollector.isHasReturnValidCode()) {
                ToastManager.getInstance(mContext).makeToast("取消收藏成功", false);

                // After success the whole list is reloaded from the first page instead of removing
                // one row locally.
                reInital();

                loadData(CollectPostsTaskType.FIRST_PAGE);
            } else {
                if (postCollector.getErrorCode() == -1) {
                    String tipsString = mContext.getString(R.string.net_error_retry_tips);
                    ToastManager.getInstance(mContext).makeToast(tipsString, false);
                } else {
                    ToastManager.getInstance(mContext).makeToast("取消收藏失败...", false);
                }
            }
        }
    }

}
