/*
 * Handles the nearby-users row by reading the current account and opening the around-user activity
 * on one of two fragments; when no account is available the click does nothing.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.lbs.ActivityAroundUser;
import com.evdavan.sdk.ui.lbs.ChooseSexFragment;
import com.evdavan.sdk.ui.lbs.NearbyLocateFragment;

final class AroundUserClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    AroundUserClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Account account = fragment.mCorePlatform.getAccount(fragment.mContext);
        if (account != null) {
            // An account with no sex set goes to the sex-choosing fragment first; any other
            // account goes straight to the nearby locate fragment.
            if (account.getSex() == null) {
                fragment.startActivity(ActivityAroundUser.createIntent(fragment.mContext, ChooseSexFragment.class));
            } else {
                fragment.startActivity(ActivityAroundUser.createIntent(fragment.mContext, NearbyLocateFragment.class));
            }
        }
    }
}
