/*
 * Shows a paged list of strongest-team entries fetched through SimulatorDownloader, loaded once on
 * start, reloaded by pull-to-refresh and extended by scrolling to the end. Each trigger calls
 * loadData with a LoadType, which runs a GetProirtetyListTask; its result is routed by that type
 * to one of three handlers. The handlers update the shared mResult list, the footer and
 * canLoadMore. The adapter is built over mResult's list, so handlers change that list and then
 * call setAdapter, which notifies the adapter. A further page is requested only after the last
 * page came back full and no other GET_MORE is pending.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.simulator.bean.StrongestTeamModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

@ViewMapping(id = R.layout.strongestteam_main)
public class StrongestTeamActivity extends Activity implements View.OnClickListener {

    /**
     * True only while the last page loaded had at least PAGE_NUM items; with mIsScrollFoot and
     * mIsLoadingFootData it gates every GET_MORE request.
     */
    private boolean canLoadMore = false;
    private boolean mIsScrollFoot;
    /**
     * Cleared only at the end of onGetMorePostExecute.
     */
    private boolean mIsLoadingFootData = false;
    private TextView mFooterView;
    private LoadingHelper loadingHelper;

    @ViewMapping(id = R.id.top_title)
    private TextView top_title;

    @ViewMapping(id = R.id.top_return)
    private TextView top_return;

    @ViewMapping(id = R.id.strongListView)
    private RefreshListView strongListView;

    private StrongestTeamAdapter adapter;

    private ImageFetcherSizeOpen imageFetcher;

    /**
     * Holds every entry shown plus the offset from the last successful load; its list is the one
     * handed to the adapter, so it is cleared and refilled rather than replaced.
     */
    private com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> mResult = new com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>>(
            new ArrayList<StrongestTeamModel>());
    /**
     * Grows by one on each GET_MORE request and is reset when the list is reloaded.
     */
    private int page_index = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fills the @ViewMapping fields, so top_title, top_return and strongListView are null
        // before this call.
        ViewMappingUtil.mapView(this,this);
        top_title.setText("最强阵容");

        //图片加载器
        initImageFetcher();

        // The retry view repeats the first load with its full loading view.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LoadType.FIRST_GET);
            }
        }, "没有最强阵容哦~");
        loadingHelper.onCreateView(LayoutInflater.from(getApplicationContext()), strongListView);

        // 首次获取数据
        loadData(LoadType.FIRST_GET);

        //初始视图操作
        initViewActions();

        //设置Adapter
        setAdapter();

        // 返回监听
        top_return.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which sets it to true while the screen is not in front.
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this,"StrongestTeamActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this,"StrongestTeamActivity");
    }

    private void initViewActions() {
        strongListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态变化
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true); //快速滑动时停止加载图片，提高性能
                } else {
                    imageFetcher.setPauseWork(false);
                }
                // 滚动停止时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 是否满足可以加载更多的条件
                    if (mIsScrollFoot && canLoadMore && !mIsLoadingFootData) {
                        // The flag is set right after starting the request so that further idle
                        // events at the bottom start no second page request while this one is
                        // pending.
                        loadData(LoadType.GET_MORE);
                        mIsLoadingFootData = true;
                        if (mFooterView != null) {
                            mFooterView.setText(R.string.obtaining);
                        }
                    }
                }
            }

            //滚动时候
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first item 5 with 6 visible and 11 in total gives 5 + 6 = 11, so the
                // last row is on screen; with 12 in total it is not.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;// 滚动到底部
                } else {
                    mIsScrollFoot = false;// 不是滚动到底部
                }
            }
        });

        strongListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Reloads the first page with only the pull header as feedback; the full loading
                // view is not shown.
                loadData(LoadType.FRESH_FIRST_PAGE);
            }
        });
    }

    /**
     * 接着滚加载 添加footer
     */
    private void addListFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
            // Added at most once thanks to the null check; the false argument makes the footer not
            // selectable.
            strongListView.addFooterView(mFooterView, null, false);
        }
    }

    /**
     * 重新刷新的时候，重置状态
     */
    private void reInitialStatus() {
        // Cleared in place because this list is what the adapter was built on; adapter is set to
        // null so the next setAdapter call builds and attaches a new one.
        mResult.getResult().clear();
        mResult.setDownOffset("");
        page_index = 0;
        removeListFooterView();
        adapter = null;
    }

    /**
     * 在没有更多内容加载时，remove footer
     */
    private void removeListFooterView() {
        if (mFooterView != null) {
            strongListView.removeFooterView(mFooterView);
            // Nulling the field lets addListFooterView create and add a fresh footer later.
            mFooterView = null;
        }
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    enum LoadType {
        FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);

        /**
         * The switch in onPostExecute compares typeCode with these constants, so each must equal
         * the code its enum constant passes to the constructor, or that load's result is ignored.
         */
        static final int TYPE_FIRST_GET = 0; // 第一次进页面获取数据
        static final int TYPE_FRESH_FIRST_PAGE = 1; // 刷新获取第一页数据
        static final int TYPE_GET_MORE = 2; // 获取更多数据

        private int typeCode;

        private LoadType(int code) {
            this.typeCode = code;
        }
    }

    private void loadData(LoadType loadType) {
        new GetProirtetyListTask(this, loadType).execute();
    }

    private class GetProirtetyListTask extends
            PriorityAsyncTask<Void, Void, com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>>> {
        private static final int PAGE_NUM = 10;
        private LoadType loadType;

        public GetProirtetyListTask(Context mContext, LoadType loadType) {
            this.loadType = loadType;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the first load shows the full loading view; refresh uses the pull header and
            // paging uses the footer text.
            if (loadType == LoadType.FIRST_GET)
                loadingHelper.showLoadingView(false);
        }

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> doInBackground(Void... params) {
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(StrongestTeamActivity.this);
            String downOffset = "1";
            if (loadType == LoadType.GET_MORE) {
                // Example: a stored offset of "1" and page_index 0 give page_index 1 and offset
                // "2"; the next GET_MORE adds page_index 2 to whatever offset the previous page
                // stored.
                downOffset = String.valueOf(Integer.valueOf(mResult.getDownOffset()) + ++page_index);
            }
            return simulatorDownloader.getStrongestTeamList(downOffset, PAGE_NUM);
        }

        @Override
        protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> result) {
            super.onPostExecute(result);
            if (result != null) {
                // A null result reaches no handler, so for GET_MORE mIsLoadingFootData stays set.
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
                }
            }
        }

        private void onFirstGetPostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // 成功
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());

                    // After reInitialStatus mResult holds only this page, so its size is this
                    // page's size.
                    if (mResult.getResult().size() >= PAGE_NUM) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                    loadingHelper.showContentView();
                } else {
                    // A valid code with no rows shows the empty-content retry view instead of the
                    // list.
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                // 失败
                loadingHelper.showRetryView(StrongestTeamActivity.this, result.getErrorCode());
            }
        }

        private void onFreshFirstPagePostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> result) {
            // On a valid but empty reply the current list is kept; only error code -1 shows a
            // toast, and other errors are silent.
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // 成功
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
            } else if (result.getErrorCode() == -1) {
                NetErrorHelper.toastNetError(StrongestTeamActivity.this);
            }
            // Runs for every result handled here, successful or not, so the pull header always
            // finishes.
            strongListView.refreshComplete();
        }

        private void onGetMorePostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<StrongestTeamModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                // 成功
                if (result.getResult() != null) {
                    // Appends to the end of the list, so rows already shown keep their positions.
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                }

                // The footer stays only when this page was full; a short or null page ends paging.
                if (result.getResult() != null && result.getResult().size() >= PAGE_NUM) {
                    addListFooterView();
                    canLoadMore = true;
                } else {
                    removeListFooterView();
                    canLoadMore = false;
                }
                setAdapter();
            } else {
                // Error -1 also shows the network toast; every other code only changes the footer
                // text.
                if (result.getErrorCode() == -1) {
                    // The footer may already be removed, so it is null-checked here as it is in
                    // the last branch.
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorHelper.toastNetError(StrongestTeamActivity.this);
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
            // Cleared on both success and failure, so the next idle scroll at the bottom can
            // request again.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }
    }

    /**
     * Builds the adapter once over mResult's list; later calls only notify it, unless
     * reInitialStatus nulled it.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new StrongestTeamAdapter(this, imageFetcher, mResult.getResult());
            strongListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, StrongestTeamActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Only the top return view is registered with this listener.
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
        }
    }
}
