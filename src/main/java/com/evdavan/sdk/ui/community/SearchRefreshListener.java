/*
 * Connects the result list's pull-to-refresh and load-more callbacks to SearchTask. Load-more asks
 * for pageNumber + 1 without changing pageNumber, which SearchTask advances only when that page
 * returns themes. Refresh resets to page 1 and replaces the results.
 */
package com.evdavan.sdk.ui.community;

import com.evdavan.sdk.ui.view.RefreshListView;

final class SearchRefreshListener implements RefreshListView.RefreshListener {
    final SearchThemeFragment fragment;

    SearchRefreshListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void more() {
        fragment.new SearchTask(fragment.keyword, fragment.pageNumber + 1, false).execute();
    }

    @Override
    public void onRefresh() {
        fragment.pageNumber = 1;
        fragment.new SearchTask(fragment.keyword, fragment.pageNumber, true).execute();
    }

}
