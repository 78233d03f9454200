/*
 * Shows the signed-in user's list of claimed welfare prizes. onCreate binds the annotated views,
 * takes the shared image fetcher, sets up the loading helper and list, then starts ShopGetTask,
 * which downloads the list and, on success, copies it into mMyPrizeList and attaches a fresh
 * MyShopListAdapter. The loading helper switches between loading, content, empty and retry views,
 * and its retry click starts another ShopGetTask. Tapping a row converts that row's tagged
 * MyWelfareInfo into a WelfareShopModel and opens ShopDetailActivity, while each row's button
 * calls back into showVerifyDialog.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.module.more.bean.MyWelfateInfoWraper;
import com.evdavan.dota.assistant.module.more.net.PersonOwersDownloader;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.module.welfare.ui.ShopDetailActivity;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的奖品界面
 * 
 */
@ViewMapping(id = R.layout.my_welfare_list)
public class MyShopListActivity extends FragmentActivity implements
        View.OnClickListener {

    @ViewMapping(id = R.id.my_prize_list)
    private ListView mPrizeListView;
    /**
     * 顶部返回按钮
     */
    @ViewMapping(id = R.id.top_return)
    private TextView mBackBtnTextView;
    /**
     * 顶部标题
     */
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;
    /**
     * 奖品适配器
     */
    private MyShopListAdapter mAdapter;
    /**
     * 保存码列表
     */
    private ArrayList<MyWelfareInfo> mMyPrizeList = new ArrayList<MyWelfareInfo>();
    /**
     * 图片加载器
     */
    private ImageFetcherSizeOpen mImageFetcher;
    /**
     * 加载数据工具
     */
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which dereferences the mapped title, back button and list
        // fields.
        ViewMappingUtil.mapView(this, this);
        // The fetcher has to exist before onResume touches it and before setAdapter hands it to
        // the adapter.
        initImageFetcher();
        initViews();
        // The first load starts at once; loadingHelper, created in initViews just above, must
        // already exist because the task's onPreExecute uses it.
        new ShopGetTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the early-exit flag so rows load their images again after a pause.
        mImageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeFragmentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the fetcher is told to end its image tasks early.
        mImageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseFragmentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化图片加载器
     */
    private void initImageFetcher() {
        mImageFetcher = ImageWorkerManager.getImageFetcher();
    }

    /**
     * 初始化界面内容
     */
    private void initViews() {
        mTopTitleTextView.setText(R.string.myWelfares);
        mBackBtnTextView.setOnClickListener(this);
        // The click listener is the retry action: each press starts a new ShopGetTask, so several
        // loads can be in flight if it is pressed repeatedly.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShopGetTask().execute();
            }
        }, getString(R.string.noWelfareTips));
        // Gives the helper the inflater and the list view it swaps with its loading and retry
        // views.
        loadingHelper.onCreateView(getLayoutInflater(), mPrizeListView);
        mPrizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
             // The tag is the MyWelfareInfo that MyShopListAdapter.getView stored on this row
             // view, so no position lookup is needed.
             MyWelfareInfo myWelfareInfo = (MyWelfareInfo) view.getTag();
             WelfareShopModel welfare = covnertMyWelfareInfo2WelfareShop(myWelfareInfo);
             if(welfare!=null){
                 Intent intent = ShopDetailActivity.getStartIntent(getApplicationContext(), welfare);
                 startActivity(intent);
             }
            }
        });
    }
    
    /**
     * Copies the prize fields one-to-one into a new WelfareShopModel, mapping is_over to over and
     * icon to picUrl; exchanged is always set to true rather than read from the input, and the
     * result is never null.
     */
    public static WelfareShopModel covnertMyWelfareInfo2WelfareShop(MyWelfareInfo myWelfareInfo){
        WelfareShopModel welfare = new WelfareShopModel();
        welfare.setDescription(myWelfareInfo.description);
        welfare.setExchanged(true);
        welfare.setExchangePrice(myWelfareInfo.exchangePrice);
        welfare.setLeft(myWelfareInfo.left);
        welfare.setName(myWelfareInfo.name);
        welfare.setOver(myWelfareInfo.is_over);
        welfare.setPicUrl(myWelfareInfo.icon);
        welfare.setRule(myWelfareInfo.rule);
        welfare.setWelfareId(myWelfareInfo.welfareId);
        return  welfare;
    }

    /**
     * Called from the row button in MyShopListAdapter; the dialog is cancelable and is added under
     * the tag verifyDialog.
     */
    public void showVerifyDialog(MyWelfareInfo myWelfareInfo) {
        ConfirmShopDialogFragment fragment = ConfirmShopDialogFragment
                .newInstance(myWelfareInfo);
        fragment.setCancelable(true);
        fragment.show(this.getSupportFragmentManager(), "verifyDialog");
    }

    /**
     * Follows the AsyncTask callbacks: onPreExecute shows the loading view, doInBackground makes
     * the download call, and onPostExecute picks the view to show. The Integer parameters are not
     * used.
     */
    private class ShopGetTask extends
            PriorityAsyncTask<Integer, Void, Result<MyWelfateInfoWraper>> {
        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<MyWelfateInfoWraper> doInBackground(Integer... params) {
            // The downloader is given this activity as its context.
            PersonOwersDownloader personCDKeysDownloader = new PersonOwersDownloader(
                    MyShopListActivity.this);
            return personCDKeysDownloader.getMyWelfareList();
        }

        @Override
        protected void onPostExecute(Result<MyWelfateInfoWraper> result) {
            super.onPostExecute(result);
            // A valid code with a null or empty list shows the empty-content retry view; only a
            // valid, non-empty list reaches the content view.
            if (result.isHasReturnValidCode()) {
                List<MyWelfareInfo> list = result.getResult().getMyWelfareInfo();
                if ((list != null) && (list.size() > 0)) {
                    loadingHelper.showContentView();
                    // Clearing and refilling keeps the same list instance that the adapter was
                    // given.
                    mMyPrizeList.clear();
                    mMyPrizeList.addAll(list);
                    // A new adapter is built on every successful load instead of notifying the old
                    // one.
                    setAdapter();
                } else {
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                // 错误码6：需要重新登录
                if (result.getErrorCode() == 6) {
                    // The account is logged out first, and then the same retry view as for other
                    // errors is shown.
                    AccountManager.getInstance().logout(
                            getApplicationContext());
                }
                // Every failure, code 6 included, ends on the retry view for that error code.
                loadingHelper.showRetryView(getApplicationContext(),
                        result.getErrorCode());
            }
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // The adapter receives the mMyPrizeList reference, not a copy.
        mAdapter = new MyShopListAdapter(this, mMyPrizeList,
                mImageFetcher);
        mPrizeListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The back button closes this screen.
        case R.id.top_return:
            finish();
            break;
        default:
            break;
        }
    }
    
    public static Intent getStartIntent(Context context) {
        // Rejects a null context with IllegalArgumentException before building the Intent.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!!!!");
        }
        Intent intent = new Intent(context, MyShopListActivity.class);
        return intent;
    }

}
