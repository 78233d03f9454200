/*
 * Click handler used by two screens. Built with a search fragment, it runs that fragment's
 * back-press handling. Built with an image preview fragment, it calls that fragment's goBack
 * instead.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;

/**
 * Exactly one of the two fields is non-null, chosen by the constructor used.
 */
final class BackClickListener implements View.OnClickListener {
    final SearchThemeFragment fragment;
    final ImagePreviewFragment previewFragment;

    BackClickListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
        this.previewFragment = null;
    }

    BackClickListener(ImagePreviewFragment fragment) {
        this.fragment = null;
        this.previewFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Close on the image preview returns through the fragment's own back handling.
        if (previewFragment != null)
            previewFragment.goBack();
        else
            fragment.onBackPressed();
    }

}
