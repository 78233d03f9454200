/*
 * Flips the photo panel open or closed on each tap and reruns updateFunctionLayout.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;

final class TogglePanelClickListener implements View.OnClickListener {
    final PublishNewThemeFragment fragment;

    TogglePanelClickListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The flip must come before updateFunctionLayout, which reads the new selected state.
        fragment.addPictureView.setSelected(!fragment.addPictureView.isSelected());
        fragment.updateFunctionLayout();
    }
}
