/*
 * Shows the article categories as swipeable tabs, one page per category. onCreateView maps the
 * views, creates a LoadingHelper over the pager and sets the title bar. onActivityCreated then
 * starts loadData, which needs that helper to exist because the task's onPreExecute shows its
 * loading view. The background task downloads the category list, and onPostExecute either fills
 * mResult and builds the adapter, or shows an empty or error retry view whose click runs loadData
 * again.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;
import com.evdavan.dota.assistant.module.article.net.ArticleCategoryDownloader;
import com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator.TabPageIndicator;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends BaseFragment {
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;
    @ViewMapping(id = R.id.top_return)
    private TextView mBackBtnTextView;
    @ViewMapping(id = R.id.article_category_arrow_left)
    private Button article_category_arrow_left;
    @ViewMapping(id = R.id.article_category_arrow_right)
    private Button article_category_arrow_right;
    @ViewMapping(id = R.id.pager)
    ViewPager mPager;
    @ViewMapping(id = R.id.indicator)
    TabPageIndicator indicator;

    ArticleFragmentAdapter mAdapter;

    private LoadingHelper loadingHelper;
    /**
     * Index of the tab last selected, updated through the indicator's page listener; it starts at
     * the first tab.
     */
    int selectPageItemIndex = 0;

    /**
     * Categories are added to this list. A later successful load replaces the existing ones.
     */
    Result<List<ActicleCategoryModel>> mResult = new Result<List<ActicleCategoryModel>>(
            new ArrayList<ActicleCategoryModel>());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        ViewMappingUtil.mapView(this, view);
        initLodingView();
        initTopBar();
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initLodingView() {
        loadingHelper = new LoadingHelper(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        }, "没有文章类别哦~");
        loadingHelper.onCreateView(LayoutInflater.from(getActivity().getApplicationContext()),
                mPager);
    }

    public void setAdapter(List<ActicleCategoryModel> list) {
        // A null or empty list leaves the pager and indicator untouched.
        if (list == null || list.size() <= 0) {
            return;
        }
        indicator.setVisibility(View.VISIBLE);
        // The child fragment manager is used because the category pages are fragments nested
        // inside this fragment.
        mAdapter = new ArticleFragmentAdapter(getChildFragmentManager(), list, getActivity());
        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
        final int pageCount = mAdapter.getCount();
        // The offscreen limit equals the page count, so every category page stays created. With 5
        // categories, all 5 remain alive while the user switches tabs.
        mPager.setOffscreenPageLimit(pageCount);
        // Page changes are observed through the indicator, which was attached to the pager just
        // above.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                selectPageItemIndex = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public void showArtileCategorySwitchButton() {
    }

    private void initTopBar() {
        mTopTitleTextView.setText(R.string.article);
        mBackBtnTextView.setVisibility(View.INVISIBLE);
    }

    private void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("ArticleFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ArticleFragment");
    }

    /**
     * Each call starts a new task; it runs once when the activity is created and again on every
     * retry-view click.
     */
    private void loadData() {
        // 加载文章类别
        new AcricleCategoryListTask(getActivity().getApplicationContext()).execute();
    }

    private class AcricleCategoryListTask extends
            PriorityAsyncTask<Void, Void, Result<ArrayList<ActicleCategoryModel>>> {

        private Context mContext;

        public AcricleCategoryListTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute(Void... values) {
            super.onPreExecute(values);
            // Switches to the loading state before the download begins.
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<ArrayList<ActicleCategoryModel>> doInBackground(Void... params) {
            ArticleCategoryDownloader downloader = new ArticleCategoryDownloader(mContext);
            return downloader.getList();
        }

        @Override
        protected void onPostExecute(Result<ArrayList<ActicleCategoryModel>> result) {
            super.onPostExecute(result);
            // A valid code with items replaces the stored list and rebuilds the adapter. A valid
            // code with a null or empty list shows the empty-content retry view, and an invalid
            // code passes its error code to the retry view.
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    loadingHelper.showContentView();
                    // Clearing before addAll makes a reload replace the categories rather than
                    // append to them. The same list object is kept and handed to the new adapter.
                    mResult.getResult().clear();
                    mResult.getResult().addAll(result.getResult());
                    setAdapter(mResult.getResult());
                    showArtileCategorySwitchButton();
                } else {
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                loadingHelper.showRetryView(mContext, result.getErrorCode());
            }
        }
    }
}
