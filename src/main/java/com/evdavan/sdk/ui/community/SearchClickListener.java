/*
 * Starts a fresh search from the search button. When the network is available and the trimmed key
 * is non-empty, it stores the keyword, resets to page 1 and runs a refreshing SearchTask. An empty
 * key shows a prompt instead.
 */
package com.evdavan.sdk.ui.community;

import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

final class SearchClickListener implements View.OnClickListener {
    final SearchThemeFragment fragment;

    SearchClickListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // While offline the tap does nothing and shows no message.
        if (NetworkUtil2.getInstance(fragment.mContext).isNetworkAvailable()) {
            String key = fragment.searchKeyEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                fragment.keyword = key;
                fragment.pageNumber = 1;
                // The refresh flag makes the task clear earlier results before adding page 1.
                fragment.new SearchTask(fragment.keyword, fragment.pageNumber, true).execute();
            } else {
                ToastUtil.show(fragment.mContext, fragment.getResString("SearchThemeFragment_1"));
            }
        }
    }

}
