/*
 * Logs the current account out through the platform singleton and then opens the login screen,
 * both with the home fragment's context, when the exit button is clicked.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.login.AccountLoginHelper;

final class LogoutClickListener implements View.OnClickListener  {
    final PersonHomeFragment fragment;

    LogoutClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        EvdavanPlatform.getInstance().logoutAccount(fragment.mContext);
        AccountLoginHelper.getInstance().openLoginScreen(fragment.mContext);
    }
}
