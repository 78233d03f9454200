/*
 * Network step for an InviteMemberFragment that asks ApiClient to create a group session from the
 * fragment's account, session id and members, returning the raw result.
 */
package com.evdavan.sdk.ui.message;

import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.RequestExecutor.NetworkOperation;

final class InviteMemberFragmentNetworkOperation implements NetworkOperation
{
	final InviteMemberFragment fragment;
	
	InviteMemberFragmentNetworkOperation(final InviteMemberFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final StandardBaseResult onExecuteEvdavanNetworkInterface() {
		// The fragment's fields are read when the operation runs, not when it is built.
		return new ApiClient(fragment.mContext)
    	.createGroupSession(this.fragment.mCorePlatform.getAccount(this.fragment.mContext), 
    			this.fragment.session.getSessionId(), 
    	        this.fragment.members);
	}
}
