/*
 * Shows a paged list of best heroes with a loading/retry screen, pull-to-refresh and load-more on
 * scroll. Every fetch goes through GetBestHeroListTask with a LoadType: FIRST_GET fills the list
 * at start or on retry, FRESH_FIRST_PAGE reloads page one on pull, and GET_MORE asks for the next
 * page when the list rests at its bottom. All loads share mResult, whose list backs the adapter
 * and whose downOffset holds the last page number. After each load the footer and canLoadMore are
 * set from the page size, and this gates further GET_MORE requests.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.simulator.bean.BestHeroModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * The layout and the annotated view fields below are read only after ViewMappingUtil.mapView runs
 * in onCreate.
 */
@ViewMapping(id = R.layout.besthero_main)
public class BestHeroActivity extends Activity implements OnClickListener {

    @ViewMapping(id = R.id.top_title)
    private TextView top_title;

    @ViewMapping(id = R.id.bestheroListView)
    private RefreshListView bestheroListView;

    @ViewMapping(id = R.id.top_return)
    private TextView top_return;

    private LoadingHelper loadingHelper;

    /**
     * True only after a successful load returned a full page; the scroll listener needs it before
     * requesting another page.
     */
    private boolean canLoadMore = false;

    private ImageFetcherSizeOpen imageFetcher;
    private BestHeroAdapter adapter;
    /**
     * Chooses which post-execute handler runs and whether doInBackground asks for page one or the
     * page after downOffset.
     */
    enum LoadType {
        FIRST_GET(LoadType.TYPE_FIRST_GET), // 第一次获取数据且判断数据是否为空
        FRESH_FIRST_PAGE(LoadType.TYPE_FRESH_FIRST_PAGE), // 刷新，获取第一页数据
        GET_MORE(LoadType.TYPE_GET_MORE); // 获取更多数据

        static final int TYPE_FIRST_GET = 0x00000000;
        static final int TYPE_FRESH_FIRST_PAGE = 0x00000001;
        static final int TYPE_GET_MORE = 0x00000002;
        /**
         * Used in onPostExecute's switch, which needs constant case labels rather than enum
         * values.
         */
        private int typeCode;

        LoadType(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    private TextView mFooterView;
    /**
     * Set by onScroll when the last adapter row, footer included, is on screen.
     */
    private boolean mIsScrollFoot;
    /**
     * Blocks a second GET_MORE while one is running; set in the scroll listener and cleared at the
     * end of onGetMorePostExecute.
     */
    private boolean mIsLoadingFootData = false;
    /**
     * Shared by the adapter, whose data is this same list, so clearing or adding to it changes
     * what the list shows after notifyDataSetChanged.
     */
    private Result<ArrayList<BestHeroModel>> mResult = new Result<ArrayList<BestHeroModel>>(
            new ArrayList<BestHeroModel>());
    private ProgressDialog dialog = null;
    /**
     * Tells the first FIRST_GET, which uses the loading view, from later retries, which use a
     * loading dialog.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before top_title and bestheroListView are touched.
        ViewMappingUtil.mapView(this, this);
        top_title.setText("最强英雄");
        initImageFetcher();

        // Its retry view calls FIRST_GET again, so retries go through the dialog path once isFirst
        // is false.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LoadType.FIRST_GET);
            }
        },"没有英雄哦~");
        // Created before loadData because onPreExecute of the first task calls
        // loadingHelper.showLoadingView.
        loadingHelper.onCreateView(LayoutInflater.from(getApplicationContext()), bestheroListView);
        dialog = new ProgressDialog(BestHeroActivity.this);
        loadData(LoadType.FIRST_GET);
        initViewActions();
        setAdapter();
        top_return.setOnClickListener(this);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets image work resume when the activity comes back; onPause sets it so pending image
        // tasks stop early.
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, "BestHeroActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, "BestHeroActivity");
    }

    private void initViewActions() {
        bestheroListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes on any other state, so rows
                // flying past do not queue downloads.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // 快速滑动过程中暂停加载图片
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }

                // 底部获取更多
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && mIsScrollFoot && canLoadMore && !mIsLoadingFootData) {
                    loadData(LoadType.GET_MORE);
                    mIsLoadingFootData = true;
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtaining);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example firstVisibleItem 5 with 6 visible of 11 total gives 11, so the
                // bottom is reached; header and footer count in totalItemCount.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }

            }
        });
        bestheroListView.setRefreshPull(RefreshListHelp.getRefreshHeader(),
                new RefreshListView.OnPullRefreshListener() {
                    @Override
                    public void onPullRefresh() {
                        loadData(LoadType.FRESH_FIRST_PAGE);
                    }
                });
    }

    /**
     * 添加底部加载更多View
     */
    private void addListFooterView() {
        // Adds the footer once; when it already exists its current text is kept.
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0,
                    LayoutUtil.GetPixelByDIP(this, 20));
            // Passed as not selectable, so tapping the footer does nothing.
            bestheroListView.addFooterView(mFooterView, null, false);
        }
    }

    /**
     * 移除底部加载更多View
     */
    private void removeListFooterView() {
        if (mFooterView != null) {
            bestheroListView.removeFooterView(mFooterView);
            // Cleared so the next addListFooterView creates and adds a fresh footer.
            mFooterView = null;
        }
    }

