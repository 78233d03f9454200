/*
 * Runs the same search as the search button when the keyboard's search action fires. It stores the
 * trimmed keyword, resets to page 1 and starts a refreshing SearchTask, or shows a prompt for an
 * empty key.
 */
package com.evdavan.sdk.ui.community;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchThemeFragment fragment;

    SearchEditorActionListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search action and an available network are required; any other action, or being
        // offline, starts nothing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && NetworkUtil2.getInstance(fragment.mContext).isNetworkAvailable()) {
            String key = fragment.searchKeyEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(key)) {
                fragment.keyword = key;
                fragment.pageNumber = 1;
                fragment.new SearchTask(fragment.keyword, fragment.pageNumber, true).execute();
            } else {
                ToastUtil.show(fragment.mContext, fragment.getResString("SearchThemeFragment_1"));
            }
        }

        // Returns true in every case, including other actions and offline, so the event is always
        // reported as handled.
        return true;
    }

}
