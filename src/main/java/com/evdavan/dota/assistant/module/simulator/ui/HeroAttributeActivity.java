/*
 * Shows a paged list of heroes fetched through SimulatorDownloader, with pull-to-refresh, more
 * pages loaded when the list comes to rest at its end, and filters by type, rank and name. The
 * three filter values live in heroParams, and every GetHeroListTask reads them in the background
 * when it runs. Replies are merged into mResult, whose list is the one bound to HeroAdapter, so
 * handlers clear and refill that list in place. First-page requests are numbered so that only the
 * newest one's reply is shown. One PopupWindow is built on first use and reused by both filter
 * buttons, with its adapter and listeners replaced on each show.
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
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations pair the layout and each field with a resource id; onCreate runs
 * ViewMappingUtil.mapView before any of these fields is touched.
 */
@ViewMapping(id = R.layout.hero_main)
public class HeroAttributeActivity extends Activity implements OnClickListener {
    @ViewMapping(id = R.id.heroListView)
    private RefreshListView herolistView;

    @ViewMapping(id = R.id.allHero)
    private Button allHero;
    @ViewMapping(id = R.id.typeHero)
    private Button typeHero;
    @ViewMapping(id = R.id.rankHero)
    private Button rankHero;
    @ViewMapping(id = R.id.search_hero)
    private EditText search_hero;
    @ViewMapping(id = R.id.hero_top_return)
    private TextView hero_top_return;

    /**
     * Becomes true only after a reply page held at least PAGE_NUM heroes; together with
     * mIsScrollFoot it gates GET_MORE.
     */
    private boolean canLoadMore = false;
    private boolean mIsScrollFoot;
    private TextView mFooterView;
    /**
     * Blocks a second GET_MORE while one is running; onGetMorePostExecute clears it on success and
     * on failure.
     */
    private boolean mIsLoadingFootData = false;
    private HeroAdapter heroAdapter;
    private ImageFetcherSizeOpen imageFetcher;
    private LoadingHelper loadingHelper;
    /**
     * Toggle states of the rank and type buttons; any way of closing the popup resets both to
     * false.
     */
    private boolean isrankPressed = false;
    private boolean istypePressed = false;
    /**
     * root, dialogList, arrayAdapter and popupWindow are created together on the first
     * showPopupWindow call.
     */
    private View root = null;
    private ListView dialogList;
    private ArrayAdapter<String> arrayAdapter;
    private PopupWindow popupWindow;
    private String[] rankDesc = null;

    private String[] typeDesc = null;
    /**
     * Its list object is handed to every HeroAdapter, so it is cleared and refilled rather than
     * replaced; downOffset keeps the last page number from a reply.
     */
    private Result<ArrayList<HeroModel>> mResult = new Result<ArrayList<HeroModel>>(new ArrayList<HeroModel>());
    private List<HeroModel> hList = new ArrayList<HeroModel>();
    /**
     * Read from the "ActivityStatus" intent extra, -1 when absent; only exposed through
     * getActivityStatus.
     */
    private int status = -1;

    private int contrastActivityStatus = 1;
    /**
     * Index 0 holds the type filter, 1 the rank filter and 2 the name text; an empty string means
     * no filter on that field.
     */
    private String[] heroParams = null;

    /**
     * Tells the shared popup which button opened it, passed on as isColor.
     */
    private boolean isType = true;
    /**
     * Incremented by each FIRST_GET task; a reply is shown only if its task still holds the latest
     * value.
     */
    private int mFirstGetSeq = 0;
    @ViewMapping(id = R.id.hero_search_button)
    private TextView hero_search_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this stays
        // ahead of the view mapping.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewMappingUtil.mapView(this, this);
        status = getIntent().getIntExtra("ActivityStatus", -1);
        initImageFetcher();
        // Must exist before loadData, because a FIRST_GET task calls showLoadingView in
        // onPreExecute.
        initLoadingHelper(savedInstanceState);
        initViewActions();

        setAdapter();
        // Set before the first load, since doInBackground reads all three entries.
        heroParams = new String[]{"", "", ""};
        loadData(LoadType.FIRST_GET);
        allHero.setOnClickListener(this);
        typeHero.setOnClickListener(this);
        rankHero.setOnClickListener(this);
        hero_top_return.setOnClickListener(this);
        hero_search_button.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the image fetcher run its work again; onPause sets it to exit early while the
        // screen is hidden.
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, "HeroAttributeActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, "HeroAttributeActivity");
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    /**
     * Empties the shared list, clears the offset, drops the footer and the adapter so the next
     * setAdapter binds a fresh adapter to the same list. Only called after a successful non-empty
     * first-page reply, so a failed reload keeps the old rows.
     */
    private void reInitialStatus() {
        mResult.getResult().clear();
        mResult.setDownOffset("");
        removeListFooterView();
        heroAdapter = null;
    }

