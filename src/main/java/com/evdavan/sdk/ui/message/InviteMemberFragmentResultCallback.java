/*
 * Success handler for the group-session request. After the default handling it casts the result to
 * the new Session and saves it through ChatDataManager for the current account. It then opens
 * MessageFragment with that session under the "session" argument.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;

import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.api2.RequestExecutor.DefaultResultCallback;

final class InviteMemberFragmentResultCallback extends DefaultResultCallback
{
	final InviteMemberFragment fragment;
	
	InviteMemberFragmentResultCallback(final InviteMemberFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final void onSuccess(StandardBaseResult result) 
    {
		super.onSuccess(result);
        // The result must hold a Session, or this cast throws.
        Session session = (Session) result.getResult();
        //存数据库
        ChatDataManager.getInstance(fragment.mContext).updateSession(this.fragment.mCorePlatform.getAccount(fragment.mContext), session);
        Bundle args = new Bundle();
        args.putParcelable("session", session);
        InviteMemberFragment.openFragmentWithArgs(fragment, MessageFragment.class, args);
    }
}
