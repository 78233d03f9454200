/*
 * Shows a full-screen search dialog in which each change of the keyword text starts a background
 * search and fills a pull-to-refresh list with matching articles. Further pages of ten are added
 * when the user scrolls to the end. Each task keeps the keyword it started with, and its result is
 * applied only if that keyword is still current, because overlapping searches can finish in any
 * order. The downloaded list and its paging offset live in mResult, whose list the adapter reads
 * directly. Dismissing, by the button or a touch, clears the text and all of this state.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.net.ArticleDownloader;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleSearchDialog extends Dialog {
	
	public static final String CLASS_NAME = "ArticleSearchDialog";
	private Context mContext;
	/**
	 * Window sizing is done on the first show rather than in the constructor; this flag keeps it
	 * to once.
	 */
	private boolean isSetWindowParams = false;
	
	@ViewMapping(id = R.id.listview_parent)
    private LinearLayout listview_parent;
	@ViewMapping(id = R.id.search_Keywords)
	private EditText search_Keywords;
	@ViewMapping(id = R.id.informationListView)
	private RefreshListView informationListView;
	@ViewMapping(id = R.id.search_button)
	private TextView search_button;
	/**
	 * 当前项的position及收藏状态，由setPosition设置
	 */
	private static int listPosition = -2;
	/**
	 * Static, so they are shared by every dialog; setPosition writes them, the next item click
	 * applies a true/false or false/true pair to the article at listPosition, and -2 with both
	 * false means nothing is pending.
	 */
	private static boolean isCollected = false;
	private static boolean isCancelCollected = false;
	
	private LoadingHelper loadingHelper;
	// 关键字
	private String keyWords = "";
	
	private ArticleSearchListAdapter mInformationAdapter;
	private ImageFetcherSizeOpen mImageFetcher;
	
	/**
	 * Its list is the same object the adapter displays, so adding to it and calling
	 * notifyDataSetChanged updates the rows; it also holds the downOffset cursor used to request
	 * the next page.
	 */
	private com.evdavan.dota.assistant.common.net.Result<List<ArticleModel>> mResult = new com.evdavan.dota.assistant.common.net.Result<List<ArticleModel>>(
			new ArrayList<ArticleModel>());
	private TextView mFooterView;

	// 是否是滚动到ListView的最后一行
	private boolean mIsScrollFoot;
	// 是否加载下一页数据
	private boolean mIsLoadingFootData = false;
	// 有没有下一页
	private boolean canLoadMore = false;

	public ArticleSearchDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;
		initView();
		setViewAction();
	}
	
	@Override
	public void show() {
		super.show();
		if (!isSetWindowParams) {
			setWindowParams();
		}
		// Focus goes to the keyword field first; the keyboard is then requested from a Timer
		// thread after 998 ms.
		search_Keywords.requestFocus();
		Timer timer = new Timer();    
		timer.schedule(new TimerTask() {    
		  @Override    
		  public void run() {    
		    InputMethodManager inputManager = (InputMethodManager) search_Keywords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManager.showSoftInput(search_Keywords, 0);
		  }    
		}, 998);   
	}
	
	private void dismissDialog() {
		this.dismiss();
		// Clearing the text fires onTextChanged with empty text, which hides the list;
		// reInitalState then drops the old results and footer.
		search_Keywords.setText("");
		reInitalState();
	}
	
	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.dialog_article_search, null);
		// The @ViewMapping fields are bound from contentView here, before initListView and
		// setAdapter use them.
		ViewMappingUtil.mapView(this, contentView);
		this.setContentView(contentView);
		
		initImageFetcher();
        initListView();
		
        
        // 设置适配器
        setAdapter();
	}
	
	private void setViewAction() {
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
		search_Keywords.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text only hides the list; any other text becomes the keyword and starts a
				// first-page search, so every keystroke launches its own task.
				if (s.toString().equals("")) {
					listview_parent.setVisibility(View.INVISIBLE);
				} else {
					keyWords = s.toString();
					listview_parent.setVisibility(View.VISIBLE);
					initLodingView();
					loadData(InformationTaskType.TYPE_FIRST_GET);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
    private void loadData(InformationTaskType type) {
        new AcricleSearchListTask(type, mContext.getApplicationContext()).execute();
    }
	
    /**
     * 初始化加载视图
     */
    private void initLodingView() {
    	// Created once; its retry click reloads the first page for the current keyword.
    	if (loadingHelper == null) {
			loadingHelper = new LoadingHelper(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                loadData(InformationTaskType.TYPE_FIRST_GET);
	            }
	        },"没有匹配文章哦~");
	        loadingHelper.onCreateView(LayoutInflater.from(mContext
	                .getApplicationContext()), informationListView);
    	}
    }
    
    private void initImageFetcher() {
        // 初始化ImageFetcher
        mImageFetcher = ImageWorkerManager.getImageFetcher();
    }
    
    /**
     * 设置适配器
     */
    private void setAdapter() {
        // A new adapter is built only after reInitalState has set the field to null; otherwise the
        // existing one is just notified. Either way it wraps mResult's list itself.
        if (mInformationAdapter == null) {
            mInformationAdapter = new ArticleSearchListAdapter(mContext
                    .getApplicationContext(), mResult.getResult());
            informationListView.setAdapter(mInformationAdapter);
        }
        mInformationAdapter.notifyDataSetChanged();
    }
    
    private void initListView() {
    	 informationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(AbsListView view, int scrollState) {
                 // Image loading pauses while the list flings and resumes in any other scroll
                 // state.
                 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                     mImageFetcher.setPauseWork(true);
                 } else {
                     mImageFetcher.setPauseWork(false);
                 }

                 // A next page is requested only when scrolling stops at the bottom, more data is
                 // known to exist and no page request is running; mIsLoadingFootData is cleared
                 // when that request's result arrives.
                 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                         && ArticleSearchDialog.this.mIsScrollFoot && canLoadMore) {
                     if (!mIsLoadingFootData) {
                         loadData(InformationTaskType.TYPE_GET_OLDER);
                         mIsLoadingFootData = true;
                         if (mFooterView != null) {
                             mFooterView.setText(R.string.obtaining);
                         }
                     }
                 }
             }

             @Override
             public void onScroll(AbsListView view, int firstVisibleItem,
                     int visibleItemCount, int totalItemCount) {
                 // Example: first visible row 5 with 6 rows visible out of 11 gives 5 + 6 = 11, so
                 // the last row is on screen.
                 if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                     mIsScrollFoot = true;
                 } else {
                     mIsScrollFoot = false;
                 }

             }
         });
         // 下拉刷新数据
         informationListView.setRefreshPull(
                 RefreshListHelp.getRefreshHeader(),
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
            	 // Applies any pending favorite change before opening the clicked article.
            	 if (isCollected && !isCancelCollected) {
            		 // 收藏
					ArticleSearchDialog.this.mResult.getResult().get(listPosition).setIsFavo(1);
				} else if (!isCollected && isCancelCollected) {
					// 取消收藏
					ArticleSearchDialog.this.mResult.getResult().get(listPosition).setIsFavo(0);
				}
            	 
            	 // Row positions are one greater than indexes into mResult's list, so row 1 opens
            	 // element 0; the same shifted index goes into the detail intent.
            	 ArticleModel articleModel = ArticleSearchDialog.this.mResult
                         .getResult().get(position - 1);
                 String urlString = articleModel.getUrl();
                 if (urlString != null && !"".equals(urlString)) {
                 	mContext.startActivity(ArticleDetailActivity.getIntent(mContext
                     		.getApplicationContext(), articleModel, position - 1, CLASS_NAME));
                 }else{
                 	Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG).show();
                 }
 			}
         });
    }
    
 // 静态传参数给这个类
    public static void setPosition(int i, boolean isCollected, boolean isCancelCollected)  {
    	// Called from outside the dialog; the values persist across dialogs until reInitalState
    	// resets them.
    	ArticleSearchDialog.listPosition = i;
    	ArticleSearchDialog.isCollected = isCollected;
    	ArticleSearchDialog.isCancelCollected = isCancelCollected;
    }
    
    private void reInitalState() {
        // Empties the list the adapter shows, resets the offset and pending favorite state,
        // removes the footer and drops the adapter so the next setAdapter builds a fresh one.
        mResult.getResult().clear();
        mResult.setDownOffset("");
        setPosition(-2, false, false);
        removeListFooterView();
        mInformationAdapter = null;
    }
    
    private void loadNewestData() {
        loadData(InformationTaskType.TYPE_GET_NEWEST);
    }
    
    /**
     * 初始化加载更多视图
     */
    private void addListFooterView() {
        // Created at most once while it exists; adding it as not selectable keeps clicks on it
        // from reaching the item listener.
        if (mFooterView == null) {
            mFooterView = new TextView(mContext);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0,
                    LayoutUtil.GetPixelByDIP(mContext, 10), 0,
                    LayoutUtil.GetPixelByDIP(mContext, 20));
            informationListView.addFooterView(mFooterView, null, false);
        }
    }
    
    /**
     * 移除加载更多视图
     */
    private void removeListFooterView() {
        if (mFooterView != null) {
            informationListView.removeFooterView(mFooterView);
            // Nulling the field lets addListFooterView create a new footer for a later search.
            mFooterView = null;
        }
    }
    
    private void setWindowParams() {
        Window dialogWindow = this.getWindow();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Full width and height anchored at the top; a touch outside also cancels the dialog.
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.TOP;
        dialogWindow.setAttributes(params);
        this.setCanceledOnTouchOutside(true);
        isSetWindowParams = true;
    }
    
    /**
     * 任务类型
     * 
     */
    enum InformationTaskType {
        /**
         * Pull refresh and first get both request from the start with no offset; they differ in
         * how the result is shown.
         */
        TYPE_GET_NEWEST, 	 // 获取最新的资讯
        TYPE_GET_OLDER, 	 // 获取更多的资信
        TYPE_FIRST_GET 		 // 第一次获取
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the dialog itself rather than a child view dismisses it and
		// resets the search.
		dismissDialog();
		return true;
	}
    
    /**
     * One search request for one keyword; the task type chooses the offset sent and how the result
     * is merged into mResult.
     */
    private class AcricleSearchListTask
    extends
    PriorityAsyncTask<Void, Void, Result<ArrayList<ArticleModel>>> {
		/**
		 * Page size sent to the server and used to decide whether another page may exist.
		 */
		private static final int PER_PAGE_COUNT = 10;
		private final InformationTaskType currentType;
		private Context mContext;
		/**
		 * Copied from keyWords at construction, so it records the keyword this task was started
		 * for.
		 */
		private final String mKeyWords;

		public AcricleSearchListTask(InformationTaskType type, Context context){
			this.currentType = type;
			this.mKeyWords = keyWords;
			this.mContext = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Only the first search shows the loading view; paging and refresh use the footer and
			// the pull header.
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				loadingHelper.showLoadingView(false);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {

			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {

			}
		}


		@Override
		protected Result<ArrayList<ArticleModel>> doInBackground(
				Void... params) {
			ArticleDownloader acticleDownloader = new ArticleDownloader(
					mContext);
			Result<ArrayList<ArticleModel>> result = null;
			// First and newest requests send a null offset to start from the top; the older
			// request continues from the stored downOffset.
			if (currentType == InformationTaskType.TYPE_FIRST_GET) {
				result = acticleDownloader.searchArticleList(keyWords, null, PER_PAGE_COUNT);
			} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
				String downOffset = mResult.getDownOffset();
				result = acticleDownloader.searchArticleList(keyWords, downOffset, PER_PAGE_COUNT);
			} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
				result = acticleDownloader.searchArticleList(keyWords, null, PER_PAGE_COUNT);
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				Result<ArrayList<ArticleModel>> result) {
			super.onPostExecute(result);

			// Results for an older keyword are dropped, but paging and pull refresh still finish.
			if (!mKeyWords.equals(keyWords)) {
				if (currentType == InformationTaskType.TYPE_GET_OLDER) {
					mIsLoadingFootData = false;
				} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
					informationListView.refreshComplete();
				}
				return;
			}

			/**
			 * 根据请求数据的类型分别处理返回结果
			 */
			if (result != null ) {
				if (currentType == InformationTaskType.TYPE_FIRST_GET) {
					onPostFirstGetExecute(result);
				} else if (currentType == InformationTaskType.TYPE_GET_OLDER) {
					onPostGetOlderExecute(result);
				} else if (currentType == InformationTaskType.TYPE_GET_NEWEST) {
					onPostGetNewestExecute(result);
				}
			}
		}
		/**
		 * 处理下拉刷新数据返回
		 * 
		 * @param result
		 */
		private void onPostGetNewestExecute(
				Result<ArrayList<ArticleModel>> result) {
			// Only a valid, non-empty refresh replaces the list; error code -1 shows a network
			// toast, and the refresh animation ends in every case.
			if (result.isHasReturnValidCode()
					&& result.getResult() != null
					&& result.getResult().size() > 0) {

				// 清空之前数据
				reInitalState();

				// 添加下载数据
				mResult.getResult().addAll(result.getResult());
				// 设置本次偏移参数
				mResult.setDownOffset(result.getDownOffset());
				// 加载更多
				if (mResult.getResult().size() == PER_PAGE_COUNT) {
					addListFooterView();
					canLoadMore = true;
				} else {
					// 服务端总数据已经全部加载完成，只有一页数据
					canLoadMore = false;
				}
				// 设置适配器
				setAdapter();
			} else if (result.getErrorCode() == -1) {
				NetErrorHelper.toastNetError(mContext);
			}
			informationListView.refreshComplete();
		}

		/**
		 * 处理加载更多数据请求
		 * 
		 * @param result
		 */
		private void onPostGetOlderExecute(
				Result<ArrayList<ArticleModel>> result) {
			// Every branch checks mFooterView, since a new search or dismissal may have removed it.
			if(result.getErrorCode() == -1) {
				if (mFooterView != null) {
					mFooterView.setText(R.string.obtain_fail_checknetwork);
				}
				NetErrorHelper.toastNetError(mContext);
			} else if (result.getErrorCode() == 1) {
				if (mFooterView != null) {
					mFooterView.setText(R.string.obtain_fail_tryagain);
				}
			} else if (!result.isHasReturnValidCode()
					|| result.getResult() == null) {
				if (mFooterView != null) {
					mFooterView.setText(R.string.obtain_fail_tryagain);
				}
			} else {
				// 添加下载数据
				mResult.getResult().addAll(result.getResult());
				// 设置本次偏移参数
				mResult.setDownOffset(result.getDownOffset());
				// Example: a page of 7 is fewer than 10, so the footer is removed and paging
				// stops; a page of 10 keeps it going.
				if (result.getResult().size() < PER_PAGE_COUNT) {
					removeListFooterView();
					// 服务端总数据已经全部加载完成
					canLoadMore = false;
				} else {
					canLoadMore = true;
				}

				// 设置适配器
				setAdapter();
			}
			// Clearing the flag lets the next scroll to the bottom request another page, even
			// after a failure.
			if (mIsLoadingFootData) {
				mIsLoadingFootData = false;
			}
			
		}

		/**
		 * 处理第一次加载数据请求
		 * 
		 * @param result
		 */
		private void onPostFirstGetExecute(
				Result<ArrayList<ArticleModel>> result) {

			// Three outcomes: results replace the list, an empty result shows the empty retry
			// view, and an invalid code shows a retry view for that code.
			if (result.isHasReturnValidCode()) {
				if (result.getResult() != null
						&& result.getResult().size() > 0) {
					// The content view is shown before the reset and refill of mResult's list.
					loadingHelper.showContentView();
					// 清空之前数据
					reInitalState();

					// 添加下载数据
					mResult.getResult().addAll(result.getResult());
					// 设置本次偏移参数
					mResult.setDownOffset(result.getDownOffset());
					// 加载更多
					if (mResult.getResult().size() >= PER_PAGE_COUNT) {
						addListFooterView();
						canLoadMore = true;
					} else {
						canLoadMore = false;
					}
					// 设置适配器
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
