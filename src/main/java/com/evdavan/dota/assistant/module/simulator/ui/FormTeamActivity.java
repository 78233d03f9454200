/*
 * Shows a paged hero list that can be filtered by type, by rank and by a typed name, and keeps a
 * separate selection list of heroes seeded from the comma-separated "hero_id" extra. Every filter
 * change starts a GetFormTeamListTask, which reads the shared heroParams array and the page offset
 * held in mResult, then merges its reply into mResult's list and drives the footer, the loading
 * views and the adapter. Leaving through back or the return view publishes the flag, the filters
 * and the comma-joined selected ids to HomeFragment's static setters. The confirm view forwards
 * the same filters and ids to FormTeamRecommendedActivity.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.NetErrorHelper;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.home.ui.HomeFragment;
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选出英雄，组建英雄矩阵
 */
@ViewMapping(id = R.layout.formteam_main)
public class FormTeamActivity extends Activity implements View.OnClickListener{

    @ViewMapping(id = R.id.teamListView)
    private RefreshListView teamListView;
    @ViewMapping(id = R.id.typeHero)
    private Button typeHero;
    @ViewMapping(id = R.id.rankHero)
    private Button rankHero;
    @ViewMapping(id = R.id.allHero)
    private Button allHero;
    @ViewMapping(id = R.id.fromteamText)
    private Button fromteamText;
    @ViewMapping(id = R.id.teamClear)
    private RelativeLayout teamClear;
    @ViewMapping(id = R.id.search_hero)
    private EditText search_hero;

    private TextView mFooterView;
    /**
     * Holds every hero loaded so far for the current filters, plus the offset string of the last
     * page fetched; the list object is cleared in place rather than replaced.
     */
    private com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> mResult = new com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>>(new ArrayList<HeroModel>());
    /**
     * True only after a page reply holding at least 18 heroes, meaning another page may exist.
     */
    private boolean canLoadMore = false;
    /**
     * Set by onScroll when the last visible row is the last row of the list.
     */
    private boolean mIsScrollFoot;
    /**
     * Blocks a second load-more request until onGetMorePostExecute clears it.
     */
    private boolean mIsLoadingFootData = false;
    @ViewMapping(id = R.id.hero_top_return)
    private TextView hero_top_return;
    @ViewMapping(id = R.id.hero_search_button)
    private TextView hero_search_button;		//确定按钮

    private ImageFetcherSizeOpen imageFetcher;
    private LoadingHelper loadingHelper;
    private FormTeamAdapter teamAdapter;

    /**
     * Press toggles for the two filter buttons; any popup dismissal resets both to false.
     */
    private boolean isrankPressed = false;
    private boolean istypePressed = false;
    /**
     * Popup content view, inflated on the first showPopupWindow call and reused for both filter
     * buttons.
     */
    private View root = null;
    private ListView dialogList;
    private ArrayAdapter<String> arrayAdapter;
    private PopupWindow popupWindow;
    private String[] rankDesc = null;
    private String[] typeDesc = null;
    /**
     * Heroes currently picked for the team, separate from the loaded list in mResult; other code
     * reaches it through getList and setMlist.
     */
    private List<HeroModel> mlist = new ArrayList<HeroModel>();
    private String[] heroParams = null;	//(0:定位1:排序2:hero_name)
    /**
     * Rises by one for each FIRST_GET task constructed; a FIRST_GET reply is applied only if its
     * seq still equals this value.
     */
    private int mFirstGetSeq = 0;
    private boolean isType = true;	//是否为点击的标准是"类型"
    /**
     * Ids split from the incoming "hero_id" extra; its length takes part in the check that enables
     * the confirm button.
     */
    private String[] heros;
    private String heroIds = null;	//传递过来进来的heros

    /**
     * Load kinds: FIRST_GET replaces the list behind a loading view, FRESH_FIRST_PAGE replaces it
     * during pull-to-refresh, GET_MORE appends the next page.
     */
    enum LoadType{
        FIRST_GET(0),
        FRESH_FIRST_PAGE(1),
        GET_MORE(2);

        /**
         * Constant copies of the type codes, needed because switch case labels must be
         * compile-time constants.
         */
        static final int TYPE_FIRST_GET = 0;
        static final int TYPE_FRESH_FIRST_PAGE = 1;
        static final int TYPE_GET_MORE = 2;

