/*
 * Shows a paged, filterable list of goods and opens a detail screen for a tapped row. Three filter
 * values (rarity, type, search keyword) live in goodsParams, and each change to them starts a
 * GetProirtetyListTask. That task fetches a page through SimulatorDownloader in the background and
 * merges it into the shared mResult list that the adapter displays. Loads are a first page with a
 * loading view, a pull-to-refresh of the first page, or the next page appended when the list comes
 * to rest at its footer. Rarity and type choices come from one reused PopupWindow whose adapter is
 * swapped for each button.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.evdavan.dota.assistant.module.simulator.bean.ProirtetyModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

@ViewMapping(id=R.layout.proirtety_list)
public class ProirtetyActivity extends Activity implements OnClickListener{
	
	@ViewMapping(id=R.id.proitetyListView)
	private RefreshListView listView;
	@ViewMapping(id=R.id.allProirtety)
	private Button allProirtety;
	@ViewMapping(id=R.id.rarityProirtety)
	private Button rarityProirtety;
	@ViewMapping(id=R.id.typeProirtety)
	private Button typeProirtety;
	
	@ViewMapping(id=R.id.hero_top_return)
	private TextView hero_top_return;
	
	@ViewMapping(id=R.id.search_hero)
	private EditText search_hero;
	/**
	 * Built over mResult's own list instance, so adding to that list and notifying is enough to
	 * show new rows; set to null by reInitialStatus so the next setAdapter builds and attaches a
	 * fresh one.
	 */
	private ProirtetyAdapter adapter;
	/**
	 * Non-null exactly while a footer is attached to listView; its text reports the state of the
	 * next-page load.
	 */
	private TextView mFooterView;
	/**
	 * True only after the last successful load returned a full page of PAGE_NUM items, which is
	 * what allows a scroll-triggered next-page load.
	 */
	private boolean canLoadMore = false;
	private ImageFetcherSizeOpen imageFetcher;
	private LoadingHelper loadingHelper;
	/**
	 * Guards against starting a second next-page load while one is running; cleared when the
	 * GET_MORE reply is handled.
	 */
	private boolean mIsLoadingFootData=false;
	/**
	 * Set by onScroll when the last row is visible, and read when scrolling stops.
	 */
	private boolean mIsScrollFoot;
	/**
	 * Accumulated rows plus the page offset the server returned, shared between the UI thread and
	 * the task's background step.
	 */
	private Result<ArrayList<ProirtetyModel>> mResult = new Result<ArrayList<ProirtetyModel>>(new ArrayList<ProirtetyModel>());
	private PopupWindow popupWindow;
	/**
	 * Open/closed toggles for the two filter buttons; every popup dismissal path resets both to
	 * false.
	 */
	private boolean israrityPressed = false;
	private boolean istypePressed = false;
	private View root = null;
	private String [] rarityTitle = null;
	private String [] typeTitle = null;
	/**
	 * Filter slots sent with every request: index 0 rarity, index 1 type, index 2 search keyword;
	 * an empty string means no filter.
	 */
	private String [] goodsParams = null;
	private ListView dialogList;
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Which title set the popup is showing; true for rarity, false for type.
	 */
	private boolean isColor = true;
	/**
	 * Counter of first-page requests; each FIRST_GET task keeps its own number so only the newest
	 * reply is applied.
	 */
	private int mFirstGetSeq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before anything else touches the annotated view fields, which stay null until
		// it binds them.
		ViewMappingUtil.mapView(this, this);
		initImageFetcher();
		initLoadingHelper(savedInstanceState);
		initViewActions();
		setAdapter();
		search_hero.setHint("搜索物品");
		// Created before the first loadData because the background step reads all three slots.
		goodsParams=new String [] {"","",""};
		loadData(LoadType.FIRST_GET);
		allProirtety.setOnClickListener(this);
		rarityProirtety.setOnClickListener(this);
		typeProirtety.setOnClickListener(this);
		hero_top_return.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the shared image fetcher resume work that onPause told it to abandon.
		imageFetcher.setExitTasksEarly(false);
		UmengUtil.onResumeActivity(this, "ProirtetyActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		UmengUtil.onPauseActivity(this, "ProirtetyActivity");
	}
	private void initViewActions() {
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the list flings and resumed in any other scroll
				// state, so decoding does not compete with fast scrolling.
				if(scrollState==OnScrollListener.SCROLL_STATE_FLING){
					imageFetcher.setPauseWork(true);
				}else{
					imageFetcher.setPauseWork(false);
				}
				// A next-page load starts only when scrolling has stopped at the bottom, a full
				// page was last received, and no next-page load is already running.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsScrollFoot && canLoadMore &&!mIsLoadingFootData) {
					loadData(LoadType.GET_MORE);
					mIsLoadingFootData = true;
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtaining);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible row 5 plus 6 visible rows equals a total of 11, so the
				// bottom is on screen; header and footer rows count in these numbers.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					mIsScrollFoot = true;
				} else {
					mIsScrollFoot = false;
				}
			}
		});
		listView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new OnPullRefreshListener() {
			@Override
			public void onPullRefresh() {
				loadData(LoadType.FRESH_FIRST_PAGE);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=EquipmentPropertyActivity.getStartIntent(ProirtetyActivity.this);
			ArrayList<ProirtetyModel> list =mResult.getResult();
			if(list      !=null){
			// One is subtracted from the list position, so row 1 maps to data index 0.
			String goodsId=list.get(position-1).getGoodsId();
			intent.putExtra("goodsId", goodsId);
			startActivity(intent);
			}
			}
		});
		search_hero.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every keystroke, so each character starts a new first-page request; the
				// sequence check in onPostExecute discards replies that have been superseded.
				String keyWords=s.toString();
				if(keyWords !=null){
					goodsParams[2]=keyWords;
					loadData(LoadType.FIRST_GET);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Adds at most one non-selectable footer, with 10dp padding on top and 20dp below.
	 */
	private void addListFooterView() {
		if (mFooterView == null) {
			mFooterView = new TextView(this);
			mFooterView.setText(R.string.obtain_more);
			mFooterView.setGravity(Gravity.CENTER);
			mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
			listView.addFooterView(mFooterView, null, false);
		}
	}
	private void removeListFooterView() {
		if (mFooterView != null) {
			listView.removeFooterView(mFooterView);
			mFooterView = null;
		}
	}

	private void loadData(LoadType loadType) {
		new GetProirtetyListTask(this, loadType).execute();
	}
	/**
	 * Empties the shared list, clears the offset and footer, and drops the adapter so the next
	 * setAdapter rebinds from scratch.
	 */
	private void reInitialStatus() {
		mResult.getResult().clear();
		mResult.setDownOffset("");
		removeListFooterView();
		adapter = null;
	}
	/**
	 * 图片下载初始化
	 */
	private void initImageFetcher() {
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}
	/**
	 * loading数据框
	 */
	private void initLoadingHelper(Bundle savedInstanceState) {
		// The retry view's click handler reloads the first page with the current filters.
		loadingHelper = new LoadingHelper(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(LoadType.FIRST_GET);
			}
		},"没有物品哦~");
		// Attaches the loading, empty and retry views to listView.
		loadingHelper.onCreateView(LayoutInflater.from(this), listView);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * 设置列表adapter
	 */
	public void setAdapter() {
		// Creates the adapter only once per reset; later calls just refresh the rows it already
		// holds.
		if (adapter == null) {
			adapter = new ProirtetyAdapter(this, imageFetcher, mResult.getResult());
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载数据类型
	 */
	enum LoadType {
		FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);
		/**
		 * Int mirrors of the constructor codes, used as switch labels in onPostExecute; each must
		 * stay equal to its constant's typeCode or that load kind will fall to the default branch.
		 */
		static final int TYPE_FIRST_GET = 0;
		static final int TYPE_FRESH_FIRST_PAGE = 1;
		static final int TYPE_GET_MORE = 2;
		private int typeCode;
		LoadType(int typeCode) {
			this.typeCode = typeCode;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hero_top_return:
			finish();
			break;
		case R.id.allProirtety:
			// Clears all three filters and restores both button labels before reloading; clearing
			// the search box may also fire the text watcher, and the sequence check keeps only the
			// newest first-page reply.
			goodsParams[0]="";
			goodsParams[1]="";
			goodsParams[2]="";
			search_hero.setText("");
			rarityProirtety.setText("按稀有度");
			typeProirtety.setText("按类型");
			loadData(LoadType.FIRST_GET);
			break;
		case R.id.rarityProirtety:
			// A press opens the popup if the toggle was off and closes it otherwise; the title
			// array is built once and reused.
			israrityPressed = !israrityPressed;
			if (israrityPressed) {
				setRightDrawable(rarityProirtety, R.drawable.pullup);
				rarityProirtety.setTextColor(this.getResources().getColor(R.color.common_blue));
				if(rarityTitle==null){
					rarityTitle=new String[]{"全部","紫色","蓝色","绿色","白色","橙色"}; 
				}
				isColor=true;
				showPopupWindow(rarityProirtety, rarityTitle,isColor);
			} else {
				setRightDrawable(rarityProirtety, R.drawable.pulldown);
				rarityProirtety.setTextColor(this.getResources().getColor(R.color.textBlack));
				dismissPopupWindow();
			}
			break;
		case R.id.typeProirtety:
			istypePressed = !istypePressed;
			if (istypePressed) {
				setRightDrawable(typeProirtety, R.drawable.pullup);
				typeProirtety.setTextColor(this.getResources().getColor(R.color.common_blue));
				if(typeTitle==null){
					typeTitle=new String[]{"全部","零件","合成品","卷轴","消耗品"}; 
				}
				isColor=false;
				showPopupWindow(typeProirtety, typeTitle,isColor);
			} else {
				setRightDrawable(typeProirtety, R.drawable.pulldown);
				typeProirtety.setTextColor(this.getResources().getColor(R.color.textBlack));
				dismissPopupWindow();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 为按钮右侧绑定一个图片
	 */
	public void setRightDrawable(Button button, int drawId) {
		Resources res = this.getResources();
		Drawable img_off = res.getDrawable(drawId);
		// setCompoundDrawables draws with the drawable's existing bounds, so bounds are set to its
		// minimum size first or nothing would be visible.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		button.setCompoundDrawables(null, null, img_off, null);
	}

	public void showPopupWindow(final Button button, final String[] title,final boolean isColor) {
		int[] buttonLoca = new int[2];		
		int popupHeight=0;
		// The popup view, list and window are built on first use only; later calls reuse them and
		// only swap the adapter and height.
		if (root == null) {
			root = this.getLayoutInflater().inflate(R.layout.proirtety_dialog, null);
			 dialogList = (ListView) root.findViewById(R.id.listDialog); 
			 arrayAdapter = new ArrayAdapter<String>(ProirtetyActivity.this, R.layout.proitety_arrayitem,title); 
				dialogList.setAdapter(arrayAdapter);
				int popupWidth = this.getResources().getDimensionPixelSize(R.dimen.dialogWidth);
				popupWindow = new PopupWindow(root,popupWidth,popupHeight );
				root.setFocusable( true ); 
		        root.setFocusableInTouchMode( true );
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
		}
		// The height is one row height per title, six for rarity and five for type; with a 40px
		// row the rarity popup is 240px tall.
		if(isColor){
			popupHeight=this.getResources().getDimensionPixelSize(R.dimen.popupHeight)*6;
		}else{
			popupHeight=this.getResources().getDimensionPixelSize(R.dimen.popupHeight)*5;
		}
		popupWindow.setHeight(popupHeight);
		// The adapter is rebuilt on each call because the same list may show either title set.
		arrayAdapter = new ArrayAdapter<String>(ProirtetyActivity.this, R.layout.proitety_arrayitem,title); 
		dialogList.setAdapter(arrayAdapter);
		// 弹出窗体显示在按钮下方
		button.getLocationOnScreen(buttonLoca);
		int width = button.getWidth();
		int height = button.getHeight();
		// Example: a button at x=300, y=100 with width 150 and height 60 places the popup at
		// x=300-50=250 and y=100+38+30=168.
		popupWindow.showAtLocation(button, Gravity.NO_GRAVITY, buttonLoca[0] - width /3, buttonLoca[1]+38+height / 2);
		// 响应点击任意处，隐藏popopWindow
		popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.setFocusable(true);
				popupWindow.dismiss();
				setRightDrawable(button, R.drawable.pulldown);
				button.setTextColor(ProirtetyActivity.this.getResources().getColor(R.color.textBlack));
				if (israrityPressed||istypePressed) {
					israrityPressed = false;
					istypePressed = false;
				}
				return true;
			}
		});
		dialogList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				setRightDrawable(button, R.drawable.pulldown);
				button.setTextColor(ProirtetyActivity.this.getResources().getColor(R.color.textBlack));
				if (israrityPressed||istypePressed) {
					israrityPressed = false;
					istypePressed = false;
				}
				// Position 0 is the "all" entry, so the slot is cleared and the default label
				// comes back; any other choice stores its title as the filter and shows it on the
				// button.
				if(isColor){
					goodsParams[0]=title[position];
					if(position==0){
						button.setText("按稀有度");
						goodsParams[0]="";
					}else{
						button.setText(title[position]);
					}
				}else if(isColor==false){
					goodsParams[1]=title[position];
					if(position==0){
						button.setText("按类型");
						goodsParams[1]="";
					}else{
						button.setText(title[position]);
					}
				}
				// Every selection, including "all", restarts from the first page.
				loadData(LoadType.FIRST_GET);
			}
		});
		 root.setOnKeyListener(new OnKeyListener() {			
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back closes the popup and is consumed; other keys pass through.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						popupWindow.setFocusable(true);
						popupWindow.dismiss();
						setRightDrawable(button, R.drawable.pulldown);
						button.setTextColor(ProirtetyActivity.this.getResources().getColor(R.color.textBlack));
						if (israrityPressed||istypePressed) {
							israrityPressed = false;
							istypePressed = false;
						}
						return true;
					}else{
						return false;
					}
				}
			}); 
	}
	public void dismissPopupWindow() {
		popupWindow.dismiss();
	}
	/**
	 * 下载物品列表 网络请求的任务
	 */
	private class GetProirtetyListTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<ProirtetyModel>>>{
		private static final int PAGE_NUM = 10;
		private LoadType loadType;
		private Context mContext;
		private int seq;
		/**
		 * Only FIRST_GET tasks take a sequence number; the other kinds keep 0 and are never
		 * checked against it.
		 */
		public GetProirtetyListTask(Context context, LoadType loadType) {
			this.loadType = loadType;
			if (loadType == LoadType.FIRST_GET) {
				seq = ++mFirstGetSeq;
			}
			mContext = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			if (loadType == LoadType.FIRST_GET) {
				loadingHelper.showLoadingView(false);
			}
		}
		@Override
		protected Result<ArrayList<ProirtetyModel>> doInBackground(Void... params) {
			SimulatorDownloader simulatorDownloader = new SimulatorDownloader(ProirtetyActivity.this);
			String downOffset = "1";
			if (loadType == LoadType.GET_MORE) {
				// The next page is the last stored offset plus one, e.g. "2" becomes "3"; a first
				// page or refresh always requests "1".
				int num = Integer.valueOf(mResult.getDownOffset()).intValue() + 1;
				downOffset = String.valueOf(num);
			}
			// The filters are read when the background step runs, not when the task was created.
			String color = goodsParams[0];
			String type=goodsParams[1];
			String goodsName=goodsParams[2];
			Result<ArrayList<ProirtetyModel>> result = simulatorDownloader.getGoodsList(downOffset,color,type,goodsName,PAGE_NUM);
			return result;
		}
		@Override
		protected void onPostExecute(Result<ArrayList<ProirtetyModel>> result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			}
			// A first-page reply superseded by a newer first-page request is dropped.
			if (loadType == LoadType.FIRST_GET && seq != mFirstGetSeq) {
				return;
			}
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

		private void onFirstGetPostExecute(Result<ArrayList<ProirtetyModel>> result) {
			if (result.isHasReturnValidCodeSimulator()) {
				// The list is replaced only when at least one row arrives; an empty reply shows
				// the empty view and leaves mResult as it was.
				if (result.getResult() != null && result.getResult().size() > 0) {
					reInitialStatus();
					mResult.getResult().addAll(result.getResult());
					mResult.setDownOffset(result.getDownOffset());
					// After the reset mResult holds only this page, so a size of PAGE_NUM or more
					// means more pages may exist; 10 rows keeps the footer, 7 removes it.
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
					loadingHelper.showRetryViewForContentEmpty();
				}
			} else {
				loadingHelper.showRetryView(ProirtetyActivity.this, result.getErrorCode());
			}
		}
		

		private void onFreshFirstPagePostExecute(Result<ArrayList<ProirtetyModel>> result) {
			if (result.isHasReturnValidCodeSimulator()) {
				if (result.getResult() != null && result.getResult().size() > 0) {
					// Same replacement as a first load, but without touching the loading view, and
					// a failed or empty refresh keeps the rows already shown.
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
			} else {
				// -1: 网络连接失败
				if (result.getErrorCode() == -1) {
					NetErrorHelper.toastNetError(ProirtetyActivity.this);
				}
			}
			// Ends the pull-to-refresh animation on every outcome that reaches this point.
			listView.refreshComplete();

		}

		private void onGetMorePostExecute(Result<ArrayList<ProirtetyModel>> result) {
			if (result.isHasReturnValidCodeSimulator()) {
				if (result.getResult() != null) {
					// New rows are appended, and the offset moves forward so the next request asks
					// for the following page.
					mResult.getResult().addAll(result.getResult());
					mResult.setDownOffset(result.getDownOffset());
				}
				// A short or missing page ends paging by removing the footer; a full page keeps it
				// so another load can start.
				if (result.getResult() != null && result.getResult().size() >= PAGE_NUM) {
					addListFooterView();
					canLoadMore = true;
				} else {
					removeListFooterView();
					canLoadMore = false;
				}
				setAdapter();
			} else {
				// On failure the rows and offset stay as they are and the footer text tells the
				// user the load failed, so the next stop at the bottom retries the same page.
				if (result.getErrorCode() == -1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_checknetwork);
					}
					NetErrorHelper.toastNetError(ProirtetyActivity.this);
				}  else if (result.getErrorCode() == 1) {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				} else {
					if (mFooterView != null) {
						mFooterView.setText(R.string.obtain_fail_tryagain);
					}
				}
			}
			// Cleared on success and failure alike so scrolling can trigger the next load.
			if (mIsLoadingFootData) {
				mIsLoadingFootData = false;
			}
		}
	}
	/**
	 * Builds a plain explicit intent for this screen, with no extras.
	 */
	public static Intent getStartIntent(Context context){
		Intent intent = new Intent(context,ProirtetyActivity.class);
		return intent;
	}
}
