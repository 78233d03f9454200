/*
 * Shows the signed-in user's message list, backed by a local MessageStore, with pull-to-refresh,
 * paging on scroll, swipe-to-delete and an edit mode. onCreate maps the views, wires listeners and
 * starts a PullRefreshTask, which downloads messages, saves them to the store and shows the first
 * page read back from it. Scrolling to the bottom starts a GetDataTask that appends the next page
 * from the store. SlideAdapter renders each MessageBean in a SlideView, and its delete buttons
 * remove the row from the adapter list and from the store. The mEditable, mDBPage and mIsLoading
 * fields are shared between the listeners, the tasks and the adapter.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.db.MessageStore;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView.OnPullRefreshListener;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.MessageBean;
import com.evdavan.dota.assistant.module.more.net.PersonOwersDownloader;
import com.evdavan.dota.assistant.module.more.slideview.ListViewCompat;
import com.evdavan.dota.assistant.module.more.slideview.SlideView;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@ViewMapping(id = R.layout.activity_msgcentre)
public class MsgActivity extends Activity implements OnClickListener{

	private String TAG = MsgActivity.class.getSimpleName();

	@ViewMapping(id = R.id.msg_listview)
	private ListViewCompat mListView;

	/**
	 * Holds the row currently slid open, so that opening another row can close it and at most one
	 * stays open.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private SlideAdapter mSlideAdapter;
	/**
	 * Toggled by the right title button; when true, rows cannot slide and the delete icons are
	 * shown.
	 */
	private boolean mEditable = false;

	@ViewMapping(id = R.id.top_rightBtn)
	private TextView top_rightBtn;

	@ViewMapping(id = R.id.top_return)
	private TextView top_return;
	
	@ViewMapping(id = R.id.top_title)
	private TextView top_title;
	private TextView mFooterView;

	private ImageFetcherSizeOpen imageFetcher;
	private MessageStore mStore;
	/**
	 * Passed to LoadingHelper.showLoadingView when a refresh starts.
	 */
	private boolean isPullTask;
	/**
	 * Set when a GetDataTask is launched and cleared in its onPostExecute, so idle scroll events
	 * at the bottom don't start overlapping page loads.
	 */
	private boolean mIsLoading = false;
	/**
	 * Updated on every scroll callback; true while the last list row, counting header and footer
	 * rows, is visible.
	 */
	private boolean mIsScrollFoot;
	private LoadingHelper loadingHelper;
	/**
	 * Page counter: reset to 0 by each PullRefreshTask and increased by one before each
	 * GetDataTask.
	 */
	private int mDBPage = 0;

	/**
	 * Builds ten sample items; rows i = 0, 3, 6 and 9 pass the i % 3 test, so four items get the
	 * first icon and texts and six get the second.
	 */
	public List<MessageItem> getData() {
		List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
		for (int i = 0; i < 10; i++) {
			MessageItem item = new MessageItem();
			if (i % 3 == 0) {
				item.iconRes = R.drawable.default_qq_avatar;
				item.title = "腾讯新闻";
				item.msg = "青岛爆炸满月：大量鱼虾死亡";
				item.time = "晚上18:18";
			} else {
				item.iconRes = R.drawable.wechat_icon;
				item.title = "微信团队";
				item.msg = "欢迎你使用微信";
				item.time = "12月18日";
			}
			mMessageItems.add(item);
		}

		return mMessageItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewMappingUtil.mapView(this, this);
		
		initViews();
		initActions();

		// 加入默认请求后台参数
		new PullRefreshTask().execute(0);
		isPullTask = true;
	}

	private void initActions() {


		// 初始化存储
		mStore = new MessageStore(this);

		top_return.setOnClickListener(this);
		// Paging is split across two callbacks: onScroll records whether the bottom is reached,
		// and onScrollStateChanged acts only once scrolling stops there.
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsScrollFoot) {
					
					initFetcher();
					// Guard against a second load; mDBPage is increased before the task starts
					// because GetDataTask reads it in the background.
					if (!mIsLoading) {
						mDBPage++;
						new GetDataTask().execute(0);
						mIsLoading = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 3 rows showing from index 7 of 10, 7 + 3 == 10, so the foot is reached;
				// from index 6 it is not.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					mIsScrollFoot = true;
				} else {
					mIsScrollFoot = false;
				}
			}
		});

		mListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new OnPullRefreshListener() {

			@Override
			public void onPullRefresh() {
				
				initFetcher();
				new PullRefreshTask().execute(0);
			}

		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item is cast straight to MessageBean, since SlideAdapter.getItem
				// returns MessageBean.
				MessageBean messageBean = (MessageBean) parent.getAdapter().getItem(position);
				
				// Only type 2 (article comment replies) leads anywhere: it builds an ArticleModel
				// from the message's news fields and opens the article detail screen; types 0 and
				// 1 do nothing on click.
				if (messageBean.getType() == 2l) {
					com.evdavan.dota.assistant.module.article.bean.ArticleModel articleModel = new com.evdavan.dota.assistant.module.article.bean.ArticleModel();
					articleModel.setUrl(messageBean.getNews_url());
					articleModel.setArticleId(messageBean.getNews_id());
					articleModel.comment_count = messageBean.getComment_count();
					startActivity(ArticleDetailActivity.getIntent(getApplicationContext(), articleModel, position - 1, "MsgActivity"));
				} else if (messageBean.getType() == 0) {
				} else if (messageBean.getType() == 1) {
				}
			}
		});
	}

	private void initViews() {
		mListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new OnPullRefreshListener() {

			@Override
			public void onPullRefresh() {
				new PullRefreshTask().execute(0);
			}

		});
		// The adapter starts empty and is filled by the first PullRefreshTask.
		mSlideAdapter = new SlideAdapter(this);
		mListView.setAdapter(mSlideAdapter);

		top_title.setText("消息");
		top_title.setVisibility(View.VISIBLE);
		
		top_rightBtn.setVisibility(View.VISIBLE);
		top_rightBtn.setOnClickListener(this);
		// Must run after the adapter is set, because LoadingHelper builds its views around
		// mListView.
		setLoading();
		initFetcher();

	}

	/**
	 * Gets the shared fetcher from ImageWorkerManager only on the first call, but sets the
	 * placeholder image on every call, so callers can run it before each load.
	 */
	private void initFetcher() {
		if (imageFetcher == null) {
			imageFetcher = ImageWorkerManager.getImageFetcher();
		}

		imageFetcher.setLoadingImage(R.drawable.icon);
	}

	/**
	 * Creates the footer only when none exists, and sets its text only then; callers that need a
	 * different text call removeListFooterView first. An empty msg falls back to the obtain_more
	 * string.
	 */
	private void addListFooterView(String msg) {
		if (mFooterView == null) {
			mFooterView = new TextView(this);
			if (TextUtils.isEmpty(msg)) {
				mFooterView.setText(R.string.obtain_more);
			} else {
				mFooterView.setText(msg);
			}
			mFooterView.setGravity(Gravity.CENTER);
			// Padding is converted from 10 dp above and 20 dp below into pixels for the current
			// screen density.
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
			// Passing false makes the footer row unselectable, so taps on it don't reach the item
			// click listener.
			mListView.addFooterView(mFooterView, null, false);
		}
	}

	private void removeListFooterView() {
		if (mFooterView != null) {
			mListView.removeFooterView(mFooterView);
			mFooterView = null;
		}
	}

	/**
	 * The retry click listener does nothing, so the retry view shown after a failed refresh has no
	 * click action.
	 */
	private void setLoading() {
		loadingHelper = new LoadingHelper(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		loadingHelper.onCreateView(LayoutInflater.from(this), mListView);
	}

	/*********************** 请求后台消息列表接口 **************************/
	private class PullRefreshTask extends PriorityAsyncTask<Integer, Void, Result<List<MessageBean>>> {

		@Override
		protected void onPreExecute(Integer... params) {

			// Each refresh starts again from the first page, so later scroll loads count up from
			// 0.
			mDBPage = 0;

			loadingHelper.showLoadingView(isPullTask);
			super.onPreExecute(params);
		}

		@Override
		protected Result<List<MessageBean>> doInBackground(Integer... params) {
			// The network list is first saved into the store, then replaced by what the store
			// returns for page mDBPage, so the screen shows stored rows, not the raw response. If
			// a SQLException occurs, the downloaded list is kept as the result.
			Result<List<MessageBean>> result = new PersonOwersDownloader(getApplicationContext()).getMessageList();
			try {
				if (result.getResult() != null && result.getResult().size() != 0) {
					mStore.saveBeanList(result.getResult());
				}
				Log.e(TAG, "suc to save all");
				List<MessageBean> messageBeanList = mStore.getListBylimit(mDBPage);
				result.setResult(messageBeanList);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result<List<MessageBean>> result) {
			super.onPostExecute(result);
			mListView.refreshComplete();

			// A missing valid return code or a null list shows the retry view with the error code;
			// an empty list still counts as success.
			if (!result.isHasReturnValidCode() || result.getResult() == null) {
				loadingHelper.showRetryView(MsgActivity.this, result.getErrorCode());
				return;
			} else {
				// 重置新消息状态
				AccountManager.getInstance().getCurrentCmsUserInfo(getApplicationContext()).setHas_new_msg(0);
				// On success the new-message flag of the current CMS user is cleared before the
				// content is shown.
				loadingHelper.showContentView();
				if (result.getResult().size() != 0) {
					mSlideAdapter.initList(result.getResult());
				}else{
					addListFooterView("消息列表为空");
				}
				
			}

		}
	}

	/** 加载完消息列表，滚动到底部之后触发 */
	private class GetDataTask extends PriorityAsyncTask<Integer, Void, Result<List<MessageBean>>> {

		@Override
		protected void onPreExecute(Integer... params) {
			super.onPreExecute(params);
			addListFooterView("加载中...");
		}

		@Override
		protected Result<List<MessageBean>> doInBackground(Integer... params) {

			// Starts with an empty list so onPostExecute never gets a null result, even when the
			// store throws or returns nothing.
			Result<List<MessageBean>> result = new Result<List<MessageBean>>(new ArrayList<MessageBean>());
			try {
				// Passes mDBPage * 10: 10 on the first scroll to the bottom, 20 on the next.
				List<MessageBean> list = mStore.getListBylimit(mDBPage * 10L);
				if (list != null && list.size() != 0) {
					result.setResult(list);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result<List<MessageBean>> result) {
			super.onPostExecute(result);
			mListView.refreshComplete();

			// Three outcomes: new rows drop the footer and are appended; no rows with an empty
			// adapter show "empty list"; no rows after earlier rows show "no more".
			if (result.getResult() != null && result.getResult().size() != 0) {
				removeListFooterView();
				mSlideAdapter.addList(result.getResult()); // 有数据
				
			} else {
				if (mSlideAdapter.getCount() == 0) {
					removeListFooterView();
					addListFooterView("消息列表为空");
					
				} else {
					removeListFooterView();
					addListFooterView("没有更多了");
					
				}
			}
			mIsLoading = false;

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;
		case R.id.top_rightBtn:
			// Switching mode relabels the button between "完成" and "编辑" and refreshes every row, so
			// getView can reapply the slide permission and the delete icon's visibility.
			mEditable = !mEditable;
			if (mEditable) {
				top_rightBtn.setText("完成");
			} else {
				top_rightBtn.setText("编辑");
			}
			mSlideAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
	}

	private class SlideAdapter extends BaseAdapter {
		/**
		 * getView switches on the literal values 0 to 3, which match these constants.
		 */
		private final int TYPE_SYSTME = 0;
		private final int TYPE_BROADCAST = 1;
		private final int TYPE_ARTICLE = 2;
		private final int TYPE_POST = 3;

		private List<MessageBean> list = new ArrayList<MessageBean>();

		private LayoutInflater mInflater;

		public SlideAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * A non-empty list replaces the current rows; an empty one leaves them unchanged.
		 */
		public void initList(List<MessageBean> messageBeanList) {
			if (messageBeanList.size() == 0) {
				list.addAll(messageBeanList);
			} else {
				list.clear();
				list.addAll(messageBeanList);
			}
			notifyDataSetChanged();
		}

		public void addList(List<MessageBean> messageBeanList) {
			list.addAll(messageBeanList);
			notifyDataSetChanged();
		}

		public void clearList() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MessageBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row's position, not a message id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, android.view.ViewGroup parent) {
			// Recycled rows are always SlideViews created below, so the cast matches.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.list_item, null);
				slideView = new SlideView(MsgActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(new SlideView.OnSlideListener() {

					@Override
					public void onSlide(View view, int status) {
						// Closes the row that was open before, unless the event comes from that
						// same row.
						if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
							mLastSlideViewWithStatusOn.shrink();
						}

						// 2：滑开状态
						if (status == 2) {
							mLastSlideViewWithStatusOn = (SlideView) view;
						}
					}
				});
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			// 初始图片
			initFetcher();
			
			// 设置滑动可用状态
			slideView.setmAllowSlide(!mEditable);
			final MessageBean item = list.get(position);
			item.slideView = slideView;
			// Recycled views may still be slid open from another row, so each bound row starts
			// closed.
			item.slideView.shrink();

			imageFetcher.loadImage(item.getPic_url(), holder.icon);
			
			
			String showString = null;
			SpannableStringBuilder builder = null;
			// The long type is cast to int; any value outside 0 to 3 is shown as a system message.
			switch ((int) item.getType()) {
			case 0: // 系统消息
				showString = "系统消息";
				break;
			case 1: // 广播消息
				showString = "广播消息";
				break;
			case 2: // 评论类型
					// 名字 在 xxx 中回复了你：这里是评论内容
				showString = item.getUser_nickname() + " 在" + item.getNews_title() + "中回复了你：";
				builder = new SpannableStringBuilder(showString);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(MsgActivity.this.getResources().getColor(R.color.text_green));
				// The green span covers the first place where the title occurs. For nickname "Ann"
				// and title "Patch" the text is "Ann 在Patch中回复了你：", and the span covers indices 5
				// to 10. With EXCLUSIVE_INCLUSIVE, text inserted at the end of the span would also
				// be coloured.
				builder.setSpan(redSpan, showString.indexOf(item.getNews_title()),
						showString.indexOf(item.getNews_title()) + item.getNews_title().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case 3:
				showString = item.getUser_nickname() + " 在" + item.getThread_title() + "中回复了你：";
				builder = new SpannableStringBuilder(showString);
				ForegroundColorSpan redSpan2 = new ForegroundColorSpan(MsgActivity.this.getResources().getColor(R.color.text_green));
				builder.setSpan(redSpan2, showString.indexOf(item.getThread_title()),
						showString.indexOf(item.getThread_title()) + item.getThread_title().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			default:
				showString = "系统消息";
				break;

			}

			if (builder == null) {
				holder.title.setText(showString);
			} else {
				holder.title.setText(builder);
			}

			holder.msg.setText(item.getContent());

			// Both delete handlers capture this row's position and message; they remove the row
			// from the adapter list, delete it from the store by msg_id, and then refresh the
			// list.
			holder.deleteHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(position);
					try {
						mStore.delectById(item.getMsg_id());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
			});

			holder.delect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(position);
					try {
						mStore.delectById(item.getMsg_id());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					notifyDataSetChanged();
				}
			});

			// Delete icons show only in edit mode; in normal mode a row is deleted by sliding it
			// open.
			if (mEditable) {
				holder.delect.setVisibility(View.VISIBLE);
			} else {
				holder.delect.setVisibility(View.GONE);
			}
			return slideView;
		}

	}

	private static class ViewHolder {
		public ImageView delect;
		public ImageView icon;
		public TextView title;
		public TextView msg;
		public ViewGroup deleteHolder;

		/**
		 * Looks up the widgets inside the SlideView that wraps the inflated list_item, including
		 * the holder delete area.
		 */
		ViewHolder(View view) {
			delect = (ImageView) view.findViewById(R.id.img_delect);
			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			msg = (TextView) view.findViewById(R.id.msg);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Plain holder for the sample rows built by getData.
	 */
	public class MessageItem {
		public int iconRes;
		public String title;
		public String msg;
		public String time;
		public SlideView slideView;
	}

}
