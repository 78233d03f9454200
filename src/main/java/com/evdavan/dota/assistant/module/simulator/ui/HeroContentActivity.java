/*
 * Shows one hero's detail screen as a tabbed pager, filled by a background download and framed by
 * a loading, retry and content view. onCreate reads hero_id, sets up the LoadingHelper and starts
 * HeroContentActivityTask, which fetches the hero through SimulatorDownloader. On success it
 * installs a HeroContentAdapter on heroPager and links heroIndicator to it. The equipment popup is
 * held in a single mEquip that showPopWindow and showEquipPopWindow replace. The static id and
 * AwakenStatus are shared by every instance; when they are set, leaving the screen relaunches it
 * for the stored hero.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator.TabPageIndicator;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.StringUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

@ViewMapping(id = R.layout.hero_content_main)
public class HeroContentActivity extends FragmentActivity {
    @ViewMapping(id = R.id.heroIndicator)
    TabPageIndicator heroIndicator;
    @ViewMapping(id = R.id.heroPager)
    ViewPager heroPager;
    @ViewMapping(id = R.id.layout)
    private LinearLayout layout;

    ArticleModel articleModel;
    /**
     * Mirrors the pager's selected position; only positions 0 to 2 change the top title.
     */
    int selectPageItemIndex = 0; //viewpage当前选中项
    private LoadingHelper loadingHelper;
    private HeroContentAdapter mAdapter;
    private static final String KEY_ARTICLE_MODEL = "key_article_model";

    @ViewMapping(id = R.id.top_return)
    private TextView top_return;
    @ViewMapping(id = R.id.top_title)
    private TextView top_title;
    /**
     * A value of -1 means no hero was passed; doInBackground then skips the download and returns
     * null.
     */
    int heroId = -1;
    private EquipmentPopupWindow mEquip;

    /**
     * These statics are shared by all instances: getStartIntent(context, hero_id, AwakenStatus)
     * sets them, and they are cleared only when the screen relaunches itself on return or back.
     */
    private static boolean AwakenStatus = false;
    private static int id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewMappingUtil.mapView(this,this);
        top_title.setText("英雄详情");
        // This has to be read before loadData(), because the background task reads heroId when it
        // runs.
        heroId = getIntent().getIntExtra("hero_id",-1);
        initIntentData(getIntent());
        // The helper must exist before loadData(), since onPreExecute calls
        // loadingHelper.showLoadingView.
        initLoadingHelper(savedInstanceState);
        loadData();
        // These three titles match the adapter's TITLE entries for positions 0 to 2. The first
        // page change replaces the hero name that onPostExecute may have set as the title.
        heroIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                selectPageItemIndex = arg0;
                if(selectPageItemIndex == 0) {
                    top_title.setText("英雄详情");
                }else if(selectPageItemIndex == 1) {
                    top_title.setText("进阶装备");
                }else if(selectPageItemIndex == 2) {
                    top_title.setText("英雄攻略");
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        this.top_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After finishing, a pending AwakenStatus reopens a new screen for the static id
                // and clears the flag. Unlike the back key, this path does not check that id is
                // -1.
                finish();
                if(AwakenStatus){
                    AwakenStatus = false;
                    Intent intent = getStartIntent(HeroContentActivity.this);
                    intent.putExtra("hero_id",id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeFragmentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }

    /**
     * Passed into each EquipmentPopupWindow, so a popup can ask the activity to replace it with a
     * popup for another item.
     */
    public EquipmentPopupWindow.PopWindowCallback myCallBack = new EquipmentPopupWindow.PopWindowCallback() {
        @Override
        public void showNewPopCallBack(GoodsContentModel goodsModel) {
            showPopWindow(goodsModel);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible equipment popup. Only when no popup is showing does it
        // finish and, if AwakenStatus is set and id is not -1, relaunch for id. Back is always
        // consumed; other keys return false, so they are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mEquip!=null&&mEquip.isShowing()){
                mEquip.dismiss();
            }else {
                finish();
                if (AwakenStatus&&id!=-1) {
                    AwakenStatus = false;
                    Intent intent = getStartIntent(HeroContentActivity.this);
                    intent.putExtra("hero_id", id);
                    startActivity(intent);
                }
            }
            return true;
        }
        return false;
    }

    private void initLoadingHelper(Bundle savedInstanceState){
        // Clicking retry reruns the whole download. The string is what the helper shows when there
        // is no data.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        }, "目前还没有数据");
        // The loading, retry and content views are created inside the mapped layout container.
        loadingHelper.onCreateView(LayoutInflater.from(this), layout);

    }

    /**
     * Runs the download off the main thread. onPreExecute and onPostExecute switch the helper's
     * views on the UI side.
     */
    private class HeroContentActivityTask extends PriorityAsyncTask<Void, Void, Result<HeroContentModel>>{

        private Context mContext;

        public HeroContentActivityTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            loadingHelper.showLoadingView(false);
        }


        @Override
        protected Result<HeroContentModel> doInBackground(Void... params) {
            SimulatorDownloader mDownloader = new SimulatorDownloader(HeroContentActivity.this);
            Result<HeroContentModel> result = null;
            // With heroId at -1 the result stays null.
            if(heroId!=-1) {
                result = mDownloader.getHeroContentList(String.valueOf(heroId));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<HeroContentModel> result) {
            super.onPostExecute(result);
            // A null result changes nothing, so the loading view shown in onPreExecute stays up.
            if (result != null) {
                if (result.isHasReturnValidCodeSimulator()) {
                    if(result.getResult()!=null){
                        // The hero name replaces the default title only when it is non-empty.
                        if (!StringUtil.isNullOrEmpty(result.getResult().getHeroName())){
                            top_title.setText(result.getResult().getHeroName());
                        }
                        mAdapter = new HeroContentAdapter(result,  getSupportFragmentManager());
                        heroPager.setAdapter(mAdapter);
                        // The limit equals the page count (3 by default), so all pages stay alive
                        // and their fragments are not rebuilt while swiping.
                        int pageLimit = mAdapter.getCount();
                        heroPager.setOffscreenPageLimit(pageLimit);
                        //设置指示器
                        heroIndicator.setViewPager(heroPager);
                        loadingHelper.showContentView();
                    }else{
                        // A valid code with no model shows the empty-content retry view.
                        loadingHelper.showRetryViewForContentEmpty();
                    }
                } else {
                    // Any other code shows the retry view with the server's error code; retry
                    // calls loadData again.
                    loadingHelper.showRetryView(HeroContentActivity.this, result.getErrorCode());
                }
            }
        }
    }

    private void loadData() {
        new HeroContentActivityTask(this).execute();
    }
    private void initIntentData(Intent intent) {
        if (intent == null)
        {
            Toast.makeText(HeroContentActivity.this,R.string.dataError, Toast.LENGTH_LONG).show();
        }
        else
        {
            // The ArticleModel is read under KEY_ARTICLE_MODEL. A null intent only shows a toast.
            articleModel = (ArticleModel) intent.getSerializableExtra(KEY_ARTICLE_MODEL);
        }
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, HeroContentActivity.class);
        return intent;
    }
    /**
     * This records hero_id and the flag only in the shared static fields. The returned intent
     * carries no hero_id extra, so onCreate still reads hero_id only from an extra the caller
     * adds.
     */
    public static Intent getStartIntent(Context context, int hero_id ,boolean AwakenStatus) {
        Intent intent = new Intent(context, HeroContentActivity.class);
        id = hero_id;
        HeroContentActivity.AwakenStatus = AwakenStatus;
        return intent;
    }

    public void showPopWindow(GoodsContentModel goodsModel) {
        // Only one popup is kept: an existing one is dismissed and dropped before the new one is
        // built.
        if (mEquip != null) {
            mEquip.dismiss();
            mEquip = null;
        }

        mEquip = new EquipmentPopupWindow(HeroContentActivity.this, goodsModel,
                DeviceUtil.getScreenWidthInPixel(HeroContentActivity.this), myCallBack);
        // The popup is anchored at offset 0,0 relative to the indicator's window and sized to the
        // full screen width.
        mEquip.showAtLocation(heroIndicator, 0, 0);
    }

    public void showEquipPopWindow(GoodsContentModel goodsModel,String goodId) {
        if (mEquip != null) {
            mEquip.dismiss();
            mEquip = null;
        }

        mEquip = new EquipmentPopupWindow(HeroContentActivity.this, goodsModel,
                DeviceUtil.getScreenWidthInPixel(HeroContentActivity.this), myCallBack,goodId);
        mEquip.showAtLocation(heroIndicator, 0, 0);
    }
}
