/*
 * Removes the photo at the clicked position from the fragment's selectedPhotos list. It then
 * refreshes the count badge and photo view, passing false for packup.
 */
package com.evdavan.sdk.ui.community;

final class PhotoRemoveListener implements GalleryAdapter2.GalleryItemClickListener {
    final PublishNewThemeFragment fragment;

    PhotoRemoveListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position) {
        fragment.selectedPhotos.remove(position);
        fragment.refreshLayouts(false);
    }

}
