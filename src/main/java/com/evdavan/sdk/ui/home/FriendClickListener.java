/*
 * Opens the friend activity on the friend list fragment when the friend row of the personal home
 * screen is clicked, with no account check.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.FriendListFragment;

final class FriendClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    FriendClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(ActivityFriend.newIntent(fragment.mContext, FriendListFragment.class));
    }
}