    private void initViewActions() {
        herolistView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused only during a fling and resumed on touch scroll or idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
                // More is requested only when scrolling stops with the last row in view, more
                // pages are expected and no GET_MORE is pending; the flag is set right after the
                // task starts.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mIsScrollFoot && canLoadMore) {
                        if (!mIsLoadingFootData) {
                            loadData(LoadType.GET_MORE);
                            mIsLoadingFootData = true;
                            if (mFooterView != null) {
                                mFooterView.setText(R.string.obtaining);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount also counts header and footer rows, so the footer must be
                // visible. Example: first 10, visible 8, total 18 gives 18 == 18, the end.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }

        });

        // A pull reloads page one without the full-screen loading view; its handler ends the pull
        // with refreshComplete.
        herolistView.setRefreshPull(RefreshListHelp.getRefreshHeader(),
                new RefreshListView.OnPullRefreshListener() {

                    @Override
                    public void onPullRefresh() {
                        loadData(LoadType.FRESH_FIRST_PAGE);
                    }
                });

        search_hero.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Each keystroke starts a new first-page search with the current text as the name
            // filter; earlier tasks are not cancelled, but only the reply to the latest
            // one is shown.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 动态监听
                String keyWords = s.toString();
                if (keyWords != null) {
                    // Type and rank filters are kept; only the name filter changes.
                    heroParams[2] = keyWords;
                    loadData(LoadType.FIRST_GET);
                }
            }
        });
    }

    /**
     * Adds the footer at most once; passing false makes it unselectable. Padding is 10 dp above
     * and 20 dp below, converted to pixels.
     */
    private void addListFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(this, 10), 0, LayoutUtil.GetPixelByDIP(this, 20));
            herolistView.addFooterView(mFooterView, null, false);
        }

    }

    /**
     * Nulling the field lets a later addListFooterView build and add a new footer.
     */
    private void removeListFooterView() {
        if (mFooterView != null) {
            herolistView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    /**
     * Each call starts an independent task; none is cancelled, so overlapping loads can finish in
     * any order.
     */
    private void loadData(LoadType loadType) {
        new GetHeroListTask(this, loadType).execute();
    }

    private void initLoadingHelper(Bundle savedInstanceState) {
        // The retry view reruns a first-page load; the string is the text shown when no hero
        // matches.
        loadingHelper = new LoadingHelper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LoadType.FIRST_GET);
            }
        }, "没有英雄哦~");
        loadingHelper.onCreateView(LayoutInflater.from(this), herolistView);

    }

    /**
     * Builds the adapter only after a reset, then always refreshes it so added rows appear.
     */
    public void setAdapter() {
        if (heroAdapter == null) {
            heroAdapter = new HeroAdapter(this, imageFetcher, mResult.getResult(), DeviceUtil.getScreenWidthInPixel(this));
            herolistView.setAdapter(heroAdapter);
        }
        heroAdapter.notifyDataSetChanged();
    }

    /**
     * Carries no extras, so a screen started this way has status -1.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, HeroAttributeActivity.class);
        return intent;
    }

    /**
     * Each constant's typeCode equals the matching TYPE_ value: 0, 1 and 2.
     */
    enum LoadType {
        FIRST_GET(0), FRESH_FIRST_PAGE(1), GET_MORE(2);

        static final int TYPE_FIRST_GET = 0;
        static final int TYPE_FRESH_FIRST_PAGE = 1;
        static final int TYPE_GET_MORE = 2;

        private int typeCode;

        LoadType(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    /**
     * Runs as an inner class, reading and writing the activity's fields from its callbacks.
     */
    private class GetHeroListTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<HeroModel>>> {

        private Context mContext;
        private LoadType loadType;
        /**
         * Page size sent with each request; a full page of 18 is taken to mean more may follow.
         */
        private static final int PAGE_NUM = 18;

        /**
         * Only FIRST_GET tasks get a sequence number; other types keep 0 and skip the staleness
         * check.
         */
        private int seq;

        public GetHeroListTask(Context context, LoadType loadType) {
            this.loadType = loadType;
            if (loadType == LoadType.FIRST_GET) {
                // Pre-increment gives the first task 1, the next 2, and so on.
                seq = ++mFirstGetSeq;
            }
            this.mContext = context;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            if (loadType == LoadType.FIRST_GET) {
                // Only first-page loads replace the list with the loading view.
                loadingHelper.showLoadingView(false);
            }
        }

        @Override
        protected Result<ArrayList<HeroModel>> doInBackground(Void... params) {
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(HeroAttributeActivity.this);
            // First-page and refresh loads ask for page "1"; GET_MORE parses the stored offset and
            // adds one, e.g. "3" becomes "4".
            String downOffset = "1";
            if (loadType == LoadType.GET_MORE) {
                int num = Integer.valueOf(mResult.getDownOffset());
                num = num + 1;
                downOffset = String.valueOf(num);
            }
            // Filters are read when the task runs, not when it was created.
            String hero_bw = heroParams[0];
            String hero_class = heroParams[1];
            String hero_name = heroParams[2];
            Result<ArrayList<HeroModel>> result = simulatorDownloader.getHeroList(downOffset, hero_bw, hero_class, hero_name, PAGE_NUM);
            return result;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<HeroModel>> result) {
            super.onPostExecute(result);
            // A first-page reply superseded by a newer first-page request is dropped.
            if (loadType == LoadType.FIRST_GET && seq != mFirstGetSeq) {
                return;
            }
            if (result != null) {
                switch (loadType) {
                    case FIRST_GET:
                        onFirstGetPostExecute(result);
                        break;
                    case FRESH_FIRST_PAGE:
                        onFreshFirstPagePostExecute(result);
                        break;
                    case GET_MORE:
                        onGetMorePostExecute(result);
                        break;
                }
            }
        }

        /**
         * Success with rows replaces the list; success with none shows the empty retry view;
         * failure shows the retry view for the error code.
         */
        private void onFirstGetPostExecute(Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // 显示内容
                    reInitialStatus();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    // After the reset this equals the new page's size: 18 rows adds the footer and
                    // enables more, 12 removes it.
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
                    // 显示空
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                // 显示失败
                loadingHelper.showRetryView(HeroAttributeActivity.this, result.getErrorCode());
            }
        }

        /**
         * Unlike a first-page load, an empty successful reply leaves the current rows, and a
         * failure only toasts when the error code is -1.
         */
        private void onFreshFirstPagePostExecute(Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // 显示内容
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
                // 显示失败
                if (result.getErrorCode() == -1) {
                    NetErrorHelper.toastNetError(HeroAttributeActivity.this);
                }
            }

            // Ends the pull animation whatever the reply held.
            herolistView.refreshComplete();
        }

        /**
         * Appends the page to the existing rows. Whether more remain depends on this page alone:
         * 18 new rows keep the footer, 5 remove it.
         */
        private void onGetMorePostExecute(Result<ArrayList<HeroModel>> result) {
            if (result.isHasReturnValidCodeSimulator()) {
                // 显示内容
                if (result.getResult() != null) {
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                }

                if (result.getResult() != null && result.getResult().size() >= PAGE_NUM) {
                    addListFooterView();
                    canLoadMore = true;
                } else {
                    removeListFooterView();
                    canLoadMore = false;
                }
                setAdapter();
            } else {
                // 显示失败
                if (result.getErrorCode() == -1) {
                    // Failure leaves canLoadMore and the footer as they were, so the next idle
                    // scroll at the end retries; the footer text shows why it failed.
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    }
                    NetErrorHelper.toastNetError(HeroAttributeActivity.this);
                } else if (result.getErrorCode() == 1) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                } else {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }
            }

            // Cleared in every case so a new GET_MORE can start.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hero_top_return:
                finish();
                break;
            case R.id.allHero:
                // Clearing the search box fires the text watcher, which starts its own FIRST_GET;
                // the explicit load below gets a higher sequence number, so its reply is the one
                // shown.
                heroParams[0] = "";
                heroParams[1] = "";
                heroParams[2] = "";
                search_hero.setText("");
                typeHero.setText("按类型");
                rankHero.setText("按排位");
                loadData(LoadType.FIRST_GET);
                break;
            case R.id.typeHero:
                // The first press opens the popup, a second press closes it.
                istypePressed = !istypePressed;
                if (istypePressed) {
                    setRightDrawable(typeHero, R.drawable.pullup);
                    typeHero.setTextColor(getResources().getColor(R.color.common_blue));
                    if (typeDesc == null) {
                        // Entry 0 stands for all types and clears the filter when chosen.
                        typeDesc = new String[]{"全部", "力量", "智力", "敏捷"};
                    }
                    isType = true;
                    showPopupWindow(typeHero,typeDesc, isType);
                } else {
                    setRightDrawable(typeHero, R.drawable.pulldown);
                    typeHero.setTextColor(getResources().getColor(R.color.textBlack));
                    dismissPopupWindow();
                }
                break;
            case R.id.rankHero:
                isrankPressed = !isrankPressed;
                if (isrankPressed) {
                    setRightDrawable(rankHero, R.drawable.pullup);
                    rankHero.setTextColor(getResources().getColor(R.color.common_blue));
                    if (rankDesc == null) {
                        rankDesc = new String[]{"全部", "前排", "中排", "后排"};
                    }
                    isType = false;
                    showPopupWindow(rankHero,rankDesc, isType);
                } else {
                    setRightDrawable(rankHero, R.drawable.pulldown);
                    rankHero.setTextColor(getResources().getColor(R.color.textBlack));
                    dismissPopupWindow();
                }
                break;
            default:
                break;
        }
    }

    public void setRightDrawable(Button v, int drawId) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first.
        Resources res = getResources();
        Drawable img_off = res.getDrawable(drawId);
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        v.setCompoundDrawables(null, null, img_off, null);
    }

    /**
     * The popup is built once, four popupHeight rows tall. Each call swaps the adapter and the
     * listeners so they capture the current button, labels and isColor.
     */
    public void showPopupWindow(final Button button, final String[] title, final boolean isColor) {
        int[] buttonLoca = new int[2];
        if (root == null) {
            root = getLayoutInflater().inflate(R.layout.proirtety_dialog,
                    null);
            dialogList = (ListView) root.findViewById(R.id.listDialog);
            arrayAdapter = new ArrayAdapter<String>(this,
                    R.layout.proitety_arrayitem, title);
            dialogList.setAdapter(arrayAdapter);
            int width = getResources().getDimensionPixelSize(R.dimen.dialogWidth);
            int height = getResources().getDimensionPixelSize(R.dimen.popupHeight) * 4;
            popupWindow = new PopupWindow(
                    root, width, height
                    );
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            popupWindow.setFocusable(true);

            popupWindow.setOutsideTouchable(true);
        }
        arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.proitety_arrayitem, title);
        dialogList.setAdapter(arrayAdapter);
        button.getLocationOnScreen(buttonLoca);
        int width = button.getWidth();
        int height = button.getHeight();
        // Gravity 0 with showAtLocation places the popup at screen coordinates. Example: button at
        // (200,100), 120 wide and 60 high gives x=140, y=100+38+30=168.
        popupWindow.showAtLocation(button, 0,
                buttonLoca[0] - width / 2,
                buttonLoca[1] + 38 + height / 2);

        // Touching the popup content outside the list closes it, restores the button's arrow and
        // color, and resets both toggles.
        popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.setFocusable(true);
                popupWindow.dismiss();
                setRightDrawable(button, R.drawable.pulldown);
                button.setTextColor(getResources().getColor(R.color.textBlack));
                if (isrankPressed || istypePressed) {
                    isrankPressed = false;
                    istypePressed = false;
                }
                return true;
            }
        });
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popupWindow.dismiss();
                setRightDrawable(button, R.drawable.pulldown);
                button.setTextColor(getResources().getColor(R.color.textBlack));
                if (isrankPressed || istypePressed) {
                    isrankPressed = false;
                    istypePressed = false;
                }
                // isColor true means the type list, which sets index 0; otherwise the rank list
                // sets index 1. Position 0 clears that filter and restores the button label.
                if (isColor) {
                    heroParams[0] = title[position];
                    if (position == 0) {
                        button.setText("按类型");
                        heroParams[0] = "";
                    } else {
                        button.setText(title[position]);
                    }
                } else if (!isColor) {
                    heroParams[1] = title[position];
                    if (position == 0) {
                        button.setText("按排位");
                        heroParams[1] = "";
                    } else {
                        button.setText(title[position]);
                    }

                }
                // Any choice, including "all", reloads page one with the new filters.
                loadData(LoadType.FIRST_GET);
            }
        });
        // Back closes the popup the same way a touch does and consumes the key.
        root.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();

                    setRightDrawable(button, R.drawable.pulldown);
                    button.setTextColor(getResources().getColor(R.color.textBlack));
                    if (isrankPressed || istypePressed) {
                        isrankPressed = false;
                        istypePressed = false;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Relies on popupWindow existing; onClick only calls it after a press that first showed the
     * popup.
     */
    public void dismissPopupWindow() {
        popupWindow.dismiss();
    }

    /**
     * Returns the intent extra read in onCreate, or -1.
     */
    public int getActivityStatus() {

        return status;
    }

    /**
     * Returns hList; nothing in this class adds to it.
     */
    public List<HeroModel> getHlist() {
        return hList;
    }

    public TextView getHero_search_button() {
        return hero_search_button;
    }
}
