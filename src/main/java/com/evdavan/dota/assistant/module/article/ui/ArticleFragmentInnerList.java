/*
 * Shows a paged list of articles for the category passed in the fragment arguments.
 * onActivityCreated starts the first load. Each AcricleListTask downloads a page in the background
 * and hands the result to the onPost handler for its type. That handler merges the page into
 * mResult's list, which the adapter holds by reference, so setAdapter only has to notify it.
 * Scrolling to the bottom and stopping loads the older page after mResult's downOffset, while
 * pull-to-refresh reloads the first page and replaces the list. Static id lists record favourite
 * changes made elsewhere and apply them to a model when its row is clicked.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.net.ArticleDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragmentInnerList extends BaseFragment {
	
	public final static String CLASS_NAME = "ArticleFragmentInnerList";
	/**
	 * Article ids favourited through collectArticle; being static, it is shared by every instance
	 * of this fragment and outlives it, and onItemClick reads it to correct the isFavo of an
	 * already loaded model.
	 */
	private static List<String> collectArticleList = new ArrayList<>();
	/**
	 * Counterpart of collectArticleList, filled by cancelCollectArticle; onItemClick checks it
	 * only when the id is not in collectArticleList.
	 */
	private static List<String> cancleCollectArticleList = new ArrayList<>();
	private static int listPosition = -2;
	private static boolean isCollected = false;
	private static boolean isCancelCollected = false;
	/**
	 * 当前的ActicleCategoryModel
	 */
	public static final String ARTICLE_CATEGORY_MODEL = "acticleCategoryModel";
	/**
	 * 文章的分类 
	 */
	ActicleCategoryModel currentActicleCategoryModel;
	
	/**
	 * 网络返回的数据
	 */
	private Result<List<ArticleModel>> mResult = new Result<List<ArticleModel>>(
			new ArrayList<ArticleModel>());
	/**
	 * 是否是滚动到底部
	 */
	private boolean mIsScrollFoot;
	/**
	 * 是否正在加载底部数据
	 */
	private boolean mIsLoadingFootData = false;
	/**
	 * mFooterView 用来显示加载更多和网络中断时的"重试"提示
	 */
	private TextView mFooterView;
	
	private LoadingHelper loadingHelper;
	@ViewMapping(id = R.id.informationListView)
	private RefreshListView informationListView;

	/**
	 * Built lazily by setAdapter; set to null by onCreateView and reInitalState so the next
	 * setAdapter creates a fresh one and attaches it to the list.
	 */
	private ArticleFragmentInnerListAdapter mInformationAdapter;
	/**
	 * True only after a full page (PER_PAGE_COUNT items) arrived, false after a short page;
	 * together with mIsLoadingFootData it gates the older-page load in the scroll listener.
	 */
	private boolean canLoadMore = false;

	/**
	 * The category travels in the arguments bundle; initIntentData reads it back in onCreate, and
	 * loadData starts nothing while it is null.
	 */
	public static ArticleFragmentInnerList create(
			ActicleCategoryModel acticleCategoryModel) {
		ArticleFragmentInnerList articleFragmentInnerList = new ArticleFragmentInnerList();
		Bundle args = new Bundle();
		args.putSerializable(ARTICLE_CATEGORY_MODEL, acticleCategoryModel);
		articleFragmentInnerList.setArguments(args);
		return articleFragmentInnerList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntentData();
	}

	private void initIntentData() {
		currentActicleCategoryModel = (ActicleCategoryModel) getArguments()
				.getSerializable(ARTICLE_CATEGORY_MODEL);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_article_inner_list,
				container, false);
		// Binds the @ViewMapping fields such as informationListView from rootView, so it must run
		// before initLodingView and initListView, which use that list.
		ViewMappingUtil.mapView(this, rootView);
		// The fragment and mResult can outlive their view, so the rows, offset, adapter and footer
		// reference are reset here; otherwise the new list would start with the old rows and a
		// footer belonging to the old view.
		mResult.getResult().clear();
		mResult.setDownOffset("");
		mInformationAdapter = null;
		mFooterView = null;
		mIsLoadingFootData = false;
		initLodingView();
		initListView();
		setAdapter();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts only after onCreateView, because the task's onPreExecute uses
		// loadingHelper created there.
		loadData(InformationTaskType.TYPE_FIRST_GET);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResumeFragment(CLASS_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment(CLASS_NAME);
	}

	private void loadData(InformationTaskType type) {
		if (currentActicleCategoryModel != null) {
			// The application context is given to the task and the downloader, so the background
			// work does not keep the activity itself.
			new AcricleListTask(type, getActivity().getApplicationContext())
					.execute();
		}

	}

	private void initLodingView() {
		// The retry action of the loading view repeats the first-page load, whose onPreExecute
		// shows the loading view again.
		loadingHelper = new LoadingHelper(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(InformationTaskType.TYPE_FIRST_GET);
			}
		},"没有文章哦~");
		loadingHelper.onCreateView(
				LayoutInflater.from(getActivity().getApplicationContext()),
				informationListView);
	}

	private void setAdapter() {
		// The adapter keeps mResult's list itself, so later additions to that list only need the
		// notify below.
		if (mInformationAdapter == null) {
			mInformationAdapter = new ArticleFragmentInnerListAdapter(
					getActivity().getApplicationContext(),
					mResult.getResult(), mImageFetcher,
					DeviceUtil.getScreenWidthInPixel(getActivity()));
			informationListView.setAdapter(mInformationAdapter);

		}
		mInformationAdapter.notifyDataSetChanged();

	}

	private void initListView() {
		informationListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}

				// 当scrollState==0时,滑动停止
				if (scrollState == this.SCROLL_STATE_IDLE) {
					if (mIsScrollFoot) {
						// 加载更多
						if (canLoadMore && !mIsLoadingFootData) {
							loadData(InformationTaskType.TYPE_GET_OLDER);
							mIsLoadingFootData = true;
							if (mFooterView != null)
								mFooterView
										.setText(R.string.obtaining);
						}

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 8 plus 5 visible rows equals 13 rows in total, so the
				// last row is on screen and the next idle state may load more.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {// 到达底部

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
		//带图的文章 或者不带图的文章
		informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is reduced by one before indexing the data, so list row 1
				// opens article 0; the same shifted index is passed to ArticleDetailActivity.
				final ArticleModel articleModel = mResult.getResult().get(
						position - 1);
				// collectArticleList is checked first, so an id present in both lists is shown as
				// favourited.
				if (collectArticleList.contains(articleModel.getArticleId())) {
					articleModel.setIsFavo(1);
				} else if (cancleCollectArticleList.contains(articleModel.getArticleId())) {
					articleModel.setIsFavo(0);
				}
				String urlString = articleModel.getUrl();
				// An article without a url opens nothing and shows a data error toast.
				if (urlString != null && !"".equals(urlString) ) {
					articleModel.setCurrentActicleCategoryModel(currentActicleCategoryModel);
					getActivity().startActivity(ArticleDetailActivity.getIntent(
							getActivity().getApplicationContext(),
							articleModel, position-1, CLASS_NAME));
				} else {
					Toast.makeText(getActivity(), R.string.dataError, Toast.LENGTH_LONG)
							.show();

				}
			}

		});

	}
	/**
	 * 在收藏时调用，这个方法会修改数据源 并会在下一次加载界面时显示相应的收藏状态
	 */
	public static void collectArticle(String article_id) {
		// Adds the id to the favourited list and removes one occurrence from the cancelled list;
		// it affects only models clicked later, through onItemClick.
		collectArticleList.add(article_id);
		if (cancleCollectArticleList.contains(article_id)) {
			cancleCollectArticleList.remove(article_id);
		}
	}
	/**
	 * 在取消收藏时调用，这个方法会修改数据源 并会在下一次加载界面时显示相应的收藏状态
	 */
	public static void cancelCollectArticle(String article_id) {
		// Mirror of collectArticle: adds the id to the cancelled list and removes one occurrence
		// from the favourited list.
		cancleCollectArticleList.add(article_id);
		if (collectArticleList.contains(article_id)) {
			collectArticleList.remove(article_id);
		}
	}

	/** 刷新前重新初始化参数 */
	private void reInitalState() {
		// Called only after a refresh returned a non-empty page, so a failed or empty refresh
		// keeps the old rows on screen.
		mResult.getResult().clear();
		mResult.setDownOffset("");
		removeListFooterView();
		mInformationAdapter = null;
	}

	private void loadNewestData() {
		loadData(InformationTaskType.TYPE_GET_NEWEST);
	}

	private void addListFooterView() {
		// The footer is created at most once per view; it is added as not selectable, so clicks on
		// it do not reach onItemClick.
		if (mFooterView == null) {
			mFooterView = new TextView(getActivity());
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0,
					LayoutUtil.GetPixelByDIP(getActivity(), 10), 0,
					LayoutUtil.GetPixelByDIP(getActivity(), 20));// 上下加间距
			informationListView.addFooterView(mFooterView, null, false);
		}

	}

	private void removeListFooterView() {
		if (mFooterView != null) {
			informationListView.removeFooterView(mFooterView);
			mFooterView = null;
		}
	}

	enum InformationTaskType {
		TYPE_GET_NEWEST, TYPE_GET_OLDER, TYPE_FIRST_GET
	}

	/**
	 * 通过异步任务请求数据
	 */
	private class AcricleListTask
			extends
			PriorityAsyncTask<Void, Void, Result<ArrayList<ArticleModel>>> {
		private final InformationTaskType currentType;
		private Context mContext;

		public AcricleListTask(InformationTaskType currentType, Context context) {
			this.currentType = currentType;
			this.mContext = context;
		}

		/**
		 * Page size sent with each request; a page of exactly this many items is taken to mean
		 * more may follow.
		 */
		private final static int PER_PAGE_COUNT = 10;

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Only the first load shows the full loading view; the older load shows progress in
			// the footer text and the refresh in the list's pull header.
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				loadingHelper.showLoadingView(false);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {

			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {

			}

		}

		@Override
		protected Result<ArrayList<ArticleModel>> doInBackground(Void... params) {
			Result<ArrayList<ArticleModel>> articleModelArrayList = null;
			ArticleDownloader downloader = new ArticleDownloader(mContext);
			// The first load and a refresh both request the first page with a null offset; only
			// the older load passes mResult's downOffset.
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				articleModelArrayList = downloader.getArticleList(
						"", null, PER_PAGE_COUNT,
						currentActicleCategoryModel.getArticle_category_id());

			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
				String downOffset = mResult.getDownOffset();
				articleModelArrayList = downloader.getArticleList(
						"", downOffset, PER_PAGE_COUNT,
						currentActicleCategoryModel.getArticle_category_id());

			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
				articleModelArrayList = downloader.getArticleList(
						"", null, PER_PAGE_COUNT,
						currentActicleCategoryModel.getArticle_category_id());

			}
			return articleModelArrayList;

		}

		@Override
		protected void onPostExecute(Result<ArrayList<ArticleModel>> result) {
			super.onPostExecute(result);
			// A null result, or a fragment no longer attached to an activity, skips every handler,
			// so no views are touched.
			if (result != null && getActivity() != null) {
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
			// The list is replaced only by a valid, non-empty page; after reInitalState the list
			// holds just this page, so the size check below compares the page's own count with
			// PER_PAGE_COUNT.
			if (result.isHasReturnValidCode() && result.getResult() != null && result
					.getResult().size() > 0) {
				reInitalState();
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				if (mResult.getResult().size() == PER_PAGE_COUNT) {
					addListFooterView();
					canLoadMore = true;
				} else {
					canLoadMore = false;
				}

				setAdapter();

			} else if (result.getErrorCode() == -1) {
				NetErrorHelper.toastNetError(mContext);

			}
			// Runs on every outcome, so the pull header always returns to rest.
			informationListView.refreshComplete();

		}

		private void onPostGetOlderExecute(
				Result<ArrayList<ArticleModel>> result) {
			// A refresh may have removed the footer while this load ran, so each branch checks it.
			if (result.getErrorCode() == -1) {
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_checknetwork);
				NetErrorHelper.toastNetError(mContext);
			} else if (result.getErrorCode() == 1) {
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_tryagain);
			} else if (result.isHasReturnValidCode() && result.getResult() != null) {
				// Rows are appended and the offset advances to the next page. Example: a first
				// page of 10 followed by an older page of 7 gives 17 rows; 7 is below 10, so the
				// footer goes and loading more stops.
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				if (result.getResult().size() < PER_PAGE_COUNT) {
					removeListFooterView();
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				setAdapter();
			} else {
				if (mFooterView != null) {
					mFooterView.setText(R.string.obtain_fail_tryagain);
				}
			}
			// Cleared on every outcome, so the footer text can prompt another attempt on the next
			// scroll to the bottom.
			if (mIsLoadingFootData) {
				mIsLoadingFootData = false;
			}

		}

		private void onPostFirstGetExecute(
				Result<ArrayList<ArticleModel>> result) {
			// A valid non-empty page shows the content, a valid empty page shows the retry view
			// for empty content, and an invalid reply shows a retry view chosen by its error code.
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
					loadingHelper.showRetryViewForContentEmpty();
				}
			} else {
				loadingHelper.showRetryView(mContext, result.getErrorCode());
			}
		}

	}

}
