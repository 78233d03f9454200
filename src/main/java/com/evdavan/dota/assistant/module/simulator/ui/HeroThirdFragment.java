/*
 * Shows a paged list of articles for the hero set through setHeroName, fetched in the background
 * by SimulatorDownloader and shown through a StrategyAdapter. Loads come in three kinds: the first
 * load when the activity is created, which drives the loading, empty and retry views; a
 * pull-to-refresh that replaces the list; and a scroll to the bottom that appends the next page,
 * using the down offset saved from the last page. The adapter is bound to the same list that
 * mResult holds, so each load changes that list in place and then calls setAdapter to notify it.
 * The flags canLoadMore, mIsScrollFoot and mIsLoadingFootData decide when another page may be
 * requested. heroName is read when a task runs, so setHeroName should be called before
 * onActivityCreated starts the first load.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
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
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

public class HeroThirdFragment extends BaseFragment {

	/**
	 * Chooses which page a HeroThirdFragmentTask fetches and how its result is merged into
	 * mResult.
	 */
	enum InformationTaskType {
		TYPE_GET_NEWEST, TYPE_GET_OLDER, TYPE_FIRST_GET
	}

	private Activity mActivity;
	public static final String ARTICLE_CATEGORY_MODEL = "acticleCategoryModel";
	private StrategyAdapter adapter;
	// 记录是否滚到了foot
	private boolean mIsScrollFoot;
	private boolean canLoadMore = false;// 记录是否可加载更多
	// 记录TextView
	private TextView mFooterView;
	/**
	 * The list inside this Result is the one handed to StrategyAdapter, so it is cleared and
	 * filled in place and never replaced; its down offset is where the next older page starts.
	 */
	private Result<List<ArticleModel>> mResult = new Result<List<ArticleModel>>(
			new ArrayList<ArticleModel>());
	private LoadingHelper loadingHelper;

	/**
	 * True from the moment an older-page load starts until its result is handled, so a second
	 * scroll to the foot cannot start a duplicate load.
	 */
	private boolean mIsLoadingFootData = false;
	@ViewMapping(id = R.id.gonglvListView)
	private RefreshListView gonglvListView;

	private String heroName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hero_fragment_gonglv, container, false);
		// Views must be mapped first, because the loading helper and the list setup below both use
		// gonglvListView.
		ViewMappingUtil.mapView(this, rootView);
		initLodingView();
		initListView();
		setAdapter();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onAttach has set mActivity, which the task and the loading helper need.
		loadData(InformationTaskType.TYPE_FIRST_GET);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResumeFragment("HeroThirdFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("HeroThirdFragment");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	public void setHeroName(String name) {
		this.heroName = name;
	}

	private void initLodingView() {
		loadingHelper = new LoadingHelper(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(InformationTaskType.TYPE_FIRST_GET);
			}
		}, "没有文章哦~");
		// The loading, empty and retry views are attached around the list, and retry repeats the
		// first load.
		loadingHelper.onCreateView(LayoutInflater.from(mActivity.getApplicationContext()), gonglvListView);

	}

	private void loadData(InformationTaskType type) {
		new HeroThirdFragmentTask(type, mActivity.getApplicationContext()).execute();
	}

	private void initListView() {
		gonglvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused only while the list flings and resumes in any other
				// scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
				// An older page is requested only when scrolling stops at the foot, a full page
				// was last received and no older load is running.
				if (scrollState == SCROLL_STATE_IDLE && mIsScrollFoot && canLoadMore && !mIsLoadingFootData) {
					loadData(InformationTaskType.TYPE_GET_OLDER);
					mIsLoadingFootData = true;
					if (mFooterView != null)
						mFooterView.setText(R.string.obtaining);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first visible row 5 plus 8 visible rows equals 13 rows in total, so
				// the last row is on screen. The count includes any header and footer rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					mIsScrollFoot = true;
				} else {
					mIsScrollFoot = false;
				}
			}
		});
		gonglvListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {

			@Override
			public void onPullRefresh() {
				loadNewestData();
			}
		});
		gonglvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is looked up at position minus one, so a tap on list position 1 opens
				// the first article.
				ArticleModel articleModel = mResult.getResult().get(position - 1);

				String urlString = articleModel.getUrl();
				// An article with a null or empty URL only shows a data error toast and opens
				// nothing.
				if (urlString == null || "".equals(urlString)) {
					Toast.makeText(mActivity, R.string.dataError, Toast.LENGTH_LONG).show();
					return;
				}

				mActivity.startActivity(ArticleDetailActivity.getIntent(mActivity.getApplicationContext(), articleModel,
						-1, "HeroThirdFragment"));
			}
		});
	}

	private void addListFooterView() {
		// At most one footer exists at a time. It is added as not selectable, so taps on it do not
		// reach the item click listener.
		if (mFooterView == null) {
			mFooterView = new TextView(mActivity);
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(mActivity, 10), 0,
					LayoutUtil.GetPixelByDIP(mActivity, 20));
			gonglvListView.addFooterView(mFooterView, null, false);
		}
	}

	private void removeListFooterView() {
		if (mFooterView != null) {
			gonglvListView.removeFooterView(mFooterView);
			// Clearing the field lets addListFooterView build a fresh footer later and makes the
			// task's null checks skip text updates.
			mFooterView = null;
		}
	}

	/**
	 * Used before a refresh replaces the data. Nulling the adapter makes setAdapter build a new
	 * one and set it on the list.
	 */
	private void reInitalState() {
		mResult.getResult().clear();
		mResult.setDownOffset("");
		removeListFooterView();
		adapter = null;
	}

	private void loadNewestData() {
		loadData(InformationTaskType.TYPE_GET_NEWEST);
	}

	private void setAdapter() {
		// A new adapter is made only after a reset or on first use; otherwise the existing one is
		// just notified.
		if (adapter == null) {
			adapter = new StrategyAdapter(mActivity.getApplicationContext(), mResult.getResult(), mImageFetcher);
			gonglvListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private class HeroThirdFragmentTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<ArticleModel>>> {
		/**
		 * Page size requested from the server, and also the test for whether another page may
		 * exist.
		 */
		private static final int PER_PAGE_COUNT = 10;
		private final InformationTaskType currentType;
		private Context mContext;

		public HeroThirdFragmentTask(InformationTaskType currentType, Context mContext) {
			this.currentType = currentType;
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				loadingHelper.showLoadingView(false);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {

			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
			}
		}

		@Override
		protected Result<ArrayList<ArticleModel>> doInBackground(Void... arg0) {
			// With no activity the task returns null, and onPostExecute then does nothing.
			if (mActivity == null) {
				return null;
			}
			SimulatorDownloader downloader = new SimulatorDownloader(mActivity);
			Result<ArrayList<ArticleModel>> result = null;
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				result = downloader.getArticleList(heroName, null, PER_PAGE_COUNT);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
				// Only older-page loads send the saved down offset; the first load and refresh
				// pass null and start from the newest articles.
				String offset = mResult.getDownOffset();
				result = downloader.getArticleList(heroName, offset, PER_PAGE_COUNT);
			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
				result = downloader.getArticleList(heroName, null, PER_PAGE_COUNT);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<ArticleModel>> result) {
			super.onPostExecute(result);
			// A null result changes no state, so an older-page load would leave mIsLoadingFootData
			// set.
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

		private void onPostGetNewestExecute(Result<ArrayList<ArticleModel>> result) {
			// The current list is replaced only when the refresh brings a non-empty page.
			// Otherwise the old list stays, with a toast only for error code -1. refreshComplete
			// runs in every case to end the pull.
			if (result.isHasReturnValidCode() && result.getResult() != null && result.getResult().size() > 0) {
				reInitalState();
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				// Exactly a full page, for example 10 of 10, shows the footer and allows paging; 7
				// items ends it.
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
			gonglvListView.refreshComplete();
		}

		private void onPostGetOlderExecute(Result<ArrayList<ArticleModel>> result) {

			// Error code -1 marks the footer as a network failure and shows a toast, code 1 asks
			// the user to try again, and a valid page is appended.
			if (result.getErrorCode() == -1) {
				// mFooterView can be null here if the footer was removed while this load ran; each
				// branch checks for that.
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_checknetwork);
				NetErrorHelper.toastNetError(mContext);
			} else if (result.getErrorCode() == 1) {
				if (mFooterView != null)
					mFooterView.setText(R.string.obtain_fail_tryagain);
			} else if (result.isHasReturnValidCode() && result.getResult() != null) {
				mResult.getResult().addAll(result.getResult());
				mResult.setDownOffset(result.getDownOffset());
				// A short page, for example 4 items when 10 were asked for, means no more pages,
				// so the footer goes away and paging stops.
				if (result.getResult().size() < PER_PAGE_COUNT) {
					removeListFooterView();
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}
				setAdapter();
			} else if (mFooterView != null)
				mFooterView.setText(R.string.obtain_fail_tryagain);
			// Cleared after every outcome, so scrolling to the foot again can retry a failed load.
			if (mIsLoadingFootData)
				mIsLoadingFootData = false;
		}

		private void onPostFirstGetExecute(Result<ArrayList<ArticleModel>> result) {

			// A valid response with items shows the content, a valid empty one shows the empty
			// retry view, and an invalid one shows a retry view for its error code.
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					loadingHelper.showContentView();
					mResult.getResult().addAll(result.getResult());
					mResult.setDownOffset(result.getDownOffset());
					// Unlike refresh, this test uses at least a full page, so 10 or more items
					// enable paging.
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
