/*
 * Lists the current user's redeem codes and physical welfare items in one ListView, loaded from
 * the network by two background tasks run one after the other. PrizeGetTask clears the shared
 * mMyPrizeList, fills it with codes and then starts ShopGetTask, which appends the welfare items
 * after them. Both tasks drive the same LoadingHelper between the loading, content, empty and
 * retry states. Tapping a row reads the item stored as the row view's tag: shop items open the
 * shop detail screen, and other types open a reusable popup showing the code and its instructions.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.MyCdkeyInfo;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.module.more.bean.MyWelfateInfoWraper;
import com.evdavan.dota.assistant.module.more.bean.WelfareBase;
import com.evdavan.dota.assistant.module.more.net.PersonOwersDownloader;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.module.welfare.ui.ShopDetailActivity;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换码列表
 */
@ViewMapping(id = R.layout.my_cdkey_list)
public class MyCdkeyListActivity extends FragmentActivity implements View.OnClickListener {

    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;

    @ViewMapping(id = R.id.top_return)
    private TextView mBackBtnTextView;

    @ViewMapping(id = R.id.my_prize_list)
    private ListView mPrizeListView;

    private MyCdkeyListAdapter mAdapter;

    /**
     * Backing list for the adapter, holding codes first and then welfare items. Only PrizeGetTask
     * clears it, so a retry that restarts the chain does not leave rows from an earlier load
     * behind.
     */
    private ArrayList<WelfareBase> mMyPrizeList = new ArrayList<WelfareBase>();

    private LoadingHelper loadingHelper;

    private int prizeCount = 0;
    private int shopCount = 0;

    private ImageFetcherSizeOpen mImageFetcher;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before initViews, which uses the @ViewMapping fields straight away.
        ViewMappingUtil.mapView(this, this);
        initImageFetcher();
        initViews();
        // 从网络拉取当前用户所有的兑换码
        new PrizeGetTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetcher gets false while the screen is resumed and true while it is paused, so its
        // handling of pending loads follows the activity's visibility.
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

    private void initImageFetcher() {
        mImageFetcher = ImageWorkerManager.getImageFetcher();
    }

