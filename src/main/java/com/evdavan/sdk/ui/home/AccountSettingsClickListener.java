/*
 * Opens the settings activity when the avatar on the personal home screen is clicked, building the
 * intent with the show-dialog flag set to true, where the settings button's listener passes false.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.ui.setting.ActivitySetting;

final class AccountSettingsClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;

    AccountSettingsClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = ActivitySetting.newShowDialogIntent(fragment.getActivity(), true);
        fragment.startActivity(intent);
    }
}
