/*
 * Shows the details of one gift pack, whose goods ID arrives as an intent extra built by
 * getStartIntent. Each onResume starts a GetGoodsTask that fetches the details through
 * ShopDownloader off the main thread, while LoadingHelper switches between loading, content and
 * retry views around goodsDetail. On success fillData fills the views and refills mWinnerList in
 * place, the same list the winner adapter reads. The try button leads to LotteryActivity only
 * after login, stock and network checks pass, and both back paths finish with RESULT_OK.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.net.NetworkUtil;
import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.welfare.bean.Lottery;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个礼包详情页
 * 
 */
@ViewMapping(id = R.layout.welfare_cdkey_detail)
public class CdkeyDetailActivity extends Activity implements OnClickListener {

    public static final String KEY_GOODS_ID = "key_goodsId_string";

    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;

    @ViewMapping(id = R.id.top_return)
    private TextView mBackBtnTextView;

    /**
     * Content root handed to LoadingHelper and later cast to ScrollView by scrollViewRunable, so
     * the layout must make this view a ScrollView.
     */
    @ViewMapping(id = R.id.goods_detail)
    private View goodsDetail;

    @ViewMapping(id = R.id.goods_logo)
    private ImageView goodsImage;

    @ViewMapping(id = R.id.goods_name)
    private TextView name;

    @ViewMapping(id = R.id.left_goods)
    private TextView left;

    @ViewMapping(id = R.id.goods_recommend)
    private TextView description;

    @ViewMapping(id = R.id.goods_winner_list_container)
    private LinearLayout winnerListContainer;

    @ViewMapping(id = R.id.goods_winner_list)
    private ListView winnerList;

    @ViewMapping(id = R.id.goods_try)
    private Button tryBtn;

    private ImageFetcherSizeOpen mImageFetcher;
    private String mGoodsID;
    private CdkeyDetailWinnerAdapter mWinnerAdapter;

    private WelfareCdkeyDetail mGoodsDetail;
    /**
     * Same instance passed to CdkeyDetailWinnerAdapter in onCreate; fillData clears and refills it
     * in place, so reassigning this field would leave the adapter showing the old list.
     */
    private List<WelfareCdkeyDetail.Winner> mWinnerList = new ArrayList<WelfareCdkeyDetail.Winner>();

    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because every call below touches a mapped view field.
        ViewMappingUtil.mapView(this, this);
        mGoodsID = getIntent().getStringExtra(KEY_GOODS_ID);

        initTopBar();
        initImageFetcher();
        setViewActions();

