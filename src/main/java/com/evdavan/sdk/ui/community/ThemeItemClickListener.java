/*
 * Opens the detail screen for a tapped search result, passing that Theme as a Parcelable under the
 * "theme" key.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    final SearchThemeFragment fragment;

    ThemeItemClickListener(SearchThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Bundle args = new Bundle();
        // List positions are offset by one from themes: position 1 reads themes.get(0).
        args.putParcelable("theme", (Parcelable) fragment.themes.get(position - 1));
        fragment.switchFragment(ThemeDetailFragment.class, args);

    }

}