    private void initViews() {
        mTopTitleTextView.setText(R.string.myCdkeyList);
        mBackBtnTextView.setOnClickListener(this);

        // The retry action restarts the whole chain from PrizeGetTask, not only the stage that
        // failed.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 从网络拉取当前用户所有的兑换码
                new PrizeGetTask().execute();

            }
        }, "您还没有礼品哦~");

        loadingHelper.onCreateView(getLayoutInflater(), mPrizeListView);
        mPrizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the WelfareBase that the adapter sets on each row at the end of
                // getView, not its ViewHolder, which is stored under a separate key.
                WelfareBase welfareBase = ((WelfareBase) view.getTag());
                // 实物打开详情，兑换码弹出兑换码窗口
                if (welfareBase.welfareType == WelfareBase.TYPE_SHOP) {
                    startMyShopListActivity((MyWelfareInfo) welfareBase);
                } else {
                    // Every non-shop type is treated as a code here, since showPopupWindow casts
                    // the item at this position to MyCdkeyInfo.
                    showPopupWindow(mPrizeListView, welfareBase.welfareType, position);
                }
            }
        });
    }

    public void startMyShopListActivity(MyWelfareInfo myWelfareInfo) {

        WelfareShopModel welfare = MyShopListActivity.covnertMyWelfareInfo2WelfareShop(myWelfareInfo);
        // A null conversion result opens nothing.
        if (null != welfare) {
            Intent intent = ShopDetailActivity.getStartIntent(getApplicationContext(), welfare);
            startActivity(intent);
        }
    }

    /**
     * First stage of the load chain. It fetches the user's codes off the main thread and, on
     * success, starts ShopGetTask; on failure the chain stops here and the retry view is shown.
     */
    private class PrizeGetTask extends PriorityAsyncTask<Integer, Void, Result<ArrayList<MyCdkeyInfo>>> {

        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            // Switches to the loading view every time the task starts, including when it is
            // started from the retry button.
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<ArrayList<MyCdkeyInfo>> doInBackground(Integer... params) {
            PersonOwersDownloader personCDKeysDownloader = new PersonOwersDownloader(MyCdkeyListActivity.this);
            return personCDKeysDownloader.getMyCDKeys();
        }


        @Override
        protected void onPostExecute(Result<ArrayList<MyCdkeyInfo>> result) {
            super.onPostExecute(result);
            if (result.isHasReturnValidCode()) {

                // The list is cleared only on a valid response, so a failed reload keeps the
                // previous rows in mMyPrizeList.
                mMyPrizeList.clear();
                if(result.getResult()!=null&&result.getResult().size()>0)
                {
                	mMyPrizeList.addAll(result.getResult());
                	prizeCount = result.getResult().size();
                	
                	setAdapter();
                    loadingHelper.showContentView();

                }else{
                	// An empty code list is shown as empty for now. ShopGetTask, which is started
                	// below in either case, puts the loading view back and then decides from the
                	// combined list.
                	loadingHelper.showRetryViewForContentEmpty();
                }
                // 兑换码之后接着取实物
                new ShopGetTask().execute();

            } else {
                if (result.getErrorCode() == 6) {
                    // 取到这个错误码，代表已经登出，需要让用户重新登录
                    AccountManager.getInstance().logout(MyCdkeyListActivity.this.getApplicationContext());
                }

                loadingHelper.showRetryView(MyCdkeyListActivity.this.getApplicationContext(), result.getErrorCode());
            }

        }

    }

    
    /**
     * Second stage of the load chain. It appends the user's physical welfare items after the codes
     * already in mMyPrizeList, so it has to run after PrizeGetTask has cleared and filled the
     * list.
     */
    private class ShopGetTask extends PriorityAsyncTask<Integer, Void, Result<MyWelfateInfoWraper>> {

        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<MyWelfateInfoWraper> doInBackground(Integer... params) {
            PersonOwersDownloader personCDKeysDownloader = new PersonOwersDownloader(MyCdkeyListActivity.this);
            return personCDKeysDownloader.getMyWelfareList();
        }


        @Override
        protected void onPostExecute(Result<MyWelfateInfoWraper> result) {
            super.onPostExecute(result);
            if (result.isHasReturnValidCode()) {

            	// getResult() is dereferenced directly, so a valid response must carry a wrapper;
            	// only the inner list is checked for null.
            	List<MyWelfareInfo> list = result.getResult().getMyWelfareInfo();
            	if(null!=list&&list.size()>0)
            	{
            		mMyPrizeList.addAll(list);
            		shopCount = result.getResult().getMyWelfareInfo().size();
            	}
                
                // Empty or content is decided on the combined list. For example, 0 codes and 2
                // welfare items give a size of 2, so the content view is shown.
                if(mMyPrizeList.size()>0)
                {
                    loadingHelper.showContentView();

                }else{
                	loadingHelper.showRetryViewForContentEmpty();
                }
                // The adapter is rebuilt even when the list is empty, so the list view always ends
                // up with an adapter over the final combined list.
                setAdapter();
            } else {
                if (result.getErrorCode() == 6) {
                    // 取到这个错误码，代表已经登出，需要让用户重新登录
                    AccountManager.getInstance().logout(MyCdkeyListActivity.this.getApplicationContext());
                }

                // The codes loaded by the first stage stay in mMyPrizeList, but the retry view is
                // shown, and retrying reloads both stages.
                loadingHelper.showRetryView(MyCdkeyListActivity.this.getApplicationContext(), result.getErrorCode());
            }

        }

    }
    
    private void setAdapter() {
        // A new adapter is created over the same mMyPrizeList each time; the adapter stores this
        // list reference itself, not a copy.
        mAdapter = new MyCdkeyListAdapter(MyCdkeyListActivity.this, mMyPrizeList, mImageFetcher);
        mPrizeListView.setAdapter(mAdapter);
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

    public static Intent getStartIntent(Context context) {
        if (context == null) {
            // A null context is rejected here instead of building an Intent.
            throw new IllegalArgumentException("context can't be null!!!!");
        }
        Intent intent = new Intent(context, MyCdkeyListActivity.class);
        return intent;
    }

    /**
     * These popup views are built on the first showPopupWindow call and reused afterwards; a null
     * root means they have not been built yet.
     */
    private PopupWindow popupWindow;
    private View root;
    private TextView mTitleText;
    private TextView mNumberText;
    private TextView mDescText;
    private Button mCloseBtn;

    public void showPopupWindow(View anchor, int type, int position) {
        // The popup is built only once; later calls just refill the texts and show it again.
        if (root == null) {
            root = getLayoutInflater().inflate(R.layout.gift_pop_window, null);
            popupWindow = new PopupWindow(root,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A focusable popup takes key focus, which lets the Back key reach root's key listener
            // set below.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            mTitleText = (TextView) root.findViewById(R.id.gift_pop_title);
            mNumberText = (TextView) root.findViewById(R.id.gift_pop_number);
            mDescText = (TextView) root.findViewById(R.id.gift_pop_desc);
            mCloseBtn = (Button) root.findViewById(R.id.gift_pop_close);
            // A background drawable is set together with setOutsideTouchable, because PopupWindow
            // on older platforms needs one to be dismissed by outside touches and by Back.
            Drawable da = mContext.getResources().getDrawable(R.drawable.gift_pop_bg);
            popupWindow.setBackgroundDrawable(da);

        }

        // This cast holds only for non-shop rows, because the item click handler sends shop rows
        // to startMyShopListActivity instead.
        MyCdkeyInfo myCdkeyInfo = (MyCdkeyInfo) mMyPrizeList.get(position);

        mTitleText.setText(myCdkeyInfo.name);
        // A missing code or instruction hides its TextView. The explicit VISIBLE brings the view
        // back when the reused popup later shows an item that has a value.
        if (StringUtil.isNullOrEmpty(myCdkeyInfo.keycode)) {
            mNumberText.setVisibility(View.GONE);
        } else {
            mNumberText.setText(myCdkeyInfo.keycode);
            mNumberText.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNullOrEmpty(myCdkeyInfo.exchangeInstruction)) {
            mDescText.setVisibility(View.GONE);
        } else {
            mDescText.setText(myCdkeyInfo.exchangeInstruction);
            mDescText.setVisibility(View.VISIBLE);
        }

        // The listeners are reassigned on every show, and each one replaces the previous one, so
        // they do not pile up.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // A touch that reaches the popup's content view dismisses the popup and returns true,
        // which consumes the event.
        popupWindow.getContentView().setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean handled = false;

                // Only the Back key is consumed; other keys return false and are passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();
                    handled = true;
                }

                return handled;
            }
        });
    }
}
