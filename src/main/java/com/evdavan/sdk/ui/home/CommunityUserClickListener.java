/*
 * Opens the community profile of the signed-in user when the forum info text is clicked; if no
 * account is available, nothing is launched.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;

final class CommunityUserClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    CommunityUserClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Account account = fragment.mCorePlatform.getAccount(fragment.mContext);
        if (account != null) {
            Intent intent = CommunityActivity.createFragmentIntent(fragment.mContext, UserProfileFragment.class);
            // The profile fragment receives the account's user id under the extra key uid.
            intent.putExtra("uid", account.getUserId());
            fragment.startActivity(intent);
        }
    }
}