        // loading view
        loadingHelper = new LoadingHelper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the retry view reloads the details with a new task.
                new GetGoodsTask().execute();
            }
        });
        // Puts the loading and retry views in place around goodsDetail so that GetGoodsTask can
        // switch among them.
        loadingHelper.onCreateView(LayoutInflater.from(getApplicationContext()), goodsDetail);
        // The adapter keeps a reference to mWinnerList, not a copy, which is why fillData only
        // needs notifyDataSetChanged.
        mWinnerAdapter = new CdkeyDetailWinnerAdapter(this, mWinnerList);
        winnerList.setAdapter(mWinnerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets image loads run again; onPause sets this to true so pending loads stop early while
        // the screen is hidden.
        mImageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, "CdkeyDetailActivity");
        // Details are reloaded on every resume, so returning from LotteryActivity shows updated
        // stock and winners.
        new GetGoodsTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, "CdkeyDetailActivity");
    }

    private void initTopBar() {
        mTopTitleTextView.setText(R.string.cdkeyDetail);
        mBackBtnTextView.setOnClickListener(this);
    }

    private void initImageFetcher() {
        mImageFetcher = ImageWorkerManager.getImageFetcher();
    }

    private void setViewActions() {
        tryBtn.setOnClickListener(this);
    }

    /**
     * Runs in three steps: show the loading view, fetch the details for mGoodsID in the
     * background, then either fill the page or show the retry view with the server's error code.
     */
    private class GetGoodsTask extends PriorityAsyncTask<Integer, Void, Result<WelfareCdkeyDetail>> {

        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<WelfareCdkeyDetail> doInBackground(Integer... params) {
            ShopDownloader shopDownloader = new ShopDownloader(CdkeyDetailActivity.this);
            return shopDownloader.getCdkeyDetail(mGoodsID);
        }

        @Override
        protected void onPostExecute(Result<WelfareCdkeyDetail> result) {
            super.onPostExecute(result);
            // Success needs both a valid return code and a non-null body; any other result,
            // including a valid code with no body, ends on the retry view.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                goodsDetail.setVisibility(View.VISIBLE);
                mGoodsDetail = result.getResult();
                fillData();
                loadingHelper.showContentView();
            } else {
                loadingHelper.showRetryView(CdkeyDetailActivity.this, result.getErrorCode());
            }
        }
    };

    private void fillData() {
        mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
        mImageFetcher.loadImage(mGoodsDetail.picUrl, goodsImage);
        name.setText(mGoodsDetail.name);
        // The remaining count is put into the welfareLeftText format string and rendered as HTML,
        // so that string may carry markup.
        left.setText(Html.fromHtml(String.format(getString(R.string.welfareLeftText), mGoodsDetail.left)));
        // The button is disabled when no items are left or the event is over; for example, left =
        // 3 with isOver = true still disables it.
        if (mGoodsDetail.left == 0 || mGoodsDetail.isOver) {
            tryBtn.setEnabled(false);
        } else {
            tryBtn.setEnabled(true);
        }

        description.setText(mGoodsDetail.description);

        // When winners is null or empty the container is hidden and mWinnerList keeps whatever an
        // earlier load put in it.
        if ((mGoodsDetail.winners != null) && (mGoodsDetail.winners.size() > 0)) {
            winnerListContainer.setVisibility(View.VISIBLE);
            mWinnerList.clear();
            mWinnerList.addAll(mGoodsDetail.winners);
            mWinnerAdapter.notifyDataSetChanged();
        } else {
            winnerListContainer.setVisibility(View.GONE);
        }

        // Queued on the main thread so the scroll back to the top runs after this method and the
        // view updates above have finished.
        new Handler().post(scrollViewRunable);
    }

    Runnable scrollViewRunable = new Runnable() {
        @Override
        public void run() {
            ((ScrollView) goodsDetail).scrollTo(0, 0);
        }
    };

    /**
     * Throws IllegalArgumentException when context is null or goodsId is null or empty, so a
     * started page always has an ID to fetch.
     */
    public static Intent getStartIntent(Context context, String goodsId) {
        if ((context == null) || StringUtil.isNullOrEmpty(goodsId)) {
            throw new IllegalArgumentException("传入了为空的参数！");
        }
        Intent intent = new Intent(context, CdkeyDetailActivity.class);
        intent.putExtra(KEY_GOODS_ID, goodsId);
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Only the back text and the try button register this listener in onCreate.
        switch (v.getId()) {
            case R.id.top_return:
                setResultAndReturn();
                break;
            case R.id.top_rightBtn:
                startPersonActivity(getApplicationContext());
                break;
            case R.id.goods_try:
                tryLottery();
                break;
            default:
                break;
        }
    }

    private void startPersonActivity(Context context) {
        AccountManager mAccountManager = AccountManager.getInstance();
        if (mAccountManager.isHasLogin(getApplicationContext())) {
            Intent intent = MyCdkeyListActivity.getStartIntent(getApplicationContext());
            startActivity(intent);
        } else {
            mAccountManager.showSdkLogin(this, null);
        }
    }

    /**
     * The checks run in order: login first, then stock, then network, and only when all pass does
     * LotteryActivity start with the goods ID and name.
     */
    private void tryLottery() {
        if (!AccountManager.getInstance().isHasLogin(getApplicationContext())) {
            AccountManager.getInstance().showSdkLogin(this, null);
        } else {
            // Reads the count from the last successful load; fillData also disables the button in
            // this case.
            if (mGoodsDetail.left == 0) {
                Toast.makeText(this, R.string.goods_nothing, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!NetworkUtil.getInstance(this).isNetworkOK()) {
                Toast.makeText(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = LotteryActivity.getStartIntent(getApplicationContext(), mGoodsID, mGoodsDetail.name);
            startActivity(intent);
        }
    }

    private class LotteryTask extends PriorityAsyncTask<Void, Void, com.evdavan.dota.assistant.common.net.Result<Lottery>> {

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<Lottery> doInBackground(Void... params) {
            ShopDownloader shopDownloader = new ShopDownloader(CdkeyDetailActivity.this);
            return shopDownloader.getLotteryStatus(mGoodsID);
        }

        @Override
        protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<Lottery> result) {
            // 6: illegal token, -1: network error, 1: unknown error
            if (result.getErrorCode() == 6) {
                AccountManager.getInstance().logout(getApplicationContext());
            } else if (result.getErrorCode() == -1) {
                Toast.makeText(CdkeyDetailActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
            } else if (result.getErrorCode() == 1) {
                Toast.makeText(CdkeyDetailActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else if (result.isHasReturnValidCode() && (result.getResult() != null)) {
                Lottery lottery = result.getResult();
                if (lottery.isContinue()) {
                    Intent intent = LotteryActivity.getStartIntent(getApplicationContext(), mGoodsID, mGoodsDetail.name);
                    startActivity(intent);
                } else {
                    Toast.makeText(CdkeyDetailActivity.this, R.string.lottery_timesUseUp, Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    };

    /**
     * The system back key takes the same path as the top return button.
     */
    public void onBackPressed() {
        setResultAndReturn();
    };

    private void setResultAndReturn() {
        // RESULT_OK is set on every exit, whatever happened on the page.
        setResult(RESULT_OK);
        finish();
    }
}
