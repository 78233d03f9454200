/*
 * Shows the posts the user has collected, fetched page by page. onCreate binds the annotated
 * views, wires the top bar, loading helper and list listeners, then starts a FIRST_PAGE fetch.
 * Each fetch runs GetCollectPostsTask off the UI thread with the offset stored in
 * collectPostsResult. Its onPostExecute appends the page to that object's list, which is the same
 * list instance the adapter reads, so notifyDataSetChanged is enough to refresh. Scrolling to the
 * bottom requests GET_MORE pages until a short page arrives, while cancelling a collection or
 * returning from the detail screen changes the list.
 */
package com.evdavan.dota.assistant.module.forum.ui;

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

@ViewMapping(id=R.layout.my_collect_posts_main)
public class MyCollectPostsActivity extends Activity implements OnClickListener{
	
	public static final String CLASS_NAME = "MyCollectPostsActivity";
	private LoadingHelper loadingHelper;
	@ViewMapping(id=R.id.top_return)
	private TextView backTextView;
	@ViewMapping(id=R.id.top_title)
	private TextView titleTextView;
	@ViewMapping(id=R.id.collectPostsListView)
	private RefreshListView collectPostsListView;
	private BaseAdapter mCollectPostsAdapter;
	private TextView mFooterView;
	/**
	 * Holds both the accumulated posts and the paging offset for the next request; it starts with
	 * an empty list so the adapter and the paging code never see a null list.
	 */
	private Result<List<CollectPost>> collectPostsResult = new Result<List<CollectPost>>(new ArrayList<CollectPost>());
	/**
	 * True while the last item, footer included, is on screen; set in onScroll and read when
	 * scrolling stops.
	 */
	private boolean mIsScrollFoot;
	/**
	 * Prevents a second GET_MORE from starting while one is running; it is cleared at the end of
	 * every GET_MORE result, success or failure.
	 */
	private boolean mIsLoadingFootData = false;
	/**
	 * Only true after a full page has arrived, so reaching the bottom before the first page loads,
	 * or after the last page, does nothing.
	 */
	private boolean canLoadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the @ViewMapping fields stay null until mapped, and every following init
		// step uses them.
		ViewMappingUtil.mapView(this, this);
		initTopBar();
		// Has to precede loadData, because the FIRST_PAGE task's onPreExecute calls loadingHelper.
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
	