        private int typeCode;
        LoadType(int typeCode){
            this.typeCode = typeCode;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so the no-title
        // request comes ahead of the view mapping.
        super.onCreate(savedInstanceState);

        // 隐藏应用程序的标题栏，即当前activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewMappingUtil.mapView(this, this);

        // The confirm view starts with the inactive icon and is made non-clickable at the end of
        // onCreate.
        setRightDrawable(hero_search_button,R.drawable.queding2);
        hero_search_button.setVisibility(View.VISIBLE);
        fromteamText.setText("0");
        initImageFetcher();
        initLoadingHelper(savedInstanceState);

        // Defaults used when no "params" extra is given: empty type, rank and name mean no filter.
        heroParams = new String[]{"","",""};
        Intent intent = getIntent();
        String[] params = intent.getStringArrayExtra("params");
        if(params != null){
            // The passed array replaces the defaults as is, so it needs at least three entries and
            // a non-null name at index 2, whose length is read below.
            heroParams = params;


            if(heroParams[0] != null && !heroParams[0].equals("")){
                typeHero.setText(heroParams[0]);

            }else{
                typeHero.setText("按类型");

            }
            if(heroParams[1] != null && !heroParams[1].equals("")){
                rankHero.setText(heroParams[1]);
            }else{
                rankHero.setText("按排位");
            }
            // The text watcher is only attached later in initViewActions, so setting the name here
            // does not start a load of its own.
            search_hero.setText(heroParams[2]);
            search_hero.setSelection(heroParams[2].length());
        }

        //传递中的heroId在此进行初始化添加
        heroIds = intent.getStringExtra("hero_id");
        // For example "3,17,42" yields three HeroModel objects carrying only their ids, and the
        // counter shows 3; each part must parse as an integer or Integer.valueOf throws.
        if(heroIds != null && !heroIds.equals("")){
            heros = heroIds.split(",");
            if(heros != null){
                mlist.clear();	//每次进入都清空链表
                for(int i=0;i<heros.length;i++){
                    HeroModel h = new HeroModel();
                    h.setHero_id(Integer.valueOf(heros[i]));
                    mlist.add(h);
                }
                fromteamText.setText(heros.length + "");
            }
        }
        // The first load runs asynchronously; setAdapter below attaches an adapter over the
        // still-empty list, and the reply fills it later on the UI thread.
        loadData(LoadType.FIRST_GET);
        initViewActions();
        setAdapter();

        allHero.setOnClickListener(FormTeamActivity.this);
        typeHero.setOnClickListener(FormTeamActivity.this);
        rankHero.setOnClickListener(FormTeamActivity.this);
        hero_top_return.setOnClickListener(FormTeamActivity.this);
        teamClear.setOnClickListener(FormTeamActivity.this);
        hero_search_button.setOnClickListener(FormTeamActivity.this);
        hero_search_button.setClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this,"FormTeamActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this,"FormTeamActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and hands the filters and the selection to HomeFragment,
        // exactly as the return view does in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            StringBuilder sb = new StringBuilder();
            HomeFragment.setFlag("FormTeamActivity");
            HomeFragment.setParams(heroParams);

            // Joins the ids with commas: every element except the last gets a trailing comma, then
            // the last is appended bare, so ids 3 and 17 give "3,17".
            if(mlist != null && mlist.size() > 0){
                for(int i=0;i<mlist.size() -1;i++){
                    HeroModel model = mlist.get(i);
                    String str = model.getHero_id() + ",";
                    sb.append(str);
                }
                sb.append(mlist.get(mlist.size() -1).getHero_id());

                String newHeroIds = String.valueOf(sb);
                HomeFragment.setHeroIds(newHeroIds);

            }else if(mlist.size() == 0){
                HomeFragment.setHeroIds("");
            }

            // Only the back key is consumed here; any other key returns false.
            return true;
        }else{
            return false;
        }
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    private void initViewActions() {
        teamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Load-more starts only when scrolling stops at the bottom, more pages may exist
                // and no load-more is already running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mIsScrollFoot
                        && canLoadMore
                        && !mIsLoadingFootData) {
                    loadData(LoadType.GET_MORE);
                    // Marked busy right after the task is started; onGetMorePostExecute clears it
                    // whatever the outcome.
                    mIsLoadingFootData = true;
                    if(mFooterView != null){
                        mFooterView.setText(com.evdavan.dota.assistant.R.string.obtaining);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes footer rows, so reaching the footer counts as reaching
                // the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });

        teamListView.setRefreshPull(RefreshListHelp.getRefreshHeader(),new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // A pull refreshes the first page with the current filters while the old rows stay
                // visible until the reply arrives.
                loadData(LoadType.FRESH_FIRST_PAGE);
            }
        });

