/*
 * Lists the threads returned by getMyThreads in a pull-to-refresh list that pages by the id of the
 * last loaded theme, and opens a tapped theme in ThemeDetailFragment. The themes list is shared by
 * the adapter and SubjectLoadTask: the task fills or replaces it and sets lastThemeId and hasMore,
 * and updateList then pushes the list and the paging flag to the view. onInitData creates the
 * adapter before onInitView binds it, and onInitRequest starts the first load.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class PersonSubjectFragment extends BaseFragment2 {

    @Binding(name = "lib_person_theme_listview", description = "id")
    private RefreshListView listView;
    @Binding(name = "lib_no_content_layout", description = "id")
    private View emptyView;
    ArrayList<Theme> themes = new ArrayList<Theme>();

    private ThemeListAdapter adapter;

    @Override
    protected void onInitData() {
        adapter = new ThemeListAdapter(mContext, themes);
    }

    @Override
    protected View onInitView(View view) {
        View extra = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_person"), null);
        ViewInjector.inject(this, extra);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表首行是下拉刷新头，所以下标减一
                Bundle reticle = new Bundle();
                // The loaded Theme object itself is passed under "theme"; no new Theme is built.
                reticle.putParcelable("theme", themes.get(position - 1));
                switchFragment(ThemeDetailFragment.class, reticle);
            }
        });
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                new SubjectLoadTask().execute();
            }

            @Override
            public void more() {
                // Paging starts from the id of the last loaded theme.
                new SubjectLoadTask(lastThemeId).execute();
            }
        });

        return extra;
    }

    /**
     * Id of the last theme in the latest non-empty page; it stays 0 until one arrives.
     */
    int lastThemeId;
    private final int noValue = -1;
    private boolean hasMore;

    /**
     * Loads one page of threads: the no-arg form is a refresh from id 0 that replaces themes, the
     * id form appends. Each exit path stops the matching indicator and shows emptyView only when
     * themes is empty.
     */
    final class SubjectLoadTask extends ForumResultTask {

        private boolean refresh = true;
        private int startThemeId;

        public SubjectLoadTask() {
            super(PersonSubjectFragment.this.mContext, getResString("PersonSubjectFragment_2"));
            emptyView.setVisibility(View.INVISIBLE);
        }

        public SubjectLoadTask(int themeId) {
            super(PersonSubjectFragment.this.mContext, getResString("PersonSubjectFragment_2"));
            refresh = false;
            this.startThemeId = themeId;
            emptyView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient service = new ApiClient(PersonSubjectFragment.this.mContext);
            // startThemeId is 0 for a refresh, otherwise the id of the last loaded theme.
            return service.getMyThreads(startThemeId);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ForumBaseResult) result);
        }

        @Override
        protected void onDialogCancel() {
            if (refresh) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
            if (!themes.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected boolean checkNetwork() {
            if (super.checkNetwork()) {
                if (refresh) {
                    listView.onRefreshComplete();
                } else {
                    listView.onGetMoreComplete();
                }
                if (!themes.isEmpty()) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void handleResult(ForumBaseResult result) {
            super.handleResult(result);
            // The list and hasMore are pushed to the view before the indicator is stopped.
            updateList();
            if (refresh) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
            if (!themes.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            if (refresh) {
                // A refresh clears the old threads; paging appends to them.
                themes.clear();
            }
            ThemeList data = (ThemeList) result.getContent();
            if (data != null) {
                List<Theme> list = data.getThemeList();
                if (list != null && !list.isEmpty()) {
                    themes.addAll(list);
                    lastThemeId = list.get(list.size() - 1).getId();
                }
                // Example: a total of 12 with 12 loaded gives false, so the list stops offering
                // more. If the content is null, hasMore keeps its old value.
                hasMore = data.getTotalCount() > themes.size();
            }
        }
    }

    /**
     * Hands the current themes to the adapter through setThemes and tells the list whether another
     * page exists; handleResult calls it after each result.
     */
    public final void updateList() {
        adapter.setThemes(themes);
        listView.setHasMore(hasMore);
    }

    @Override
    protected void onInitTitle(boolean z) {
        // The flag passed up is always true, whatever the caller gives.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PersonSubjectFragment_1"));
    }

    @Override
    protected void onInitRequest() {
        new SubjectLoadTask().execute();
    }
}
