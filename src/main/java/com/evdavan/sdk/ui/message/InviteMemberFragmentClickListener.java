/*
 * Click handler that holds an InviteMemberFragment and, on any click, asks it through a static
 * helper to open AddFriendFragment.
 */
package com.evdavan.sdk.ui.message;

import android.view.View;

import com.evdavan.sdk.ui.friend.AddFriendFragment;

final class InviteMemberFragmentClickListener implements View.OnClickListener
{
    final InviteMemberFragment fragment;

    InviteMemberFragmentClickListener(final InviteMemberFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        InviteMemberFragment.openFragment(this.fragment, AddFriendFragment.class);
    }
}