        search_hero.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new first-page download. Nothing cancels earlier tasks,
                // but a reply to an older one is dropped.
                String  keyWords  = s.toString();
                if(keyWords != null){
                    // The keyword is stored before loading because the task reads heroParams when
                    // it runs in the background.
                    heroParams[2] = keyWords;
                    loadData(LoadType.FIRST_GET);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void addListFooterView() {
        // The footer is created once and added as a non-selectable row; a second call while it
        // exists does nothing.
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
            teamListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeListFooterView() {
        if (mFooterView != null) {
            teamListView.removeFooterView(mFooterView);
            // Nulling the field lets a later addListFooterView build and add a fresh footer.
            mFooterView = null;
        }
    }

    private void loadData(LoadType loadType) {
        // Each call constructs and runs a new task; earlier tasks keep running.
        new GetFormTeamListTask(this, loadType).execute();
    }

    private class GetFormTeamListTask extends PriorityAsyncTask<Void, Void, com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>>> {
        /**
         * Page size asked from the server; the result handlers treat 18 or more heroes as a sign
         * that another page exists.
         */
        private static final int PAGE_NUM = 18;
        private LoadType loadType;
        private Context mContext;

        /**
         * Set only for FIRST_GET; other kinds keep 0 and are never compared.
         */
        private int seq;

        public GetFormTeamListTask(Context context,LoadType loadType) {
            this.loadType = loadType;
            if (loadType == LoadType.FIRST_GET) {
                // Taken at construction on the UI thread, so the most recently created first-page
                // task holds the highest number.
                seq = ++mFirstGetSeq;
            }
            this.mContext = context;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            if (loadType == LoadType.FIRST_GET) {
                // Only a first get covers the list with a loading view; refresh and load-more keep
                // the current content.
                loadingHelper.showLoadingView(false);
            }

        }

        @Override
        protected com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> doInBackground(Void... voids) {
            SimulatorDownloader downloader = new SimulatorDownloader(FormTeamActivity.this);
            String downOffset = "1";	//查看第几页
            if (loadType == LoadType.GET_MORE) {
                // Load-more asks for the page after the stored offset, e.g. stored "2" requests
                // "3". GET_MORE starts only while canLoadMore is true, which is set only after a
                // reply's offset has been stored.
                int num = Integer.valueOf(mResult.getDownOffset()) + 1;
                downOffset = String.valueOf(num);
            }
            // The filters are read when the task runs, so they reflect heroParams at that moment
            // rather than when the task was created.
            String heroClass = heroParams[0];	//按定位(类型)类型排序
            String heroPlace = heroParams[1];	//按排行排序
            String heroName = heroParams[2];
            com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> result = downloader.getHeroList(downOffset,heroClass,heroPlace,heroName,PAGE_NUM);
            return result;
        }

        @Override
        protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // A first-page reply superseded by a newer first-page request is dropped.
            if (loadType == LoadType.FIRST_GET && seq != mFirstGetSeq) {
                return;
            }
            // Five or more heroes passed in at start enable the confirm button while five or more
            // are still selected. This runs on every load, whatever the load type.
            if(heros != null && heros.length >= 5 && mlist.size() >= 5){
                setRightDrawable(hero_search_button,R.drawable.formteam_ensure);
                hero_search_button.setClickable(true);
            }
            // Dispatches on the numeric code through the constant mirrors of the enum values.
            switch (loadType.typeCode) {
                case LoadType.TYPE_FIRST_GET: {
                    onFirstGetPostExecute(result);
                    break;
                }
                case LoadType.TYPE_FRESH_FIRST_PAGE: {
                    onFreshFirstPagePostExecute(result);
                    break;
                }
                case LoadType.TYPE_GET_MORE: {
                    onGetMorePostExecute(result);
                    break;
                }
            }
        }

        private void onFirstGetPostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // Clears the shared list and drops the adapter before adding the new page, so
                    // setAdapter below builds a new adapter.
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());

                    // After the clear the total equals this page's size: 18 heroes show the footer
                    // and allow load-more, 12 hide it.
                    if (mResult.getResult().size() >= 18) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                    loadingHelper.showContentView();
                } else {
                    // An empty valid reply leaves the earlier list untouched and shows the
                    // empty-content retry view.
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                // Failures show the retry view for the error code; its click starts another
                // FIRST_GET through the listener set in initLoadingHelper.
                loadingHelper.showRetryView(FormTeamActivity.this, result.getErrorCode());
            }
        }

