/*
 * Opens the settings activity when the settings button is clicked, building the intent with the
 * show-dialog flag set to false, whereas the avatar's listener passes true.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.ui.setting.ActivitySetting;

final class SettingsClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    SettingsClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = ActivitySetting.newShowDialogIntent(fragment.getActivity(), false);
        fragment.startActivity(intent);
    }
}
