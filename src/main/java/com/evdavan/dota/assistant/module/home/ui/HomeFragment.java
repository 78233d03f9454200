/*
 * Builds the home screen: the layout is inflated and its annotated views bound, a loading/retry
 * overlay is placed around the list, and home content is fetched on a background task when the
 * activity is created, on retry and on pull-to-refresh. Each finished fetch passes its list to a
 * HomeAdapter, which is created on first use. Function items clicked in the list reach onClick
 * with a FunctionsBean tag, which clears its "new" mark and opens a screen chosen by fid. The
 * static heroIds, flag and params are set through the static setters and are shared by every
 * instance; they are read only when the team screen is opened. isRefresh separates pull-to-refresh
 * from full loads, and once set it stops the full-screen loading and retry views.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.net.NetworkUtil;
import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.SharedPreferencesManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.RefreshListHelp;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean;
import com.evdavan.dota.assistant.module.home.net.HomeDownloader;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.simulator.ui.BestHeroActivity;
import com.evdavan.dota.assistant.module.simulator.ui.FormTeamActivity;
import com.evdavan.dota.assistant.module.simulator.ui.FormTeamRecommendedActivity;
import com.evdavan.dota.assistant.module.simulator.ui.HeroAttributeActivity;
import com.evdavan.dota.assistant.module.simulator.ui.NewEntryActivity;
import com.evdavan.dota.assistant.module.simulator.ui.ProirtetyActivity;
import com.evdavan.dota.assistant.module.simulator.ui.PropertyContrastActivity;
import com.evdavan.dota.assistant.module.simulator.ui.StrongestTeamActivity;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;
import com.evdavan.sdk.bean.Account;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = "HomeFragment";
    /**
     * Filled by ViewMappingUtil.mapView in onCreateView. The loading overlay is attached to this
     * list's parent view.
     */
    @ViewMapping(id = R.id.home_listview)
    private RefreshListView mHomeListView;

    /**
     * Stays null until the first result arrives, so every use of it checks for null first.
     */
    private HomeAdapter mAdapter = null;
    private ImageFetcherSizeOpen imageFetcher;
    private ArticleSearchDialog articleSearchDialog;
    @ViewMapping(id = R.id.top_search)
    private ImageButton top_search;
    @ViewMapping(id = R.id.top_head_image)
    private ImageView top_head_image;
    @ViewMapping(id = R.id.top_head_tou)
    private TextView top_head_tou;
    @ViewMapping(id = R.id.top_title)
    private TextView top_title;
    @ViewMapping(id = R.id.game_head_username)
    private TextView game_head_username;
    @ViewMapping(id = R.id.game_head_score)
    private TextView game_head_score;

    /**
     * Static state shared across fragment instances. When heroIds is non-null it is sent to the
     * team screens together with params.
     */
    private static String heroIds = null;
    /**
     * Only the exact value "FormTeamRecommendedActivity" switches fid 1 to the recommended-team
     * screen. Null or any other value opens FormTeamActivity.
     */
    private static String flag = null;
    private static String[] params = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home,
                container, false);
        // Must run before initTopView and setLoading, because both use fields that this call
        // fills.
        ViewMappingUtil.mapView(this, rootView);
        imageFetcher = ImageWorkerManager.getImageFetcher();
        initTopView();
        setViewAction();
        // Comes after view mapping because the overlay is added to mHomeListView's parent.
        setLoading();
        return rootView;
    }

    private void setLoading() {
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadingHelper.onCreateView(LayoutInflater.from(getActivity()), (ViewGroup) mHomeListView.getParent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here and not in onCreateView, so loadingHelper already exists
        // when loadData calls it.
        loadData();
    }

    private void loadData() {
        if (NetworkUtil.getInstance(getActivity()).isNetworkOK()) {
            new GetHomeContentTask().execute();
        } else {
            // With no network, no task is started. The retry view's listener calls loadData again,
            // so the network check is repeated on each retry.
            loadingHelper.showRetryView(getActivity().getApplicationContext(), -1);
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only views tagged with a FunctionsBean are handled. Clicks on other views do nothing.
        if (obj != null && obj instanceof HomeContentBean.FunctionsBean) {
            HomeContentBean.FunctionsBean bean = (HomeContentBean.FunctionsBean) obj;
            if (bean != null) {
                // The first click on an item marked new clears the mark in memory. It also saves
                // the item's updata_time under its fid, but only if that value differs from the
                // stored one, and then redraws the list.
                if (bean.has_new == 1) {
                    bean.has_new = 0;
                    if (bean.updata_time != SharedPreferencesManager.getFunctionShowTimeStamp(getActivity(), bean.fid)) {
                        SharedPreferencesManager.setFunctionsShowTimeStamp(getActivity(), bean.fid, bean.updata_time);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Each known fid opens its own activity. An fid not listed here opens nothing,
                // although the new mark above is still cleared.
                switch (bean.fid) {
                    case 2://英雄信息
                        Intent intent = HeroAttributeActivity.getStartIntent(getActivity());
                        // The hero attribute screen is always opened with ActivityStatus 0 from
                        // here.
                        intent.putExtra("ActivityStatus", 0);
                        getActivity().startActivity(intent);
                        break;
                    case 4://比较角色
                        getActivity().startActivity(PropertyContrastActivity.getStartIntent(getActivity()));
                        break;
                    case 5://最强阵容
                        getActivity().startActivity(StrongestTeamActivity.getStartIntent(getActivity()));
                        break;
                    case 3://配装模拟器
                        getActivity().startActivity(ProirtetyActivity.getStartIntent(getActivity()));
                        break;
                    case 6://智能推荐英雄
                        getActivity().startActivity(BestHeroActivity.getStartIntent(getActivity()));
                        break;
                    case 1://组队模拟器
                        // For example, after setFlag("FormTeamRecommendedActivity") the
                        // recommended screen opens with isHome true. With flag null it falls
                        // through to FormTeamActivity.
                        if (flag != null && flag.equals("FormTeamRecommendedActivity")) {
                            if (flag.equals("FormTeamRecommendedActivity")) {
                                intent = FormTeamRecommendedActivity.getStartIntent(getActivity());
                                intent.putExtra("isHome", true);
                                // hero_id and params are added only when heroIds is set, so params
                                // is never sent without hero ids.
                                if (heroIds != null) {
                                    intent.putExtra("hero_id", heroIds);
                                    intent.putExtra("params", params);
                                }
                                getActivity().startActivity(intent);
                            }
                        } else {
                            intent = FormTeamActivity.getStartIntent(getActivity());
                            if (heroIds != null) {
                                intent.putExtra("hero_id", heroIds);
                                intent.putExtra("params", params);
                            }
                            getActivity().startActivity(intent);
                        }
                        break;
                    case 7:
                        getActivity().startActivity(new Intent(getActivity(), NewEntryActivity.class));
                        break;
                }
            }
        }
    }

    /**
     * 更新界面
     */
    private void updataView(ArrayList<HomeContentBean> contentList) {
        // The adapter is created once and attached on the first call. Later calls reuse it.
        if (mAdapter == null) {
            mAdapter = new HomeAdapter(getActivity(), imageFetcher, this);
            mHomeListView.setAdapter(mAdapter);
        }

        // A null or empty list keeps the data already shown, so a refresh that returns nothing
        // does not clear the screen.
        if (contentList != null && contentList.size() > 0) {
            mAdapter.setData(contentList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment(CLASS_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment(CLASS_NAME);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void loadLoginData() {
        // Logged in: shows the nickname, the avatar (or a default image when the avatar URL is
        // empty), the user name and the score rows, and hides the title. Logged out: every field
        // goes back to its default.
        if (AccountManager.getInstance().isHasLogin(getActivity())) {
            Account account = AccountManager.getInstance().getCurrentAccount(getActivity());
            CmsUserInfo cmsUserInfoModel = AccountManager.getInstance().getCurrentCmsUserInfo(getActivity());
            top_head_tou.setText(account.getNick());
            if (!TextUtils.isEmpty(account.getAvatar())) {
                mImageFetcher.setLoadingImage(R.drawable.icon);
                // The image is requested at the view's current width and height.
                mImageFetcher.loadImage(account.getAvatar(),
                        top_head_image, top_head_image.getWidth(),
                        top_head_image.getHeight(), 2);
            } else {
                top_head_image.setImageResource(R.drawable.default_avatar);
            }
            top_title.setVisibility(View.GONE);
            game_head_username.setVisibility(View.VISIBLE);
            game_head_score.setVisibility(View.VISIBLE);
            // With no CMS user info, the score row is shown but keeps its previous text.
            if (cmsUserInfoModel != null) {
                game_head_score.setText(String.valueOf(cmsUserInfoModel.getTigerTicketCount()));
            }
        } else {
            top_head_tou.setText("");
            top_head_image.setImageResource(R.drawable.unlogin_usericon);
            top_title.setVisibility(View.VISIBLE);
            game_head_username.setVisibility(View.GONE);
            game_head_score.setVisibility(View.GONE);
            game_head_score.setText("");
        }
    }

    private void initTopView() {
        top_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        // The avatar starts hidden. loadLoginData changes its image but not its visibility.
        top_head_image.setVisibility(View.GONE);
    }

    private void setViewAction() {

        mHomeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While flinging, image loading is paused and the adapter's focus mode is turned
                // on only when the first row is visible. Any other scroll state resumes image
                // loading.
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                    int pos = view.getFirstVisiblePosition();
                    if (pos == 0) {
                        if (mAdapter != null)
                            mAdapter.startFocus(true);
                    } else {
                        if (mAdapter != null)
                            mAdapter.startFocus(false);
                    }
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mHomeListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Marks this as a refresh so the task does not cover the list with the loading or
                // retry view.
                isRefresh = true;
                loadData();
            }
        });
    }

    /**
     * 展示搜索Dialog
     */
    private void showSearchDialog() {
        // The dialog is created once and reused on later taps.
        if (articleSearchDialog == null) {
            articleSearchDialog = new ArticleSearchDialog(
                    getActivity());
        }
        articleSearchDialog.show();
    }


    /**
     * Set by pull-to-refresh. Nothing shown here sets it back to false.
     */
    private boolean isRefresh = false;
    private LoadingHelper loadingHelper;

    /**
     * Runs the home content download off the UI thread and applies the result on the UI thread.
     */
    public class GetHomeContentTask extends PriorityAsyncTask<Integer, Void, Result<ArrayList<HomeContentBean>>> {

        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            if (!isRefresh)
                loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<ArrayList<HomeContentBean>> doInBackground(Integer... integers) {
            // The result, including any error code, comes straight from HomeDownloader. The task
            // adds no handling of its own.
            HomeDownloader downloader = new HomeDownloader(getActivity());
            return downloader.getHomeContent();
        }

        @Override
        protected void onPostExecute(Result<ArrayList<HomeContentBean>> result) {
            super.onPostExecute(result);
            // Always called first, so the pull header closes on success and on failure alike.
            mHomeListView.refreshComplete();
            // Success needs both a valid return code and a non-null list. Anything else shows a
            // toast.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                loadingHelper.showContentView();
                updataView(result.getResult());
            } else {
                String errorTipsString;
                // Error code -1 shows the check-network message. Any other code shows the generic
                // retry message.
                if (result.getErrorCode() == -1) {
                    errorTipsString = getString(R.string.check_network);
                } else {
                    errorTipsString = getString(R.string.result_error_default_retry_tips);
                }
                ToastManager.getInstance(getActivity()).makeToast(errorTipsString, false);
                // Only a full load falls back to the retry view. A failed refresh leaves the
                // existing content visible.
                if (!isRefresh)
                    loadingHelper.showRetryView(getActivity().getApplicationContext(), 5);
            }
        }
    }


    /**
     * Static accessors for the shared launch state read by the fid 1 branch in onClick.
     */
    public static String getHeroIds() {
        return heroIds;
    }

    public static void setHeroIds(String heroIds) {
        HomeFragment.heroIds = heroIds;
    }

    public static String getFlag() {
        return flag;
    }

    public static void setFlag(String sflag) {
        flag = sflag;
    }

    public static String[] getParams() {
        return params;
    }

    public static void setParams(String[] params) {
        HomeFragment.params = params;
    }
}
