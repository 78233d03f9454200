/*
 * Closes the photo panel when the function view is tapped. It acts only while addPictureView is
 * selected, clearing it and laying the screen out again. When the panel is already closed, the tap
 * does nothing.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;

final class ToggleOnSelectedClickListener implements View.OnClickListener {
    final PublishNewThemeFragment fragment;

    ToggleOnSelectedClickListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.addPictureView.isSelected()) {
            // Inside this branch the negation always sets false.
            fragment.addPictureView.setSelected(!fragment.addPictureView.isSelected());
            fragment.updateFunctionLayout();
        }
    }
}
