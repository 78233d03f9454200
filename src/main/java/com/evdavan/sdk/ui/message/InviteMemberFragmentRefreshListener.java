/*
 * Pull-to-refresh listener that reloads an InviteMemberFragment's messages through its static
 * reloadMessages helper, while loading more does nothing.
 */
package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.ui.view.RefreshListView;

final class InviteMemberFragmentRefreshListener implements RefreshListView.RefreshListener {
	final InviteMemberFragment fragment;
	
	InviteMemberFragmentRefreshListener(final InviteMemberFragment fragment) {
		this.fragment = fragment;
	}

    @Override
    public final void onRefresh() {
        InviteMemberFragment.reloadMessages(this.fragment);
    }

    /**
     * 获取更多
     */
    @Override
    public final void more() {
    }
}
