/*
 * Builds the topic search screen with a search box, a button and a refreshable result list. The
 * button and the keyboard's search action start a SearchTask for page 1 with the keyword stored in
 * the fragment, and load-more requests pageNumber + 1. onSuccess appends to or replaces themes and
 * updates pageNumber and hasMore. handleResult hides the keyboard, creates or updates the adapter
 * and ends the list's refresh or load indicator.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：主题搜索界面<br>
 */
public class SearchThemeFragment extends BaseFragment2 {

    @Binding(name = "lib_goback", description = "id")
    private TextView backButton;
    @Binding(name = "lib_search_key", description = "id")
    EditTextWithClearButton searchKeyEdit;
    @Binding(name = "lib_search_button", description = "id")
    private Button searchButton;

    @Binding(name = "lib_search_result_list", description = "id")
    private RefreshListView resultList;

    /**
     * pageNumber is the last page that returned themes, and keyword is the last submitted search.
     * The listener classes set both, and load-more reads them.
     */
    int pageNumber;
    String keyword;
    /**
     * Accumulates results across pages; a refresh clears it first.
     */
    List<Theme> themes = new ArrayList<Theme>();
    private ThemeListAdapter themeAdapter;
    /**
     * True when the server's total count exceeds the themes loaded so far; it is passed to the
     * list in handleResult.
     */
    private boolean hasMore;

    @Override
    protected void onInitData() {
        pageNumber = 1;
    }

    @Override
    protected void onInitTitle(boolean flag) {
        super.onInitTitle(true);

        mTitleLayout.setTitle(getResString("lib_search"));
    }

    @Override
    protected View onInitView(View view) {
        View layout = mActivity.getLayoutInflater()
                .inflate(getResId("lib_fragment_theme_search_list", "layout"), null);
        ViewInjector.inject(this, layout);

        searchKeyEdit.updateClearDrawable(getResDrawableId("lib_clear_search_edit"));
        // Sets the keyboard action to search so SearchEditorActionListener receives
        // IME_ACTION_SEARCH.
        searchKeyEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchKeyEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchButton.setOnClickListener(new SearchClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));
        return layout;
    }

    final class SearchTask extends ForumResultTask {
        /**
         * keyword and page are captured when the task is built, so later changes to the fragment's
         * fields do not alter this request.
         */
        private String keyword;
        private int page = 1;
        /**
         * isRefresh decides both which list indicator is ended and whether old results are
         * cleared.
         */
        private boolean isRefresh;

        public SearchTask(String keyword, int page, boolean isRefresh) {
            super(SearchThemeFragment.this.mContext,
                    SearchThemeFragment.this.getResString("SearchThemeFragment_2"));
            this.keyword = keyword;
            this.page = page;
            this.isRefresh = isRefresh;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ApiClient api = new ApiClient(mContext);
            return api.searchThreads(keyword, page);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ForumBaseResult) result);
        }

        private void finishRefresh() {
            if (isRefresh) {
                resultList.onRefreshComplete();
            } else {
                resultList.onGetMoreComplete();
            }
        }

        @Override
        protected void onDialogCancel() {
            // Cancelling the progress dialog also ends the list's pending indicator.
            finishRefresh();
        }

        /**
         * The base check returns true when offline and cancels the task; the list's refresh or load
         * indicator is then ended here, since no result will end it.
         */
        @Override
        protected boolean checkNetwork() {
            if (super.checkNetwork()) {
                finishRefresh();
                return true;
            }
            return false;
        }

        @Override
        protected void handleResult(ForumBaseResult result) {
            // The adapter code below reads themes and hasMore, which only onSuccess changes.
            super.handleResult(result);

            // hide soft keyboard
            mInputMethodManager.hideSoftInputFromWindow(searchButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // The first result creates the adapter and attaches the item and refresh listeners
            // once; later results reuse it.
            if (themeAdapter == null) {
                themeAdapter = new ThemeListAdapter(mContext, themes);
                resultList.setAdapter(themeAdapter);
                resultList.setHasMore(hasMore);
                resultList.setOnItemClickListener(new ThemeItemClickListener(SearchThemeFragment.this));
                resultList.setOnRefreshListener(new SearchRefreshListener(SearchThemeFragment.this));
            } else {
                resultList.setHasMore(hasMore);
                themeAdapter.setThemes(themes);
                // A refresh sets the adapter on the list again, while a load-more only swaps in
                // the data.
                if (this.isRefresh) {
                    resultList.setAdapter(themeAdapter);
                }
            }

            // The indicator is ended for every result, whichever branch ran.
            finishRefresh();
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            if (isRefresh) {
                // Cleared before the page is read, so a refresh that finds nothing leaves an empty
                // list.
                themes.clear();
            }

            final ThemeList threadList = (ThemeList) result.getContent();
            if (threadList != null) {
                List<Theme> list = threadList.getThemeList();
                // An empty page shows a message and leaves pageNumber as it was, so the next
                // load-more asks for the same page again.
                if (list == null || list.isEmpty()) {
                    if (isRefresh) {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_4"));
                    } else {
                        ToastUtil.show(mContext, getResString("SearchThemeFragment_no_more"));
                    }
                } else {
                    if (themes == null) {
                        themes = list;
                    } else {
                        themes.addAll(list);
                    }

                    // If page 3 returns themes, pageNumber becomes 3 and the next load-more asks
                    // for 4.
                    pageNumber = page;
                }
                // With a total of 45 and 40 themes loaded, more stay available; at 45 loading
                // stops. A null list leaves hasMore unchanged.
                hasMore = threadList.getTotalCount() > themes.size();
            }
        }
    }

}
