/*
 * Shows the user's collected forum posts as a paged list that loads more rows at its foot. A tap
 * opens a post, and a long-press menu cancels a collection. onCreate binds the views, sets up the
 * loading helper and listeners, then starts a first-page GetCollectPostsTask. Both task types read
 * and append to the shared collectPostsResult: its downOffset is the paging cursor, and its list
 * is the same instance the adapter renders. After a successful cancel, reInital clears that state
 * and a new first-page load rebuilds the list.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.CollectPost;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.bean.PostCollector;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(id = R.layout.collect_posts_main)
public class CollectPostsActivity extends Activity implements View.OnClickListener {

    /**
     * Decides how a GetCollectPostsTask reports its outcome: FIRST_PAGE drives the full-screen
     * loading, empty and retry views, while GET_MORE only changes the footer text.
     */
    private static enum CollectPostsTaskType {
        FIRST_PAGE, 
        GET_MORE
    }
    
    @ViewMapping(id = R.id.collectPostsListView)
    private RefreshListView collectPostsListView;

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;

    @ViewMapping(id = R.id.top_title)
    private TextView titleTextView;

    private BaseAdapter mCollectPostsAdapter;
    /**
     * Accumulates every fetched page. Its list goes to the adapter by reference, so appending here
     * and calling notifyDataSetChanged refreshes the rows. Its downOffset is the cursor sent with
     * the next request.
     */
    private Result<List<CollectPost>> collectPostsResult = new Result<List<CollectPost>>(new ArrayList<CollectPost>());
    private TextView mFooterView;
    /**
     * Set by onScroll when the last visible row is the last row of the list, footer included; read
     * when scrolling stops.
     */
    private boolean mIsScrollFoot;
    /**
     * Stops a second GET_MORE task from starting while one runs; set before the load starts and
     * cleared when a GET_MORE task finishes, whatever its result.
     */
    private boolean mIsLoadingFootData = false;
    private LoadingHelper loadingHelper;
    /**
     * True only after a full page has come back; false before the first page and after a short
     * page, so stopping at the foot then starts nothing.
     */
    private boolean canLoadMore = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it fills the @ViewMapping fields, which the following init calls
        // dereference.
        ViewMappingUtil.mapView(this, this);
        initTopBar();
        initLoadingHelper();
        setViewActions();
        loadData(CollectPostsTaskType.FIRST_PAGE);
    }

    // 初始化标题栏
    private void initTopBar() {
        titleTextView.setText(R.string.myCollectPosts);
        backTextView.setOnClickListener(this);
    }

    // 初始化通用加载提示的助手类
    private void initLoadingHelper() {
        // The retry view's click starts a first-page load with whatever downOffset
        // collectPostsResult holds at that moment.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(CollectPostsTaskType.FIRST_PAGE);
            }
        });
        loadingHelper.onCreateView(this.getLayoutInflater(), collectPostsListView);
    }

    // 设置View的响应动作
    private void setViewActions() {
        collectPostsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // A GET_MORE load starts only when scrolling has stopped at the foot, a
                    // further page is expected, and no footer load is already running.
                    if (mIsScrollFoot && canLoadMore) {
                        if (!mIsLoadingFootData) {
                            mIsLoadingFootData = true;
                            loadData(CollectPostsTaskType.GET_MORE);
                            
                            if (mFooterView != null) {
                                mFooterView.setText(R.string.obtaining);
                            }
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Example: first visible 15 and 10 visible rows, with 25 in total, gives 15 + 10
                // == 25, so the foot counts as reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });
        
        collectPostsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter tags each row with its CollectPost, and the null check skips any row
                // without one.
                CollectPost collectPost = (CollectPost)view.getTag();
                if (collectPost != null) {
                    Post post = collectPost.convertToPost();
                    Intent intent = PostDetailActivity.getLaunchIntent(
                            getApplicationContext(), post, null, -1);
                    startActivity(intent);
                }
            }
        });
        
        collectPostsListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            // 为listview的item显示上下文菜单。
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 is handled in onContextItemSelected as cancelling the collection; id 1
                // has no branch there, so choosing it only closes the menu.
                menu.add(0, 0, 0, "取消收藏");
                menu.add(0, 1, 1, "取消");
            }
        });    
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            default:
                break;
        }
    }
    
    // 为持有上下文菜单的listview的每个item注册一个监听器，响应菜单中每个item的单击事件。 
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // 获取当前选中元素的菜单信息.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
        // Only id 0 acts. The row's CollectPost comes from the tag the adapter set on the
        // long-pressed view, reached through the menu info's targetView.
        switch (itemId) {
            case 0:
                CollectPost currentPost = (CollectPost)(info.targetView.getTag());
                new CancelCollectPostTask(getApplicationContext(), currentPost).execute();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }
    
    // 异步取消收藏任务
    private class CancelCollectPostTask extends 
            PriorityAsyncTask<Void, Void, Result<PostCollector>> {

        private Context mContext;
        private CollectPost collectPost; 
        public CancelCollectPostTask(Context context, CollectPost collectPost) {
            mContext = context;
            this.collectPost = collectPost;
        }

        @Override
        protected Result<PostCollector> doInBackground(Void... params) {
            ForumDownloader downloader = new ForumDownloader(mContext);
            // Sends the collection's favid to the server; in onPostExecute the result picks the
            // toast and decides whether the list is reloaded.
            Result<PostCollector> result = downloader.cancelCollectPost(mContext, collectPost.getFavid()); 
            return result;
        }

        @Override
        protected void onPostExecute(Result<PostCollector> result) {
            super.onPostExecute(result);
            // On success the list is cleared and the cursor reset before reloading, so the first
            // page is fetched from the start instead of being appended after the old rows.
            if (result.isHasReturnValidCode()) { // 取消收藏成功
                ToastManager.getInstance(mContext).makeToast("取消收藏成功", false);
                
                // 重刷列表
                reInital();
                loadData(CollectPostsTaskType.FIRST_PAGE);
            } else {
                // Error code -1 gets the network retry tip; any other failure gets a generic
                // failure toast.
                if(result.getErrorCode() == -1) {
                    String tipsString = mContext.getString(R.string.net_error_retry_tips);
                    ToastManager.getInstance(mContext).makeToast(tipsString, false);
                } else {
                    ToastManager.getInstance(mContext).makeToast("取消收藏失败...", false);
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        UmengUtil.onResumeActivity(this, "CollectPostsActivity");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        UmengUtil.onPauseActivity(this, "CollectPostsActivity");
    }

    // 重新初始化
    private void reInital() {
        // Clears the list shared with the adapter and resets the cursor to empty, so the next
        // GetCollectPostsTask asks for the first page again. canLoadMore stays false until that
        // page arrives.
        collectPostsResult.getResult().clear();
        collectPostsResult.setDownOffset("");
        canLoadMore = false;
    }
    
    // 加载数据，跟据不同的加载方式，加载不同的数据。
    private void loadData(CollectPostsTaskType type) {
        // Each call starts a new task with the application context; the task reads the cursor when
        // it runs in the background, not when it is created.
        new GetCollectPostsTask(this.getApplicationContext(), type).execute();
    }
    
    // 设置listview的相配器
    private void setCollectPostsAdapter() {
        // The adapter is built once, after the first non-empty page. The footer is added before
        // setAdapter, as ListView on older platform versions requires for footers. Later calls
        // only notify, since the adapter already holds the shared list.
        if (mCollectPostsAdapter == null) {
            addCollectPostsListFooterView();
            mCollectPostsAdapter = new CollectPostsAdapter(getApplicationContext(),
                    collectPostsResult.getResult());
            collectPostsListView.setAdapter(mCollectPostsAdapter);
        } else {
            mCollectPostsAdapter.notifyDataSetChanged();
        }
    }
    
    // 向listview中添加一个footerview
    private void addCollectPostsListFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
            // Added as not selectable, so tapping the footer fires no item click; its text alone
            // reports the load state.
            collectPostsListView.addFooterView(mFooterView, null, false);

        }
    }

    // 从listview中移除footerview
    private void removeCollectPostsListFooterView() {
        // Once mFooterView is null, the footer text updates elsewhere are skipped by their null
        // checks.
        if (mFooterView != null) {
            collectPostsListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    // 异步获取收藏的帖子列表任务
    private class GetCollectPostsTask extends PriorityAsyncTask<Void, Void, Result<List<CollectPost>>> {

        private Context mContext;
        
        private CollectPostsTaskType taskType;
        

        public GetCollectPostsTask(Context context,
                CollectPostsTaskType taskType) {
            this.mContext = context;
            this.taskType = taskType;
        }
       
        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the first-page load covers the screen with the loading view; a GET_MORE load
            // shows progress through the footer text set by the scroll listener.
            if (taskType == CollectPostsTaskType.FIRST_PAGE) {
                loadingHelper.showLoadingView(false);
            }
        }
        
        @Override
        protected Result<List<CollectPost>> doInBackground(Void... params) {
            ForumDownloader mDownloader = new ForumDownloader(mContext);
            // Empty after reInital, or otherwise the offset saved from the last successful page.
            String downoffset = collectPostsResult.getDownOffset(); 
            Result<List<CollectPost>> result = mDownloader.getCollectPostsList(mContext, downoffset, null);
            return result;
        }

        @Override
        protected void onPostExecute(Result<List<CollectPost>> result) {
            super.onPostExecute(result);
            if (taskType == CollectPostsTaskType.FIRST_PAGE) {
                if (result.isHasReturnValidCode()) {
                    // A valid reply with no rows counts as empty and shows the no-collections
                    // retry view instead of an empty list.
                    if (result.getResult() != null && result.getResult().size() > 0) {
                        loadingHelper.showContentView();
                        
                        collectPostsResult.getResult().addAll(result.getResult());
                        collectPostsResult.setDownOffset(result.getDownOffset());
                        
                        setCollectPostsAdapter();

                        // Compares the total rows held so far with the page size the server
                        // reports. Example: with a page size of 20, holding 12 rows removes the
                        // footer and turns canLoadMore off, while holding 20 leaves loading
                        // enabled.
                        if(collectPostsResult.getResult().size() < result.getPageNumber()){
                            removeCollectPostsListFooterView();
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }
                    } else {
                        loadingHelper.showRetryView(getString(R.string.noCollectPosts));
                    }
                } else if (result.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(mContext);
                    loadingHelper.showRetryView(getString(R.string.reLogin_retry_tips));  
                } else {
                    loadingHelper.showRetryView(mContext, result.getErrorCode());
                }
            } else if(taskType == CollectPostsTaskType.GET_MORE) {
                // Error codes are checked before the success path: -1 shows the network tip in the
                // footer plus a toast, 1 asks to try again, and 6 logs out as on the first page.
                if (result.getErrorCode() == -1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    
                    NetErrorHelper.toastNetError(mContext);
                } else if (result.getErrorCode() == 1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                } else if (result.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(mContext);
                    
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.reLogin_retry_tips);
                    }
                } else {
                    // Unlike the first-page branch, the size check here uses only this page's
                    // rows. Example: with a page size of 20, a 7-row page removes the footer and
                    // stops further loads, while a 20-row page keeps loading enabled.
                    if (result.isHasReturnValidCode() && result.getResult() != null &&
                            result.getResult().size() > 0) {
                        collectPostsResult.getResult().addAll(result.getResult());
                        collectPostsResult.setDownOffset(result.getDownOffset());
                        
                        if(result.getResult().size() < result.getPageNumber()){
                            removeCollectPostsListFooterView();
                            canLoadMore = false;
                        } else {
                            canLoadMore = true;
                        }

                        setCollectPostsAdapter();
                    } else if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }
                
                // Cleared after every GET_MORE outcome, so the next idle stop at the foot can
                // start another load.
                if (mIsLoadingFootData) {
                    mIsLoadingFootData = false;
                }
            }
        }
    }

    public static Intent getStartIntent(Context context) {
        // A null context is rejected with IllegalArgumentException before the Intent is built.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }

        Intent intent = new Intent(context, CollectPostsActivity.class);

        return intent;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
