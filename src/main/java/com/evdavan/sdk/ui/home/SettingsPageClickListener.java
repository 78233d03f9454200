/*
 * Opens the settings activity directly on the promotion code fragment when the promotion button of
 * the personal home screen is clicked, building the intent from the fragment's context.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.ui.setting.ActivitySetting;
import com.evdavan.sdk.ui.setting.PromotionCodeSettingFragment;

final class SettingsPageClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    SettingsPageClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = ActivitySetting.newFragmentIntent(fragment.mContext, PromotionCodeSettingFragment.class);
        fragment.startActivity(intent);
    }
}
