/*
 * Shows a paged, pull-to-refresh list of articles for the category passed in the launching intent.
 * onCreate maps the views, reads the category, sets up the loading helper, configures the list,
 * and then starts the first fetch. AcricleListTask fetches pages of ten in the background in three
 * modes: first load, pull-to-refresh for the newest items, and scroll-to-bottom for older items
 * using the stored down offset. Each result is merged into mResult, whose list backs the adapter.
 * A footer view together with canLoadMore and mIsLoadingFootData controls whether more pages are
 * requested. Tapping a row opens the article detail screen.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.net.ArticleDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(id = R.layout.activity_article)
public class ArticleListActivity extends Activity implements View.OnClickListener {
	public static final String ARTICLE_CATEGORY_MODEL = "acticleCategoryModel";

	@ViewMapping(id = R.id.informationListView)
	private RefreshListView informationListView;
	private TextView mFooterView;
	/**
	 * Set in onScroll when the last row is visible, and read in onScrollStateChanged once
	 * scrolling stops.
	 */
	private boolean mIsScrollFoot;
	/**
	 * This list is only cleared or appended in place and is never replaced. The adapter is built
	 * from it, so notifyDataSetChanged is enough to show changes.
	 */
	private Result<List<ArticleModel>> mResult = new Result<List<ArticleModel>>(
			new ArrayList<ArticleModel>());
	private ArticleFragmentInnerListAdapter mInformationAdapter;
	/**
	 * Prevents duplicate older-page requests. It is set when one starts and cleared in
	 * onPostGetOlderExecute, which runs only when the task returns a non-null result.
	 */
	private boolean mIsLoadingFootData = false;
	/**
	 * True when the last fetched page suggested that more data exists on the server.
	 */
	private boolean canLoadMore = false;

	/**
	 * Static article-ID lists shared by every instance. On a tap, they override the article's
	 * favorite flag before the detail screen opens.
	 */
	private static List<String> collectArticleList = new ArrayList<String>();
	private static List<String> cancleCollectArticleList = new ArrayList<String>();

	ImageFetcherSizeOpen mImageFetcher = ImageWorkerManager.getImageFetcher();

	private LoadingHelper loadingHelper;
	
	ActicleCategoryModel currentActicleCategoryModel;
	
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	@ViewMapping(id=R.id.top_title)
	private TextView mTopTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView must run first because every later step uses the mapped fields. initLodingView
		// must come before initViewsOrActions, because the first load's onPreExecute calls
		// loadingHelper.
		ViewMappingUtil.mapView(this, this);
		initIntentData();
		initLodingView();
		initViewsOrActions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		UmengUtil.onResumeFragmentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		UmengUtil.onPauseFragmentActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initIntentData() {
		// May be null; loadData then starts no task.
		currentActicleCategoryModel=(ActicleCategoryModel) getIntent().getSerializableExtra(ARTICLE_CATEGORY_MODEL);
	}

	private void initViewsOrActions() {
		mTopReturnBtn.setOnClickListener(this);
		mTopTitleTextView.setText(currentActicleCategoryModel.getName());
		mImageFetcher.setExitTasksEarly(false);
		initListView();
		setAdapter();
		loadData(InformationTaskType.TYPE_FIRST_GET);
	}

	enum InformationTaskType {
		TYPE_GET_NEWEST, TYPE_GET_OLDER, TYPE_FIRST_GET;
	}
	
	private void loadData(InformationTaskType type) {
		if(currentActicleCategoryModel!=null){
			new AcricleListTask(type, getApplicationContext()).execute();
		}
	}
	
	private void initListView() {
		informationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused only while the list flings and resumes in every other
				// scroll state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
				// More data is requested only when the list has settled at the bottom, another
				// page may exist, and no older-page load is running.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mIsScrollFoot) {
						if (canLoadMore) {
							if (!mIsLoadingFootData) {
								loadData(InformationTaskType.TYPE_GET_OLDER);
								mIsLoadingFootData = true;
								if(mFooterView!=null){
									mFooterView.setText(R.string.obtaining);
								}
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible row 5 plus 6 visible rows equals a total of 11, so
				// the last row is on screen. The total includes header and footer rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mIsScrollFoot = true;
				} else {
					mIsScrollFoot = false;
				}
			}
		});

		informationListView.setRefreshPull(RefreshListHelp.getRefreshHeader(),
				new RefreshListView.OnPullRefreshListener() {

					@Override
					public void onPullRefresh() {
						loadNewestData();
					}
				});

		informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one skips the leading header row, so position 1 maps to the first
				// article. The same index is passed on to the detail screen.
				ArticleModel articleModel=mResult.getResult().get(position - 1);
				
				// The collect list is checked first, so an ID that appears in both static lists
				// ends up marked as a favorite.
				if(collectArticleList.contains(articleModel.getArticleId())){
					articleModel.setIsFavo(1);
				}else if(cancleCollectArticleList.contains(articleModel.getArticleId())){
					articleModel.setIsFavo(0);
				}
				String urlString=articleModel.getUrl();
				// Only a non-empty URL opens the detail screen; otherwise the user gets a
				// data-error toast.
				if(urlString!=null && !"".equals(urlString)){
					articleModel.setCurrentActicleCategoryModel(currentActicleCategoryModel);
					startActivity(ArticleDetailActivity.getIntent(getApplicationContext(),
							articleModel, position - 1, "ArticleFragmentInnerList"));
				}else{
					Toast.makeText(ArticleListActivity.this, R.string.dataError, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void loadNewestData() {
		loadData(InformationTaskType.TYPE_GET_NEWEST);
	}
	
	/**
	 * A new adapter is built only when none exists, either at startup or after reInitalState
	 * cleared it. Otherwise the existing adapter is only told that its data changed.
	 */
	private void setAdapter() {
		if (mInformationAdapter == null) {
			mInformationAdapter = new ArticleFragmentInnerListAdapter(getApplicationContext(),
					mResult.getResult(), mImageFetcher,
					DeviceUtil.getScreenWidthInPixel(this));
			informationListView.setAdapter(mInformationAdapter);
		}
		mInformationAdapter.notifyDataSetChanged();
	}

	private class AcricleListTask extends
			PriorityAsyncTask<Void, Void, Result<ArrayList<ArticleModel>>> {
		/**
		 * Page size. A page this full is treated as a sign that more data may follow.
		 */
		private static final int PER_PAGE_COUNT = 10;
		private final InformationTaskType currentType;
		private Context mContext;

		public AcricleListTask(InformationTaskType type, Context context) {
			this.currentType = type;
			this.mContext = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Only the first load shows the full-screen loading view. The other two modes rely on
			// the pull header or the footer text.
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				loadingHelper.showLoadingView(false);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {

			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {

			}
		}

		@Override
		protected Result<ArrayList<ArticleModel>> doInBackground(Void... arg0) {
			ArticleDownloader downloader = new ArticleDownloader(mContext);
			Result<ArrayList<ArticleModel>> result = null;
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				// First load and refresh send the same request with no offset. Only the older mode
				// passes the down offset stored from the previous result.
				result = downloader.getArticleList(currentActicleCategoryModel.getName(), null, PER_PAGE_COUNT, "");
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
				String downOffset = mResult.getDownOffset();
				result = downloader.getArticleList(currentActicleCategoryModel.getName(), downOffset,
						PER_PAGE_COUNT, "");
			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
				result = downloader.getArticleList(currentActicleCategoryModel.getName(), null,
						PER_PAGE_COUNT, "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<ArticleModel>> result) {
			super.onPostExecute(result);
			// A null result leaves the UI untouched.
			if (result != null) {
				if (currentType == InformationTaskType.TYPE_FIRST_GET) {
					onPostFirstGetExecute(result);
				} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
					onPostGetOlderExecute(result);
				} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
					onPostGetNewestExecute(result);
				}
			}
		}

		private void onPostGetNewestExecute(
				Result<ArrayList<ArticleModel>> result) {
			// Only a valid, non-empty refresh replaces the list. reInitalState clears the data,
			// the offset and the footer, and drops the adapter, so setAdapter builds a fresh one.
			if (result.isHasReturnValidCode() && result.getResult() != null
					&& result.getResult().size() > 0) {
				reInitalState();
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				// For example, a refresh that returns exactly 10 items gets a footer and allows
				// more loads, while 7 items means the list is complete.
				if (mResult.getResult().size() == PER_PAGE_COUNT) {
					addListFooterView();
					canLoadMore = true;
				} else {
					canLoadMore = false;
				}
				setAdapter();
			} else {

				// -1: network error
				if (result.getErrorCode() == -1) {
					NetErrorHelper.toastNetError(mContext);
				}
			}
			// The refresh header is reset whether the refresh succeeded or failed.
			informationListView.refreshComplete();
		}

		private void onPostGetOlderExecute(
				Result<ArrayList<ArticleModel>> result) {
			// Error code -1 means a network failure and 1 means a failure worth retrying. Each
			// case leaves existing rows in place and only updates the footer text.
			if (result.getErrorCode() == -1) {
				// A refresh may have removed the footer while this load ran, so each branch checks it.
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_checknetwork);
				NetErrorHelper.toastNetError(mContext);
			} else if (result.getErrorCode() == 1) {
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_tryagain);
			} else if (result.isHasReturnValidCode()
					&& result.getResult() != null) {
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				// For example, 4 items from a 10-item request means this was the last page, so the
				// footer is removed and no further loads are allowed.
				if (result.getResult().size() < PER_PAGE_COUNT) {
					removeListFooterView();
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				setAdapter();
			} else {
				if(mFooterView!=null){
					mFooterView.setText(R.string.obtain_fail_tryagain);
				}
			}
			// Clearing the flag lets the next settle at the bottom request again, including a
			// retry after a failure.
			if (mIsLoadingFootData) {
				mIsLoadingFootData = false;
			}
		}

		private void onPostFirstGetExecute(
				Result<ArrayList<ArticleModel>> result) {
			// A valid, non-empty result shows the content. A valid but empty result shows the
			// empty-content retry view. An invalid result shows a retry view chosen by its error
			// code.
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					loadingHelper.showContentView();
					mResult.getResult().addAll(result.getResult());
					mResult.setDownOffset(result.getDownOffset());
					if (mResult.getResult().size() >= PER_PAGE_COUNT) {
						addListFooterView();
						canLoadMore = true;
					} else {
						canLoadMore = false;
					}
					setAdapter();
				} else {
					setAdapter();
					loadingHelper.showRetryViewForContentEmpty();
				}
			} else {
				loadingHelper.showRetryView(mContext, result.getErrorCode());
			}
		}
	}

	/**
	 * Resets the list to an empty state before refreshed data is added.
	 */
	private void reInitalState() {
		mResult.getResult().clear();
		mResult.setDownOffset("");
		removeListFooterView();
		mInformationAdapter = null;
	}

	private void removeListFooterView() {
		if (mFooterView != null) {
			informationListView.removeFooterView(mFooterView);
			// Cleared so that addListFooterView can create a new footer later.
			mFooterView = null;
		}
	}

	private void addListFooterView() {
		if (mFooterView == null) {
			mFooterView = new TextView(this);
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0,
					LayoutUtil.GetPixelByDIP(this, 20));
			// Added as not selectable, so taps on the footer do not reach the item click listener
			// and its position arithmetic.
			informationListView.addFooterView(mFooterView, null, false);
		}
	}

	private void initLodingView() {
		// The retry click does nothing here.
		loadingHelper = new LoadingHelper(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, "没有文章哦~");
		loadingHelper.onCreateView(LayoutInflater.from(getApplicationContext()), informationListView);
	}
	
	/**
	 * Stores the category in the extras under the same key that initIntentData reads back.
	 */
	public static Intent getLauchIntent(Context context,ActicleCategoryModel acticleCategoryModel) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		Bundle args = new Bundle();
		args.putSerializable(ARTICLE_CATEGORY_MODEL, acticleCategoryModel);
		intent.putExtras(args);
		return intent;
	}
	@Override
	public void onClick(View v) {
		// Only the top return button is handled, and it closes the screen.
		switch(v.getId()){
		case R.id.top_return:
			finish();
			break;
		}
	}
}
