package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Uses the fragment's own back handling.
 */
final class BackClickListener implements View.OnClickListener {
    final SearchThemeFragment fragment;

    BackClickListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackPressed();
    }

}
