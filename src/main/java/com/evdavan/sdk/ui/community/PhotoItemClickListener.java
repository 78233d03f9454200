/*
 * Opens a tapped photo in ImagePreviewFragment, passing its file path under the BITMAP_PATH key.
 */
package com.evdavan.sdk.ui.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final PublishNewThemeFragment fragment;

    PhotoItemClickListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null entry at the tapped position is skipped, so nothing opens.
        if (fragment.selectedPhotos.get(position) != null) {
            Bundle extras = new Bundle();
            extras.putString("BITMAP_PATH", fragment.selectedPhotos.get(position).getFilePath());
            fragment.switchFragment(ImagePreviewFragment.class, extras);
        }
    }
}