	private void initTopBar(){
		titleTextView.setText(R.string.myCollectPosts);
		backTextView.setOnClickListener(this);
	}
	private void initLoadingHelper(){
		// The retry click reloads the first page; the string passed is what the helper shows when
		// the list is empty.
		loadingHelper= new LoadingHelper(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData(CollectPostsTaskType.FIRST_PAGE);
			}
		}, getString(R.string.noCollectPosts));
		loadingHelper.onCreateView(getLayoutInflater(),collectPostsListView);
	}
	private void setViewActions(){
		 collectPostsListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE ) {
						// Loads more only once scrolling has stopped at the bottom, another page
						// may exist and none is in flight; the flag is set before the task starts
						// so a quick second stop cannot start another.
						if (mIsScrollFoot && canLoadMore && !mIsLoadingFootData) {
							mIsLoadingFootData = true;
							loadData(CollectPostsTaskType.GET_MORE);
							if (mFooterView != null) {
								mFooterView.setText(R.string.obtaining);
							}
						}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20 give
				// 20 == 20, so the bottom is reached; totalItemCount also counts the footer view.
				if (firstVisibleItem+visibleItemCount == totalItemCount) {
					mIsScrollFoot = true;
				}else {
					mIsScrollFoot = false;
				}
			}
		});
		collectPostsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter tags each row view with its CollectPost, so a view without that tag
				// yields null and is ignored.
				CollectPost collectPost = (CollectPost) view.getTag();
				if (collectPost != null) {
					Post post = collectPost.convertToPost();
		        	// The position is passed along so the detail screen can hand it back as the
		        	// "index" extra, which onActivityResult uses to drop the row.
		        	Intent intent = PostDetailActivity.getLaunchIntent(MyCollectPostsActivity.this.getApplicationContext(), post, CLASS_NAME, position);
		        	startActivityForResult(intent,3);
				}
			}
		});
		collectPostsListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// Item id 0 cancels the collection in onContextItemSelected; id 1 only closes the
				// menu.
				menu.add(0, 0, 0, "取消收藏");
				menu.add(0, 1, 1, "取消");
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 matches the startActivityForResult call in the item click listener.
		if (requestCode ==3 && resultCode == Activity.RESULT_OK) {
			int position = data.getIntExtra("index", -1);
			if (position >= 0) {
				// Removes the entry locally without refetching; a missing or negative index leaves
				// the list unchanged.
				collectPostsResult.getResult().remove(position);
				setCollectPostsAdapter();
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
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		CollectPost currentPost;
		switch (itemId) {
		case 0:
			// The long-pressed row's tag is its CollectPost, whose favid identifies the collection
			// to cancel.
			currentPost = (CollectPost) menuInfo.targetView.getTag();
			new CancelCollectPostTask(getApplicationContext(), currentPost).execute();
			break;
		case 1:
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Cancels one collection by favid in the background; on success the whole list is cleared and
	 * refetched from the first page rather than the row being removed locally.
	 */
	private class CancelCollectPostTask extends  PriorityAsyncTask<Void, Void, Result<PostCollector>>{
		
		private Context mContext;
		private CollectPost collectPost;

		public CancelCollectPostTask(Context mContext,CollectPost collectPost) {
			this.mContext = mContext;
			this.collectPost = collectPost;
		}
		
		@Override
		protected Result<PostCollector> doInBackground(Void... params) {
			ForumDownloader downloader = new ForumDownloader(mContext);
			return downloader.cancelCollectPost(mContext,collectPost.getFavid());
		}
		
		@Override
		protected void onPostExecute(Result<PostCollector> result) {
			super.onPostExecute(result);
			if (result.isHasReturnValidCode()) {
				ToastManager.getInstance(mContext).makeToast("取消收藏成功",false);
				// Clearing before the reload matters, because FIRST_PAGE appends to the existing
				// list and the old entries would otherwise stay alongside the new ones.
				reInital();
				loadData(CollectPostsTaskType.FIRST_PAGE);
			}else {
				// -1: network error
				if (result.getErrorCode() == -1) {
					String tipsString = mContext.getString(R.string.net_error_retry_tips);
					ToastManager.getInstance(mContext).makeToast(tipsString, false);
				}else {
					ToastManager.getInstance(mContext).makeToast("取消收藏失败...", false);
				}
			}
		}
	}
	
	/**
	 * Resets paging state so the next fetch begins afresh: it empties the shared list and notifies
	 * the adapter, replaces the stored offset and turns more-loading off.
	 */
	private void reInital(){
		collectPostsResult.getResult().clear();
		if (mCollectPostsAdapter != null) {
			mCollectPostsAdapter.notifyDataSetChanged();
		}
		collectPostsResult.setDownOffset("");
		canLoadMore = false;
	}
	
	private enum CollectPostsTaskType{
		FIRST_PAGE,
		GET_MORE
	}
	
	private void loadData(CollectPostsTaskType loadType) {
		new GetCollectPostsTask(getApplicationContext(), loadType).execute();
	}
	
	/**
	 * Fetches one page of collected posts using the offset left by the previous page; taskType
	 * decides whether the outcome drives the full-screen loading helper (FIRST_PAGE) or only the
	 * footer text (GET_MORE).
	 */
	private class GetCollectPostsTask extends PriorityAsyncTask<Void, Void, Result<List<CollectPost>>>{
		private Context mContext;
		private CollectPostsTaskType taskType;
		
		public GetCollectPostsTask(Context mContext,CollectPostsTaskType taskType) {
			this.mContext = mContext;
			this.taskType = taskType;
		}
		
		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// GET_MORE skips the loading view, so existing rows stay visible while the footer
			// shows its obtaining text.
			if (taskType == CollectPostsTaskType.FIRST_PAGE) {
				loadingHelper.showLoadingView(false);
			}
		}
		
		@Override
		protected Result<List<CollectPost>> doInBackground(Void... params) {
			ForumDownloader downloader = new ForumDownloader(mContext);
			return downloader.getCollectPostsList(mContext, collectPostsResult.getDownOffset(), null);
		}
		
		@Override
		protected void onPostExecute(Result<List<CollectPost>> result) {
			super.onPostExecute(result);
			if (taskType == CollectPostsTaskType.FIRST_PAGE) {
				if (result.isHasReturnValidCode()) {
					if ((result.getResult() != null) && (result.getResult().size() > 0)) {
						loadingHelper.showContentView();
						// Appends rather than replaces, which is why a reload goes through
						// reInital first.
						collectPostsResult.getResult().addAll(result.getResult());
						collectPostsResult.setDownOffset(result.getDownOffset());
						setCollectPostsAdapter();
						//判断后面是否还有内容可供加载的逻辑
						if (collectPostsResult.getResult().size() < result.getPageNumber()) {
							removeCollectPostsListFooterView();
							canLoadMore = false;
						}else {
							canLoadMore = true;
						}
					}else {
						// A valid response with no posts shows the helper's empty state with the
						// noCollectPosts text.
						loadingHelper.showRetryViewForContentEmpty();
					}
				}else {
					// 6: automatic login failed
					if (result.getErrorCode() == 6) {
						AccountManager.getInstance().logout(mContext);
						loadingHelper.showRetryView(getString(R.string.reLogin_retry_tips));
					}else {
						// Any other failure code is turned into a retry message by the helper
						// itself.
						loadingHelper.showRetryView(mContext,result.getErrorCode()); 
					}
				}
			}else if (taskType == CollectPostsTaskType.GET_MORE) {
				// The error codes are checked before the valid-code test, so -1, 1 and 6 each set
				// their own footer text, and any other failure or an empty page gets the generic
				// try-again text.
				if (result.getErrorCode() == -1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_checknetwork);
					}
					NetErrorHelper.toastNetError(mContext);
				}else if (result.getErrorCode() == 1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				}else if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(mContext);
					if (mFooterView != null) {
						mFooterView.setText(R.string.reLogin_retry_tips);
					}
				}else if ((!result.isHasReturnValidCode()) || ((result.getResult() == null) || (result.getResult().size() <= 0))) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				}else {
					collectPostsResult.getResult().addAll(result.getResult());
					collectPostsResult.setDownOffset(result.getDownOffset());
					//判断后面是否还有内容可供加载的逻辑
					if (result.getResult().size() < result.getPageNumber()) {
						removeCollectPostsListFooterView();
						canLoadMore = false;
					}else {
						canLoadMore = true;
					}
					setCollectPostsAdapter();
				}
				// Cleared whatever the outcome, so after a failed page the user can retry by
				// scrolling to the bottom again.
				if (mIsLoadingFootData) {
					mIsLoadingFootData = false;
				}
			}
		}
	}
	
	private void setCollectPostsAdapter(){
		// The first call adds the footer and then creates the adapter over the shared list; the
		// footer goes in before setAdapter, which older ListView versions require. Later calls
		// only refresh.
		if (mCollectPostsAdapter == null) {
			addCollectPostsListFooterView();
			mCollectPostsAdapter = new MyCollectPostsAdapter(getApplicationContext(), collectPostsResult.getResult());
			collectPostsListView.setAdapter(mCollectPostsAdapter);
		} else {
			mCollectPostsAdapter.notifyDataSetChanged();
		}
	}
	
	private void addCollectPostsListFooterView() {
		if (mFooterView  == null) {
			mFooterView = new TextView(this);
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
			// Added as not selectable, so tapping the footer does not fire an item click.
			collectPostsListView.addFooterView(mFooterView,null,false);
		}
	}
	
	private void removeCollectPostsListFooterView(){
		if (mFooterView != null) {
			collectPostsListView.removeFooterView(mFooterView);
			// Nulling the field makes every later footer text update skip, and because the adapter
			// already exists the footer is never added again.
			mFooterView = null;
		}
	}
	
	/**
	 * Builds the intent that opens this screen; a null context is rejected with
	 * IllegalArgumentException.
	 */
	public static Intent getStartIntent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        Intent intent = new Intent(context,MyCollectPostsActivity.class);
        return intent;
	}

}
