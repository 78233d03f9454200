/*
 * Shows cdkey welfare entries in a pull-to-refresh list and loads them in three ways: a full load
 * behind a loading view, a pull refresh of the first page, and appending the next page once
 * scrolling stops at the list's end. Every load runs GetCdkeyListTask, which fetches a page of
 * entries in the background, starting at the offset kept in mResult. On the UI thread it then
 * merges the page into mResult's list, branching on the LoadType. The adapter is given mResult's
 * list, so each merge ends with setAdapter to redraw. The footer and canLoadMore are switched on
 * only after a page of ten or more entries, and mIsLoadingFootData stops a second next-page load
 * from starting.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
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
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

public class WelfareCdkeyFragment extends BaseFragment implements View.OnClickListener {
    protected static final int REQUEST_WELFARE_DETAIL_CODE = 2;
    @ViewMapping(id = R.id.welfaresCdkeyListView)
    private RefreshListView welfaresListView;
    @ViewMapping(id = R.id.listContainer)
    private LinearLayout listContainer;

    private WelfareCdkeyAdapter welfareListAdapter;

    private ImageFetcherSizeOpen imageFetcher;
    /**
     * True while the last list item is on screen; onScroll keeps it updated.
     */
    private boolean mIsScrollFoot;
    /**
     * Set when a next-page load starts and cleared when it ends, so repeated idle events at the
     * list's end start only one load.
     */
    private boolean mIsLoadingFootData = false;
    private TextView mFooterView;
    private LoadingHelper loadingHelper;
    /**
     * True only after the latest full or next-page load returned at least ten entries.
     */
    private boolean canLoadMore = false;

    /**
     * Holds every entry loaded so far and the offset for the next page; the field is never
     * reassigned, only cleared and refilled.
     */
    private Result<ArrayList<WelfareCdkeyDetail>> mResult = new Result<ArrayList<WelfareCdkeyDetail>>(
            new ArrayList<WelfareCdkeyDetail>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welfare_cdkey_list, null);
        // Views must be mapped first because the loading helper and the scroll setup use
        // welfaresListView, and imageFetcher must exist before setAdapter passes it to the
        // adapter.
        ViewMappingUtil.mapView(this, rootView);
        initImageFetcher();
        initLoadingHelper();
        initViewActions();
        setAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("WelfareCdkeyFragment");
        // A full load runs on every resume, so returning to this screen clears the list and
        // refetches it from the first page.
        loadData(LoadType.FIRST_GET);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("WelfareCdkeyFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rightBtn:
                startMyWelfareActivity(getActivity().getApplicationContext());
                break;
            default:
                break;
        }
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    @SuppressWarnings("unused")
    private void initLoadingHelper() {
        WelfareFragment fragment = (WelfareFragment) ((MainTabActivity) getActivity()).findTabById(3);
        // Tapping retry reruns the full load.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LoadType.FIRST_GET);
            }
        }, "\u6ca1\u6709\u793c\u5305\u54e6~");
        // Attached to welfaresListView, so it has to run after view mapping.
        loadingHelper.onCreateView(LayoutInflater.from(getActivity()), welfaresListView);
    }

    private void initViewActions() {
        listContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        welfaresListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling and resumes in every other scroll state, so
                // pictures are not fetched for rows that only fly past.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
                // A next page is fetched only when scrolling has stopped at the list's end, more
                // pages are expected and no next-page load is running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (mIsScrollFoot)
                        && canLoadMore && !mIsLoadingFootData) {
                    loadData(LoadType.GET_MORE);
                    // Cleared again in onGetMorePostExecute, whatever the outcome.
                    mIsLoadingFootData = true;
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtaining);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 4 with 6 visible out of 10 total gives 4 + 6 = 10, so
                // the end is on screen.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });

        // A pull reloads the first page without the full loading view.
        welfaresListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {

            @Override
            public void onPullRefresh() {
                loadData(LoadType.FRESH_FIRST_PAGE);
            }
        });
    }

    /**
     * Adds the footer at most once; passing false as the last argument makes it unselectable.
     */
    private void addListFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(getActivity());
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0, LayoutUtil.GetPixelByDIP(getActivity(), 20));
            welfaresListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeListFooterView() {
        if (mFooterView != null) {
            welfaresListView.removeFooterView(mFooterView);
            // Nulled so that the next addListFooterView builds a new footer, and so that the
            // failure handlers skip their text updates.
            mFooterView = null;
        }
    }

    private void startMyWelfareActivity(Context context) {
        Intent intent = MyCdkeyListActivity.getStartIntent(getActivity());
        startActivity(intent);
    }

    private void setAdapter() {
        if (welfareListAdapter == null) {
            // Created only once, or again after reInitialStatus; it is handed mResult's list,
            // which later loads refill.
            welfareListAdapter = new WelfareCdkeyAdapter(getActivity(), imageFetcher, mResult.getResult(),
                    DeviceUtil.getScreenWidthInPixel(getActivity()));
            welfaresListView.setAdapter(welfareListAdapter);
        }
        welfareListAdapter.notifyDataSetChanged();
    }

    private void loadData(LoadType loadType) {
        // Each call starts a separate background task.
        new GetCdkeyListTask(getActivity(), loadType).execute();
    }

    /**
     * Run before a refresh refills the list: it clears the entries and the offset, drops the
     * footer, and discards the adapter so that setAdapter builds and attaches a new one.
     */
    private void reInitialStatus() {
        mResult.getResult().clear();
        mResult.setDownOffset("");
        removeListFooterView();
        welfareListAdapter = null;
    }

    private class GetCdkeyListTask extends
            PriorityAsyncTask<Void, Void, Result<ArrayList<WelfareCdkeyDetail>>> {
        /**
         * Requested page size; the >= 10 checks in the post handlers compare against this same
         * count.
         */
        private static final int PAGE_NUM = 10;
        private LoadType loadType;
        private Context mContext;

        public GetCdkeyListTask(Context mContext, LoadType loadType) {
            this.loadType = loadType;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the full load shows the loading view; a refresh uses the pull header and a
            // next-page load uses the footer text.
            if (loadType == LoadType.FIRST_GET) {
                loadingHelper.showLoadingView(false);
            }
        }

        @Override
        protected Result<ArrayList<WelfareCdkeyDetail>> doInBackground(
                Void... params) {
            ShopDownloader shopDownloader = new ShopDownloader(mContext);
            // First-page loads start from an empty offset; only GET_MORE continues from the stored
            // one.
            String downOffset = "";
            if (loadType == LoadType.GET_MORE) {
                downOffset = mResult.getDownOffset();
            }
            return shopDownloader.getCdkeyList(downOffset, PAGE_NUM);
        }

        @Override
        protected void onPostExecute(
                Result<ArrayList<WelfareCdkeyDetail>> result) {
            super.onPostExecute(result);
            // Dispatches on the int code because switch case labels must be constants.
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
                    break;
            }
        }

        private void onFirstGetPostExecute(
                Result<ArrayList<WelfareCdkeyDetail>> result) {
            // A valid response with entries shows the content, a valid response with no entries
            // shows the empty retry view, and any other response shows the retry view for its
            // error code.
            if (result.isHasReturnValidCode()) {
                mResult.getResult().clear();
                if ((result.getResult() != null) && (result.getResult().size() > 0)) {
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    // A full page suggests more entries exist: 10 entries add the footer and
                    // enable paging, while 7 mean this was the last page.
                    if (mResult.getResult().size() >= 10) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                    loadingHelper.showContentView();
                } else {
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                loadingHelper.showRetryView(mContext, result.getErrorCode());
            }
        }

        private void onFreshFirstPagePostExecute(
                Result<ArrayList<WelfareCdkeyDetail>> result) {
            if (result.isHasReturnValidCode()) {
                // A valid refresh with no entries leaves the current list as it is.
                if ((result.getResult() != null) && (result.getResult().size() > 0)) {
                    // Must come before addAll, so that the old entries are dropped and setAdapter
                    // rebuilds the adapter over the new first page.
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    if (result.getResult().size() >= 10) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                }
            } else {
                // Only error code -1 shows the network toast; other refresh failures show nothing.
                if (result.getErrorCode() == -1) {
                    NetErrorHelper.toastNetError(mContext);
                }
            }
            // Runs for every outcome so that the pull header always closes.
            welfaresListView.refreshComplete();
        }

        private void onGetMorePostExecute(
                Result<ArrayList<WelfareCdkeyDetail>> result) {
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null) {
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                }
                // A null or short page ends paging: 4 entries remove the footer and clear
                // canLoadMore, while 10 keep both.
                if ((result.getResult() != null) && (result.getResult().size() >= 10)) {
                    addListFooterView();
                    canLoadMore = true;
                } else {
                    removeListFooterView();
                    canLoadMore = false;
                }
                setAdapter();
            } else {
                // On failure canLoadMore stays unchanged, so stopping at the end again retries the
                // load; -1 shows the check-network text and a toast, and every other code shows
                // the try-again text.
                if (result.getErrorCode() == -1) {
                    // The footer may already be gone if a refresh or reload ended paging meanwhile.
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorHelper.toastNetError(mContext);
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
            // Cleared on every outcome, so the next idle scroll at the end can start another load.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }

    }

    /**
     * Each kind of load carries an int code for the switch in onPostExecute.
     */
    static enum LoadType {
        FIRST_GET(LoadType.TYPE_FIRST_GET), FRESH_FIRST_PAGE(LoadType.TYPE_FRESH_FIRST_PAGE), GET_MORE(
                LoadType.TYPE_GET_MORE);

        private int typeCode;

        LoadType(int typeCode) {
            this.typeCode = typeCode;
        }

        /**
         * Compile-time constants, so they can serve as case labels; the enum constants above refer
         * to them with the LoadType prefix, which Java allows before they are declared.
         */
        static final int TYPE_FIRST_GET = 0;
        static final int TYPE_FRESH_FIRST_PAGE = 1;
        static final int TYPE_GET_MORE = 2;
    }
}
