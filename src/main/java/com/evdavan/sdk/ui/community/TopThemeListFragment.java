/*
 * Shows one forum's pinned themes in a pull-to-refresh list with paging. onInitData reads the
 * section from the "subject" argument and builds the list and adapter, onInitView binds views and
 * listeners, and onInitRequest starts the first load. Each load runs a ThemeListTask that fetches
 * a page in the background; onSuccess edits the shared themes list, the paging cursor
 * lastReplyTime and hasMore, and the task's callbacks then push themes into the adapter and end
 * the list's refresh or load-more state. Tapping a row opens ThemeDetailFragment for that theme.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class TopThemeListFragment extends BaseFragment2 {

    /**
     * Set from the arguments in onInitData; the refresh and load-more listeners only start a
     * request when it is non-null.
     */
    Section section;

    /**
     * Filled by onSuccess; the adapter holds its own copy, so each change is pushed through
     * adapter.setThemes.
     */
    List<Theme> themes;

    @Binding(name = "lib_no_content_layout", description = "id")
    View noContentView;

    /**
     * True while the server's total count exceeds the number of loaded themes; handed to the list
     * view after each load.
     */
    boolean hasMore;

    /**
     * -1 means no forum is known, and onInitRequest then skips the first load.
     */
    int forumId = -1;

    /**
     * Paging cursor in seconds: the last reply time of the last loaded theme, reset to 0 on
     * refresh so the first page comes back.
     */
    long lastReplyTime = 0;

    ThemeListAdapter adapter;

    @Binding(name = "lib_theme_listview", description = "id")
    RefreshListView listView;

    /**
     * One page load; it copies forum id, cursor and refresh flag when created, so later changes to
     * the fragment's fields do not affect a running request.
     */
    final class ThemeListTask extends ForumResultTask {

        private int forumId;

        private boolean refresh;

        private long lastReplyTime;

        public ThemeListTask(final int forumId, long time, final boolean refresh) {
            super(TopThemeListFragment.this.mContext, TopThemeListFragment.this.getResString("ThemeListFragment_6"));
            this.forumId = forumId;
            this.refresh = refresh;
            this.lastReplyTime = time;

            // Hides the empty-state view while the load is under way.
            noContentView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected final void onDialogCancel() {
            // When the progress dialog is cancelled the list is still redrawn from the current
            // themes and its indicator ended, so it does not stay in its loading state.
            Logger.d("updateListView", themes.toString());
            adapter.setThemes(themes);
            listView.setHasMore(hasMore);
            if (refresh) {
                listView.onRefreshComplete();
                listView.setSelection(0);
            } else {
                listView.onGetMoreComplete();
            }

            if (themes.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
            } else {
                noContentView.setVisibility(View.GONE);
            }
        }

        @Override
        protected final void handleResult(final ForumBaseResult result) {
            super.handleResult(result);
            // This update runs after the base class has handled the result, so it shows the themes
            // as they stand at that point.
            Logger.d("updateListView", themes.toString());
            adapter.setThemes(themes);
            listView.setHasMore(hasMore);
            if (refresh) {
                listView.onRefreshComplete();
                listView.setSelection(0);
            } else {
                listView.onGetMoreComplete();
            }

            if (themes.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
            } else {
                noContentView.setVisibility(View.GONE);
            }
        }

        @Override
        protected final void onSuccess(final ForumBaseResult result) {
            // A refresh replaces the list; a load-more appends to it.
            if (refresh) {
                themes.clear();
            }
            ThemeList themeList = (ThemeList) result.getContent();
            if (themeList != null) {
                List<Theme> _themeList = themeList.getThemeList();
                if (_themeList != null && !_themeList.isEmpty()) {
                    themes.addAll(_themeList);
                    // Server times are in milliseconds; dividing by 1000 gives the seconds used as
                    // the next cursor, e.g. 1500000000000 becomes 1500000000. An empty page leaves
                    // the cursor unchanged.
                    TopThemeListFragment.this.lastReplyTime = _themeList.get(_themeList.size() - 1).getLastReplyTime() / 1000;
                }
                // With a total of 25 and 20 loaded this gives true; once the next page brings the
                // count to 25 it gives false. Null content leaves hasMore as it was.
                hasMore = (themeList.getTotalCount() > themes.size());
            }
        }

        @Override
        protected final boolean checkNetwork() {
            boolean flag = super.checkNetwork();
            // When the base check returns true, the list is redrawn from the current data and its
            // indicator ended before the method returns.
            if (flag) {
                Logger.d("updateListView", themes.toString());
                adapter.setThemes(themes);
                listView.setHasMore(hasMore);
                if (refresh) {
                    listView.onRefreshComplete();
                    listView.setSelection(0);
                } else {
                    listView.onGetMoreComplete();
                }

                if (themes.isEmpty()) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.GONE);
                }
            }
            return flag;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            ApiClient apiClient = new ApiClient(mContext);
            // Sends the task's own copies of forum id and cursor; the 1 is passed as given.
            return apiClient.getThemeList(forumId, 1, lastReplyTime);
        }

        @Override
        protected final void onPostExecute(final Object result) {
            handleResult((ForumBaseResult) result);
        }

    }

    @Override
    public void onBackPressed() {
        getActivity().finish();
        getActivity().overridePendingTransition(getResAnimId("lib_activity_left_in"),
                getResAnimId("lib_activity_right_out"));
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        themes = new ArrayList<Theme>();
        section = getArguments().getParcelable("subject");
        forumId = section.getForumId();
        // The byte argument picks the adapter variant that shows last reply time, the same time
        // the paging cursor is taken from.
        adapter = new ThemeListAdapter(mContext, themes, (byte) 0);
    }

    @Override
    public void onInitRequest() {
        // Loads only when a forum id was read and the device is connected; this first load is a
        // refresh starting from cursor 0.
        if (-1 != forumId && NetworkUtil2.getInstance(mContext).isConnected()) {
            (new ThemeListTask(forumId, lastReplyTime, true)).execute();
        }
    }

    @Override
    protected void onInitTitle(boolean haveTransfer) {
        // Always passes true to the base, whatever the caller gave.
        super.onInitTitle(true);
        mTitleLayout.setTitle("\u7f6e\u9876\u4e3b\u9898");
    }

    @Override
    protected View onInitView(View parentView) {
        Logger.i("TopThemeListFragment", "onInitView");
        View root = mActivity.getLayoutInflater()
                .inflate(ResourceUtils.getResourceId(mContext, "lib_fragment_lististop_theme", "layout"), null);
        // Fills the Binding-annotated fields from the inflated root; listView and noContentView
        // are null until this runs.
        ViewInjector.inject(this, root);

        listView.setAdapter(adapter);
        listView.setHasMore(hasMore);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked position is one ahead of the themes index, so position 1 opens
                // themes.get(0).
                bundle.putParcelable("theme", themes.get(position - 1));
                switchFragment(ThemeDetailFragment.class, bundle);
            }

        });
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public final void more() {
                // Without a section no request is made; the list is only redrawn from current data
                // and its load-more state ended.
                if (section != null) {
                    (new ThemeListTask(forumId, lastReplyTime, false)).execute();
                } else {
                    Logger.d("updateListView", themes.toString());
                    adapter.setThemes(themes);
                    listView.setHasMore(hasMore);
                    listView.onGetMoreComplete();

                    if (themes.isEmpty()) {
                        noContentView.setVisibility(View.VISIBLE);
                    } else {
                        noContentView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public final void onRefresh() {
                if (section != null) {
                    // Resetting the cursor before creating the task makes the task ask for the
                    // first page.
                    lastReplyTime = 0;
                    (new ThemeListTask(forumId, lastReplyTime, true)).execute();
                } else {
                    Logger.d("updateListView", themes.toString());
                    adapter.setThemes(themes);
                    listView.setHasMore(hasMore);
                    listView.onRefreshComplete();
                    listView.setSelection(0);

                    if (themes.isEmpty()) {
                        noContentView.setVisibility(View.VISIBLE);
                    } else {
                        noContentView.setVisibility(View.GONE);
                    }
                }
            }
        });
        return root;

    }
}
