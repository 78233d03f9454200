/*
 * Shows a paged shop list that supports pull-to-refresh and loads more items when the user scrolls
 * to the bottom. Each load runs a GetWelFareListTask, which fetches one page through
 * ShopDownloader in the background. Back on the UI thread, the task routes the result by LoadType
 * to one of three handlers. Those handlers update the shared mResult list and its next-page
 * offset, then refresh the adapter. The "load more" footer and canLoadMore are kept only while the
 * latest page came back full, and a first load runs on every resume.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.evdavan.dota.assistant.common.ui.RefreshListView.OnPullRefreshListener;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModelWraper;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

public class WelfareShopFragment extends BaseFragment implements OnClickListener {

	/**
	 * Set true when the scroll listener starts a GET_MORE load and cleared when that load
	 * finishes, so scrolling cannot start a second more-load while one is running.
	 */
	private boolean mIsLoadingFootData = false;
	
	@ViewMapping(id = R.id.listContainer)
	private LinearLayout listContainer;
	@ViewMapping(id = R.id.welfaresShopListView)
	private RefreshListView welfaresListView;

	private WelfareShopAdapter welfareListAdapter;
	private ImageFetcherSizeOpen imageFetcher;
	/**
	 * Updated on every scroll callback and read only when scrolling comes to rest.
	 */
	private boolean mIsScrollFoot;
	private TextView mFooterView;
	private LoadingHelper loadingHelper;
	
	/**
	 * True only after the latest page returned at least PAGE_NUM items; until then, reaching the
	 * bottom does not request more.
	 */
	private boolean canLoadMore = false;
	
	protected static final int REQUEST_WELFARE_DETAIL_CODE = 2;
	/**
	 * The adapter reads this same list instance, so the handlers clear and refill it in place
	 * rather than replacing it; it also carries the offset for the next page request.
	 */
	private Result<ArrayList<WelfareShopModel>> mResult = new Result<ArrayList<WelfareShopModel>>(new ArrayList<WelfareShopModel>());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.welfare_shop_list, null);
		// Fills the @ViewMapping fields, which must happen before the init calls below because
		// they use listContainer and welfaresListView.
		ViewMappingUtil.mapView(this, rootView);

		// The fetcher is needed before setAdapter, because the adapter is built with it.
		initImageFetcher();
		initLoadingHelper(savedInstanceState);
		initViewActions();
		setAdapter();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResumeFragment("WelfareShopFragment");
		
		// Reloads the first page on each resume, replacing whatever the list held.
		loadData(LoadType.FIRST_GET);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("WelfareShopFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_rightBtn:
			startMyWelfareActivity(getActivity().getApplicationContext());
			break;
		}
	}

	private void initImageFetcher() {
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}

	private void initLoadingHelper(Bundle savedInstanceState) {
		WelfareFragment welfareFragment = (WelfareFragment) ((MainTabActivity) getActivity())
				.findTabById(3);
		// The retry view re-runs a full first load.
		loadingHelper = new LoadingHelper(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LoadType.FIRST_GET);
			}
		}, "没有商品哦~");
		// Attaches the loading, empty and retry views to the list view.
		loadingHelper.onCreateView(LayoutInflater.from(getActivity()), welfaresListView);
	}

	private void initViewActions() {
		listContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		welfaresListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list is flinging and resumed in any other
				// scroll state.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					imageFetcher.setPauseWork(true);
				} else {
					imageFetcher.setPauseWork(false);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// A more-load starts only when scrolling stops with the last item visible and
					// the previous page was full; for example, ten items returned earlier sets
					// canLoadMore, so coming to rest at the bottom requests the next page.
					if (mIsScrollFoot && canLoadMore) {
						if (!mIsLoadingFootData) {
							loadData(LoadType.GET_MORE);
							mIsLoadingFootData = true;
							if (mFooterView != null) {
								mFooterView.setText(R.string.obtaining);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 4, visibleItemCount 6 and totalItemCount 10 gives
				// 4 + 6 = 10, so the list counts as at its foot.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mIsScrollFoot = true;
				} else {
					mIsScrollFoot = false;
				}
			}
		});
		
		welfaresListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new OnPullRefreshListener() {
			@Override
			public void onPullRefresh() {
				// A pull refresh asks for the first page again and leaves the current list on
				// screen until a non-empty result arrives.
				loadData(LoadType.FRESH_FIRST_PAGE);
			}
		});
	}
	
	private void addListFooterView(){
		// The null check keeps the list to one footer; the footer is added as not selectable.
		if(mFooterView == null){
			mFooterView = new TextView(getActivity());
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0, LayoutUtil.GetPixelByDIP(getActivity(), 20));
			welfaresListView.addFooterView(mFooterView, null, false);
		}
	}
	
	private void removeListFooterView(){
		if(mFooterView != null){
			welfaresListView.removeFooterView(mFooterView);
			// Cleared so that the next addListFooterView builds and adds a fresh footer.
			mFooterView = null;
		}
	}
	

	/**
	 * 启动我的中奖列表界面
	 */
	private void startMyWelfareActivity(Context context) {
		Intent intent = MyCdkeyListActivity.getStartIntent(getActivity());
		startActivity(intent);
	}

	private void setAdapter() {
		if (welfareListAdapter == null) {
			welfareListAdapter = new WelfareShopAdapter(getActivity(), imageFetcher,
					mResult.getResult(), DeviceUtil.getScreenWidthInPixel(getActivity()));
			welfaresListView.setAdapter(welfareListAdapter);
		}
		// Called on every path because the handlers change the shared list in place.
		welfareListAdapter.notifyDataSetChanged();
	}
	
	private void loadData(LoadType loadType) {
		// Each call starts a new task, so loads of different types can overlap.
		new GetWelFareListTask(getActivity(), loadType).execute();
	}
	
	private void reInitialStatus(){
		// Clears the shared list and offset and drops the adapter, so the next setAdapter builds a
		// new adapter and sets it on the list view.
		mResult.getResult().clear();
		mResult.setDownOffset("");
		removeListFooterView();
		welfareListAdapter = null;
	}
	
	enum LoadType {
		/**
		 * Each typeCode matches one of the int constants below, which lets onPostExecute switch on
		 * constant values.
		 */
		FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);
		
		static final int TYPE_FIRST_GET = 0;
		static final int TYPE_FRESH_FIRST_PAGE = 1;
		static final int TYPE_GET_MORE = 2;
		
		private int typeCode;
		private LoadType(int typeCode) {
			this.typeCode = typeCode;
		}
	}

	private class GetWelFareListTask extends PriorityAsyncTask<Void, Void, Result<WelfareShopModelWraper>> {

		private LoadType loadType;
		private Context mContext;
		/**
		 * The page size requested from the server, and also the threshold for offering more: a
		 * page this size or larger keeps the footer.
		 */
		private final static int PAGE_NUM = 10;
		
		public GetWelFareListTask(Context context, LoadType loadType) {
			this.loadType = loadType;
			this.mContext = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if(loadType == LoadType.FIRST_GET){
				loadingHelper.showLoadingView(false);
			}
		}

		@Override
		protected Result<WelfareShopModelWraper> doInBackground(Void... arg0) {
			ShopDownloader welfareDownloader = new ShopDownloader(mContext);
			
			String downOffset = "";
			// FIRST_GET and FRESH_FIRST_PAGE send an empty offset; only GET_MORE continues from
			// the saved offset.
			if(loadType == LoadType.GET_MORE){
				downOffset = mResult.getDownOffset();
			}
			
			Result<WelfareShopModelWraper> result = welfareDownloader.getShopList(downOffset, PAGE_NUM);
			
			return result;
		}

		@Override
		protected void onPostExecute(Result<WelfareShopModelWraper> result) {
			super.onPostExecute(result);
			
			switch(loadType.typeCode){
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
		
		/**
		 * On success the list is cleared even before the page is checked, so an empty page shows
		 * the empty-content retry view. A failure shows the retry view for the returned error
		 * code.
		 */
		private void onFirstGetPostExecute(Result<WelfareShopModelWraper> result){
			if (result.isHasReturnValidCode()) {
				mResult.getResult().clear();
				List<WelfareShopModel> welfareList = result.getResult().getWelfareShopModel();
				if (welfareList != null && welfareList.size() > 0) {
					mResult.getResult().addAll(welfareList);
					mResult.setDownOffset(result.getDownOffset());
					// The list was just cleared, so this compares the size of this page alone: 10
					// items keep the footer, while 7 remove it.
					if( mResult.getResult().size() >= PAGE_NUM){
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
		
		/**
		 * An empty but valid page leaves the current list untouched. A failure toasts only for
		 * error code -1. refreshComplete runs on every path so the pull header always closes.
		 */
		private void onFreshFirstPagePostExecute(Result<WelfareShopModelWraper> result){
			if (result.isHasReturnValidCode()) {
				List<WelfareShopModel> shopList = result.getResult().getWelfareShopModel();
				if (shopList != null && shopList.size() > 0) {
					// Runs before the new items are added, so the fresh page replaces the old list
					// instead of being appended to it.
					reInitialStatus();
					mResult.getResult().addAll(shopList);
					mResult.setDownOffset(result.getDownOffset());
					if( shopList.size() >= PAGE_NUM){
						addListFooterView();
						canLoadMore = true;
					} else {
						removeListFooterView();
						canLoadMore = false;
					}
					setAdapter();
				}
            } else {
            	if(result.getErrorCode() == -1){
            		NetErrorHelper.toastNetError(mContext);
            	}
            }
			welfaresListView.refreshComplete();
		}
		
		/**
		 * Appends the page and keeps the footer only while the page was full. On failure,
		 * canLoadMore and the footer stay in place with an error message, so the next time
		 * scrolling comes to rest at the bottom, the load is tried again.
		 */
		private void onGetMorePostExecute(Result<WelfareShopModelWraper> result){
			if (result.isHasReturnValidCode()) {
				List<WelfareShopModel> welfareList = result.getResult().getWelfareShopModel();
				if (welfareList != null) {
					mResult.getResult().addAll(welfareList);
					mResult.setDownOffset(result.getDownOffset());
				}
				if (welfareList != null && welfareList.size() >= PAGE_NUM) {
					addListFooterView();
					canLoadMore = true;
				} else {
					removeListFooterView();
					canLoadMore = false;
				}
				setAdapter();
			} else {
				if (result.getErrorCode() == -1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_checknetwork);
					}
					NetErrorHelper.toastNetError(mContext);
				} else if (result.getErrorCode() == 1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				} else {
					if(mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				}
			}
			// Cleared whatever the outcome, so a later stop at the bottom can start another load.
			if (mIsLoadingFootData) {
				mIsLoadingFootData = false;
			}
		}
	}
}