    /**
     * 初始化listview显示之前的状态,重新请求数据时用
     */
    private void reInitialStatus() {
        // Empties the shared list and page offset before new page-one data is copied in.
        mResult.getResult().clear();
        mResult.setDownOffset("");
        removeListFooterView();
        // Dropping the adapter makes the next setAdapter build a new one and attach it to the list
        // again.
        adapter = null;
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    private void loadData(LoadType loadType) {
        new GetBestHeroListTask(this, loadType).execute();
    }

    /**
     * Builds the adapter over mResult's list the first time, or after reInitialStatus; otherwise
     * only refreshes the existing one.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new BestHeroAdapter(BestHeroActivity.this, imageFetcher, mResult.getResult());
            bestheroListView.setAdapter(adapter);
        } 
        adapter.notifyDataSetChanged();
    }
    public static Intent getStartIntent(Context ctx) {
        Intent intent = new Intent(ctx, BestHeroActivity.class);
        return intent;
    }

    private class GetBestHeroListTask
            extends PriorityAsyncTask<Void, Void, Result<ArrayList<BestHeroModel>>> {
        /**
         * Page size sent to the downloader and also the threshold: a page with at least this many
         * items means another page may follow.
         */
        private static final int PAGE_NUM = 10;
        private Dialog mDialog;
        private LoadType loadType;
        private Context mContext;

        public GetBestHeroListTask(Context context, LoadType loadType) {
            this.loadType = loadType;
            mContext = context;
            mDialog = DialogUtil.createSimpleLoadingDialog(mContext);
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only FIRST_GET shows a loading state: the full loading view on the first run, a
            // dialog on later retries; refresh and load-more have their own indicators.
            if (loadType == LoadType.FIRST_GET && isFirst) {
                loadingHelper.showLoadingView(false);
            } else if (loadType == LoadType.FIRST_GET && !isFirst) {
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }

            }
        }

        @Override
        protected Result<ArrayList<BestHeroModel>> doInBackground(Void... params) {
            SimulatorDownloader downloader = new SimulatorDownloader(BestHeroActivity.this);
            Result<ArrayList<BestHeroModel>> result = null;
            // 如果是获取更多,则需要计算出下一页的页码
            String downOffset = "1";
            if (loadType == LoadType.GET_MORE) {
                int num = Integer.valueOf(mResult.getDownOffset()) + 1;
                downOffset = String.valueOf(num);
            }
            result = downloader.getBestHeroList(downOffset, PAGE_NUM);
            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<BestHeroModel>> result) {
            super.onPostExecute(result);

            // A null result is ignored, leaving the loading, refresh or footer state as it was.
            if (result != null) {
                switch (loadType.typeCode) {
                    case LoadType.TYPE_FIRST_GET:
                        onFirstGetPostExecute(result);
                        break;
                    case LoadType.TYPE_FRESH_FIRST_PAGE:
                        onFreshFirstPagePostExecute(result);
                        break;
                    case LoadType.TYPE_GET_MORE:
                        onGetMorePostExecute(result);
                        break;
                    default:
                        // 暂不处理
                        break;
                }
            }
        }

        private void onFirstGetPostExecute(Result<ArrayList<BestHeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // Clearing first means a retry replaces the list instead of appending to it.
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    // After the clear the list holds only this page, so 10 items add the footer
                    // and enable more, while 7 remove it.
                    if (mResult.getResult().size() >= PAGE_NUM) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                    // The first success only flips isFirst; later successes close the dialog shown
                    // in onPreExecute.
                    if(isFirst) {
                        isFirst = false;
                    } else {
                        mDialog.dismiss();
                    }
                    
                    loadingHelper.showContentView();
                } else {
                    // A valid reply with no items shows the empty message given to LoadingHelper.
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                loadingHelper.showRetryView(BestHeroActivity.this, result.getErrorCode());
            }
        }

        /**
         * An empty valid reply leaves the current list untouched; only a non-empty page replaces
         * it.
         */
        private void onFreshFirstPagePostExecute(Result<ArrayList<BestHeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    if (result.getResult().size() >= PAGE_NUM) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                }
            } else {
                // -1: 无网络
                if (result.getErrorCode() == -1) {
                    NetErrorHelper.toastNetError(BestHeroActivity.this);
                }
            }
            // fresh or auto fresh
            bestheroListView.refreshComplete();
        }

        private void onGetMorePostExecute(Result<ArrayList<BestHeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                // Items are appended after the existing rows and the offset moves to the page just
                // returned.
                if (result.getResult() != null) {
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                }
                // A short or null page removes the footer and stops further GET_MORE requests.
                if (result.getResult() != null && result.getResult().size() >= PAGE_NUM) {
                    addListFooterView();
                    canLoadMore = true;
                } else {
                    removeListFooterView();
                    canLoadMore = false;
                }
                setAdapter();
            } else {
                // -1: 无网络
                if (result.getErrorCode() == -1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorHelper.toastNetError(BestHeroActivity.this);
                } else if (result.getErrorCode() == 1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                } else {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }
            }
            // Cleared on every outcome so the next idle scroll at the bottom can request again.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }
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
}