        private void onFreshFirstPagePostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                // An empty valid reply changes nothing, so the refreshed list keeps its old rows.
                if (result.getResult() != null && result.getResult().size() > 0) {
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());

                    if (result.getResult().size() >= 18) {
                        addListFooterView();
                        canLoadMore = true;

                    } else {
                        removeListFooterView();
                        canLoadMore = false;
                    }
                    setAdapter();
                }
            } else {
                // Only error code -1 gets a toast; other failures end the refresh silently.
                if (result.getErrorCode() == -1) {
                    NetErrorHelper.toastNetError(FormTeamActivity.this);
                }
            }
            // Ends the pull animation for every non-null reply, success or not.
            teamListView.refreshComplete();
        }

        private void onGetMorePostExecute(com.evdavan.dota.assistant.common.net.Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null) {
                    // Appends the page to the loaded heroes and records its offset, so the next
                    // load-more asks for the page after it.
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                }
                // A page of fewer than 18 heroes is taken as the last one: the footer goes and
                // scrolling stops triggering loads.
                if (result.getResult()!= null && result.getResult().size() >= 18) {
                    addListFooterView();
                    canLoadMore = true;
                } else {
                    removeListFooterView();
                    canLoadMore = false;
                }
                setAdapter();
            } else if (result.getErrorCode() == -1) {
                // Every branch checks for a missing footer before setting its text.
                if (mFooterView != null) {
                    mFooterView.setText(com.evdavan.dota.assistant.R.string.obtain_fail_checknetwork);
                }
                NetErrorHelper.toastNetError(FormTeamActivity.this);
            } else if (result.getErrorCode() == 1) {
                if (mFooterView != null) {
                    mFooterView.setText(com.evdavan.dota.assistant.R.string.obtain_fail_tryagain);
                }
            } else if (mFooterView != null) {
                mFooterView.setText(com.evdavan.dota.assistant.R.string.obtain_fail_tryagain);
            }
            // Cleared in every outcome; after a failure the footer stays with its error text and
            // canLoadMore is unchanged, so scrolling to the bottom again retries.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }
    }

    /**
     * Resets the load state before a new first page: empties the list in place, blanks the offset,
     * removes the footer and forgets the adapter so setAdapter creates a new one.
     */
    private void reInitialStatus() {
        mResult.getResult().clear();
        mResult.setDownOffset("");

        removeListFooterView();
        teamAdapter = null;
    }

    private void initLoadingHelper(Bundle savedInstanceState) {
        // Its retry click reloads the first page with the current filters; the second argument is
        // the text for an empty result.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData(LoadType.FIRST_GET);
            }
        }, "没有英雄哦~");
        loadingHelper.onCreateView(LayoutInflater.from(FormTeamActivity.this), teamListView);
    }

    /**
     * Builds an adapter over mResult's list only when none exists, i.e. on the first call and
     * after reInitialStatus; otherwise it just refreshes the existing one.
     */
    public void setAdapter() {
        if (teamAdapter == null) {
            teamAdapter = new FormTeamAdapter(this, imageFetcher,mResult.getResult(), DeviceUtil.getScreenWidthInPixel(this));
            teamListView.setAdapter(teamAdapter);
        }
        teamAdapter.notifyDataSetChanged();
    }

    /**
     * Carries no extras, so onCreate falls back to empty filters and an empty selection.
     */
    public static Intent getStartIntent(Context context) {
        Intent i = new Intent(context,FormTeamActivity.class);
        return i;
    }

    @Override
    public void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        switch (view.getId()) {
            // Same hand-off to HomeFragment as the back key: flag, filters, then the comma-joined
            // ids or an empty string.
            case R.id.hero_top_return:
                FormTeamActivity.this.finish();
                HomeFragment.setFlag("FormTeamActivity");
                HomeFragment.setParams(heroParams);

                if(mlist != null && mlist.size() > 0){
                    for(int i=0;i<mlist.size() -1;i++){
                        HeroModel model = mlist.get(i);
                        String str = model.getHero_id() + ",";
                        sb.append(str);
                    }
                    sb.append(mlist.get(mlist.size() -1).getHero_id());

                    String newHeroIds = String.valueOf(sb);
                    HomeFragment.setHeroIds(newHeroIds);

                }else if(mlist.size() == 0){
                    HomeFragment.setHeroIds("");
                }
                break;

            // Sends the filters and the comma-joined selection onward with isHome false; the join
            // reads the last element, so a non-empty selection is expected here.
            case R.id.hero_search_button:
                Intent intent = FormTeamRecommendedActivity.getStartIntent(this);
                for(int i=0;i<mlist.size() -1;i++){
                    HeroModel model = mlist.get(i);
                    String str = model.getHero_id() + ",";
                    sb.append(str);
                }
                sb.append(mlist.get(mlist.size() -1).getHero_id());
                intent.putExtra("isHome",false);
                intent.putExtra("params",heroParams);
                intent.putExtra("hero_id",String.valueOf(sb));
                startActivity(intent);
                break;
            // Clears all three filters and both button labels, then reloads the first page. If
            // setting the empty name fires the text watcher, that also starts a load; only the
            // newest first-page reply is applied.
            case R.id.allHero:
                heroParams[0] = "";
                heroParams[1] = "";
                heroParams[2] = "";
                search_hero.setText("");
                typeHero.setText("按类型");
                rankHero.setText("按排位");
                loadData(LoadType.FIRST_GET);
                break;

            case R.id.typeHero:
                // Each press toggles the popup: the first opens it with the type choices, the next
                // closes it and restores the arrow and colour.
                istypePressed = !istypePressed;
                if(istypePressed){
                    setRightDrawable(typeHero, R.drawable.pullup);
                    typeHero.setTextColor(getResources().getColor(R.color.common_blue));
                    if(typeDesc == null){
                        typeDesc = new String[]{"全部","力量","智力","敏捷"};
                    }
                    // Marks the popup as the type filter, so a chosen entry goes to index 0 of
                    // heroParams.
                    isType = true;
                    showPopupWindow(typeHero,typeDesc,isType);
                }else{
                    setRightDrawable(typeHero, R.drawable.pulldown);
                    typeHero.setTextColor(getResources().getColor(R.color.textBlack));
                    dismissPopupWindow();
                }
                break;

            case R.id.rankHero:
                isrankPressed = !isrankPressed;
                if(isrankPressed){
                    setRightDrawable(rankHero, R.drawable.pullup);
                    rankHero.setTextColor(getResources().getColor(R.color.common_blue));
                    if(rankDesc == null){
                        rankDesc = new String[]{"全部","前排","中排","后排"};
                    }
                    // Marks the popup as the rank filter, so a chosen entry goes to index 1 of
                    // heroParams.
                    isType = false;
                    showPopupWindow(rankHero,rankDesc,isType);
                }else{
                    setRightDrawable(rankHero, R.drawable.pulldown);
                    rankHero.setTextColor(getResources().getColor(R.color.textBlack));
                    dismissPopupWindow();
                }
                break;

            case R.id.teamClear:
                // Empties the selection, zeroes the counter and returns the confirm view to its
                // inactive, non-clickable state.
                mlist.clear();
                teamAdapter.setHeroNumber(0);
                fromteamText.setText("0");
                hero_search_button.setClickable(false);
                setRightDrawable(hero_search_button,R.drawable.queding2);
                teamAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //在按钮文字右侧设置图标
    public void setRightDrawable(TextView button,int drawId){
        Resources res = getResources();
        Drawable img_off = res.getDrawable(drawId);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
        // size first; without that the icon would have empty bounds.
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        button.setCompoundDrawables(null, null, img_off, null);
    }

    //部分英雄属性弹出框界面展示
    public void showPopupWindow(final Button button,final String[] title,final boolean isType){
        int []buttonLoca = new int[2];		//定位按钮的位置
        // The popup view and window are built once and shared by both filter buttons; later calls
        // only swap the adapter and rebind the listeners.
        if(root == null){
            root = this.getLayoutInflater().inflate(R.layout.proirtety_dialog,null);
            dialogList = (ListView)root.findViewById(R.id.listDialog);
            arrayAdapter = new ArrayAdapter<String>(this,R.layout.proitety_arrayitem,title);
            dialogList.setAdapter(arrayAdapter);

            int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
            // Sized for four rows, matching the four entries in each choice array.
            int height = getResources().getDimensionPixelSize(R.dimen.popupHeight) * 4;
            popupWindow = new PopupWindow(root,width,height);

            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        // Rebuilt on every show so the list holds the choices of the button that opened it.
        arrayAdapter = new ArrayAdapter<String>(this,R.layout.proitety_arrayitem,title);
        dialogList.setAdapter(arrayAdapter);

        button.getLocationOnScreen(buttonLoca);

        int width = button.getWidth();
        int height = button.getHeight();
        // Places the popup left of the button by half its width and below its top by half its
        // height plus 38 pixels; a 120x40 button at (100, 200) opens it at (40, 258).
        popupWindow.showAtLocation(button, Gravity.NO_GRAVITY,buttonLoca[0] - width/2,buttonLoca[1] + 38+height/2);

        // A touch anywhere on the popup content closes it, restores the button's arrow and colour,
        // and resets both press toggles without changing any filter.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.setFocusable(true);
                popupWindow.dismiss();
                setRightDrawable(button, R.drawable.pulldown);
                button.setTextColor(getResources().getColor(R.color.textBlack));
                if(isrankPressed || istypePressed){
                    isrankPressed = false;
                    istypePressed = false;
                }

                return true;
            }
        });

        // Listeners are reinstalled on each show so they act on the button and the isType value of
        // that call.
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                setRightDrawable(button, R.drawable.pulldown);
                button.setTextColor(getResources().getColor(R.color.textBlack));
                if(isrankPressed || istypePressed){
                    isrankPressed = false;
                    istypePressed = false;
                }

                // Entry 0 ("全部") clears the filter to an empty string and restores the default
                // label; any other entry becomes both the filter value and the label.
                if(isType){
                    heroParams[0] = title[position];
                    if(position ==0){
                        button.setText("按类型");
                        heroParams[0] = "";
                    }else{
                        button.setText(title[position]);
                    }
                }
                else if(!isType){
                    heroParams[1] = title[position];
                    if(position ==0){
                        button.setText("按排位");
                        heroParams[1] = "";
                    }else{
                        button.setText(title[position]);
                    }
                }

                // Every choice, including re-picking the current one, starts a new first-page
                // load.
                loadData(LoadType.FIRST_GET);
            }
        });

        // Back while the popup has focus closes it like an outside touch and is consumed, so the
        // activity's own back handling does not run.
        root.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();
                    setRightDrawable(button, R.drawable.pulldown);
                    button.setTextColor(getResources().getColor(R.color.textBlack));
                    if(isrankPressed || istypePressed){
                        isrankPressed = false;
                        istypePressed = false;
                    }
                    return true;
                }else{
                    return false;
                }
            }
        });
    }

    public void dismissPopupWindow(){
        // Called only when a filter toggle turns off, which happens after that toggle's press has
        // shown the popup.
        popupWindow.dismiss();
    }

    public TextView getEnsureText(){
        return hero_search_button;
    }

    public Button getFromTeamText(){
        return fromteamText;
    }

    public List<HeroModel> getList(){
        return mlist;
    }

    /**
     * Replaces the selection list object itself; later joins, counts and clears act on the new
     * list.
     */
    public void setMlist(List<HeroModel> mlist){
        this.mlist = mlist;
    }
}
