/*
 * Shows a paged list of forum posts, either the signed-in user's own or another user's, chosen by
 * the boolean extra that one of the two static intent builders writes. onCreate maps the views,
 * reads the extras, sets up the title bar and loading helper, then starts a first-page
 * GetMyPostsTask; stopping a scroll at the bottom of the list starts further get-more tasks. Each
 * task reads its offset from the shared mResult, and on success appends the page to mResult's list
 * and stores the returned offset; the single MyPostAdapter displays that same list. canLoadMore,
 * mIsLoadingFootData and the footer view together gate paging and report its progress.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子列表
 */
@ViewMapping(id = R.layout.my_posts_main)
public class MyPostsActivity extends Activity implements OnClickListener {
	/**
	 * Intent extra keys, written by getStartOthersPostsIntent and getStartMyPostIntent and read
	 * back in initData.
	 */
	private static final String KEY_IS_MINE = "if_the_post_is_mine";
	private static final String KEY_OPERATION_USER_ID = "key_operation_user_id";

	@ViewMapping(id = R.id.top_return)
	private TextView backTextView;
	@ViewMapping(id = R.id.top_title)
	private TextView titleTextView;
	@ViewMapping(id = R.id.myPostsListView)
	private RefreshListView myPostsListView;

	/**
	 * Stays false when there is no intent or the extra is absent, so the default is viewing
	 * another user's posts.
	 */
	private boolean isMinePosts; // 用于区别故本activity是查看自已的帖子还是别人的
	/**
	 * Read from the intent only when isMinePosts is false; otherwise it stays null and
	 * doInBackground never uses it.
	 */
	private String operationUserId; // 操作用户user_id
	private MyPostAdapter mAdapter;
	/** 当滚动到最后一条显示的是list的最后一项的显示 **/
	private boolean mIsScrollFoot;
	/** 是否在下载数据 **/
	private boolean mIsLoadingFootData = false;
	/**
	 * True only after a page came back at least a full page long; the scroll listener requests
	 * more only while it is set.
	 */
	private boolean canLoadMore = false;
	/**
	 * Holds every loaded post and the offset for the next download. Its list is the one handed to
	 * the adapter, so appending to it and notifying the adapter updates the screen.
	 */
	private Result<List<Post>> mResult = new Result<List<Post>>(
			new ArrayList<Post>());
	/**
	 * Switches between loading, retry and empty states; its retry click reloads from the first
	 * page.
	 */
	private LoadingHelper loadingHelper;
	/** 加载更多视图 **/
	private TextView mFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the init methods, because they dereference the mapped title, back and
		// list views.
		ViewMappingUtil.mapView(this, this);
		// Must come before initTopBar, whose title depends on isMinePosts.
		this.initData();
		this.initTopBar();
		this.initLoadingHelper();
		this.setViewActions();
		this.loadData(LoadType.TYPE_FIRST_PAGE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeActivity(this, "MyPostsActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPauseActivity(this, "MyPostsActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initLoadingHelper() {
		this.loadingHelper = new LoadingHelper(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyPostsActivity.this.loadData(LoadType.TYPE_FIRST_PAGE);
			}
		}, this.getString(R.string.no_post_tips));
		this.loadingHelper.onCreateView(this.getLayoutInflater(),
				this.myPostsListView);
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			this.isMinePosts = intent.getBooleanExtra(KEY_IS_MINE, false);
			if (!this.isMinePosts) {
				this.operationUserId = intent
						.getStringExtra(KEY_OPERATION_USER_ID);
			}
		}
	}

	/**
	 * 初始化顶部tile bar
	 */
	private void initTopBar() {
		this.titleTextView.setText(this.isMinePosts ? R.string.myPosts
				: R.string.taPosts);
		this.backTextView.setVisibility(View.VISIBLE);
		this.backTextView.setOnClickListener(this);
	}

	/**
	 * 设置视图的action
	 */
	private void setViewActions() {
		this.myPostsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int arg2, long arg3) {
				// Relies on each row view carrying its Post as the view tag, which the adapter is
				// expected to set.
				Post post = (Post) view.getTag();
				// Clears the new-reply marker in memory and redraws the row before opening the
				// detail page.
				post.setHasNewReply(false);
				MyPostsActivity.this.mAdapter.notifyDataSetChanged();
				Intent intent = PostDetailActivity.getLaunchIntent(
						MyPostsActivity.this.getApplicationContext(), post,
						null, -1);
				MyPostsActivity.this.startActivity(intent);
			}
		});
		this.myPostsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// All three must hold: the last item is visible, the previous page was full,
					// and no get-more task is running.
					if (MyPostsActivity.this.mIsScrollFoot
							&& MyPostsActivity.this.canLoadMore
							&& !MyPostsActivity.this.mIsLoadingFootData) {
						MyPostsActivity.this.loadData(LoadType.TYPE_GET_MORE);
						// Blocks further get-more requests until onGetMorePostExecute clears it.
						MyPostsActivity.this.mIsLoadingFootData = true;
						if (MyPostsActivity.this.mFooterView != null) {
							MyPostsActivity.this.mFooterView
									.setText(R.string.obtaining);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10, visible count 5, total 15 gives 15 == 15, so the list
				// is at its foot. The total includes the footer view once it has been added.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					MyPostsActivity.this.mIsScrollFoot = true;
				} else {
					MyPostsActivity.this.mIsScrollFoot = false;
				}
			}
		});
	}

	enum LoadType {
		TYPE_GET_MORE, // 点击到底部，获取下一页数据
		TYPE_FIRST_PAGE, // 下载第一页数据
	}

	private void loadData(LoadType loadType) {
		// Creates a new task on every call; the load type decides how onPreExecute and
		// onPostExecute treat the result.
		new GetMyPostsTask(this.getApplicationContext(), loadType).execute();
	}

	private class GetMyPostsTask
			extends PriorityAsyncTask<Void, Void, Result<List<Post>>> {
		private Context mContext;
		private LoadType loadType;

		public GetMyPostsTask(Context context, LoadType loadType) {
			this.mContext = context;
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Only a first-page load replaces the list with the loading view; a get-more load
			// shows its progress in the footer text instead.
			if (this.loadType == LoadType.TYPE_FIRST_PAGE) {
				MyPostsActivity.this.loadingHelper.showLoadingView(false);
			}
		}

		@Override
		protected Result<List<Post>> doInBackground(Void... arg0) {
			ForumDownloader downloader = new ForumDownloader(this.mContext);
			// Uses mResult's current offset, which is its initial value on the first load and the
			// last stored offset afterwards.
			return MyPostsActivity.this.isMinePosts ? downloader
					.getMyPosts(MyPostsActivity.this.mResult.getDownOffset())
					: downloader.getFriendsPosts(
							MyPostsActivity.this.operationUserId,
							MyPostsActivity.this.mResult.getDownOffset());
		}

		@Override
		protected void onPostExecute(Result<List<Post>> result) {
			super.onPostExecute(result);
			if (this.loadType == LoadType.TYPE_FIRST_PAGE) {
				this.onFirstPagePostExecute(result);
			} else {
				this.onGetMorePostExecute(result);
			}
		}

		/**
		 * Handles a first-page result: posts show the content view, a valid but empty reply shows
		 * the empty-content retry view, and an error shows a retry view.
		 */
		private void onFirstPagePostExecute(Result<List<Post>> result) {
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					MyPostsActivity.this.loadingHelper.showContentView();
					// 设置更新
					MyPostsActivity.this.mResult.setDownOffset(result
							.getDownOffset());
					MyPostsActivity.this.mResult.getResult().addAll(
							result.getResult());
					// 添加脚视图
					if (MyPostsActivity.this.mResult.getResult().size() >= result
							.getPageNumber()) {
						MyPostsActivity.this.addListFooterView();
						MyPostsActivity.this.canLoadMore = true;
					} else {
						MyPostsActivity.this.canLoadMore = false;
					}
					MyPostsActivity.this.setAdapter();
				} else {
					MyPostsActivity.this.loadingHelper
							.showRetryViewForContentEmpty();
				}
			} else {
				// 6：登录失效，需要重新登录
				if (result.getErrorCode() == 6) {
					// Clears the stored account before asking the user to sign in again and retry.
					AccountManager.getInstance().logout(this.mContext);
					MyPostsActivity.this.loadingHelper
							.showRetryView(MyPostsActivity.this
									.getString(R.string.reLogin_retry_tips));
				} else {
					// For any other code, the helper chooses the retry message from the error
					// code.
					MyPostsActivity.this.loadingHelper.showRetryView(
							this.mContext, result.getErrorCode());
				}
			}
		}

		/**
		 * Handles a get-more result: the offset and the list change only when the page contains
		 * posts.
		 */
		private void onGetMorePostExecute(Result<List<Post>> result) {
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					MyPostsActivity.this.mResult.setDownOffset(result
							.getDownOffset());
					MyPostsActivity.this.mResult.getResult().addAll(
							result.getResult());
				}
				// 如果返回的数据不少于一页，设置可以重新获取更多，否则设置不可以重新获取更多
				if (result.getResult() != null
						&& result.getResult().size() >= result.getPageNumber()) {
					MyPostsActivity.this.canLoadMore = true;
				} else {
					MyPostsActivity.this.canLoadMore = false;
					// Runs for a short page and also for a null or empty one, so an empty reply
					// ends paging and removes the footer.
					MyPostsActivity.this.removeListFooterView();
				}
				MyPostsActivity.this.setAdapter();
			} else {
				// On failure the footer stays and shows retry text, and canLoadMore is unchanged,
				// so scrolling to the bottom again retries.
				if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(this.mContext);
					if (MyPostsActivity.this.mFooterView != null) {
						MyPostsActivity.this.mFooterView
								.setText(R.string.reLogin_retry_tips);
					}
				} else {
					if (MyPostsActivity.this.mFooterView != null) {
						MyPostsActivity.this.mFooterView
								.setText(R.string.obtain_fail_tryagain);
					}
				}
			}
			// Cleared whatever the outcome, so the next stop at the bottom can request again.
			if (MyPostsActivity.this.mIsLoadingFootData) {
				MyPostsActivity.this.mIsLoadingFootData = false;
			}
		}
	}

	/**
	 * Builds the adapter once over mResult's list; every later call only notifies it, because the
	 * list object never changes.
	 */
	private void setAdapter() {
		if (this.mAdapter == null) {
			this.mAdapter = new MyPostAdapter(this.getApplicationContext(),
					this.getLayoutInflater(), this.mResult.getResult(),
					this.isMinePosts);
			this.myPostsListView.setAdapter(this.mAdapter);
		} else {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	public static Intent getStartOthersPostsIntent(Context context,
			String operationUserId) {
		// Null or empty ids are rejected when the intent is built, so the activity is never
		// started in others' mode without a user id.
		if (context == null || operationUserId == null
				|| "".equals(operationUserId)) {
			throw new IllegalArgumentException(
					"context or operationUserId can't be null  ! ");
		}
		Intent intent = getStartIntent(context);
		intent.putExtra(KEY_IS_MINE, false);
		intent.putExtra(KEY_OPERATION_USER_ID, operationUserId);
		return intent;
	}

	public static Intent getStartMyPostIntent(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null!");
		}
		Intent intent = getStartIntent(context);
		intent.putExtra(KEY_IS_MINE, true);
		return intent;
	}

	private static Intent getStartIntent(Context context) {
		Intent intent = new Intent(context, MyPostsActivity.class);
		return intent;
	}

	/** 添加list footer **/
	private void addListFooterView() {
		// The null check adds the footer only once, however many pages load; it is added as not
		// selectable and with null data.
		if (this.mFooterView == null) {
			this.mFooterView = new TextView(this);
			this.mFooterView.setText(R.string.obtain_more);
			this.mFooterView.setGravity(Gravity.CENTER);
			this.mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10),
					0, LayoutUtil.GetPixelByDIP(this, 20));
			this.myPostsListView
					.addFooterView(this.mFooterView, null, false);
		}
	}

	/** 移除list footer **/
	private void removeListFooterView() {
		if (this.mFooterView != null) {
			this.myPostsListView.removeFooterView(this.mFooterView);
			// Nulling the field lets addListFooterView create a new footer later and makes the
			// scroll and error paths skip their footer text updates.
			this.mFooterView = null;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		// The back button is the only view registered with this listener.
		case R.id.top_return:
			this.finish();
			break;
		default:
			break;
		}
	}

}
