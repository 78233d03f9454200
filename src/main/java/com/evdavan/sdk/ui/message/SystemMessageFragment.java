/*
 * Shows the messages of one system session taken from the "session" argument. The messages are
 * read from ChatDataManager in a background task and shown in a list with refresh and load-more
 * turned off. The title's right action opens SystemMessageHistoryFragment for the same session.
 * Destroying the fragment marks the session read.
 */
package com.evdavan.sdk.ui.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SystemMessageFragment extends BaseFragment2 {

	@Binding(name="lib_system_message_listview", description = "id")
	RefreshListView listView;
    SystemSession systemSession;
    private boolean hasNewMessage;
    SystemMessageAdapter adapter;
    List<SystemMessage> messages;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is marked read only when one was supplied.
        if(systemSession != null) {
            ChatDataManager.getInstance(mContext).markSystemSessionRead(mCorePlatform.getAccount(mContext), systemSession);
        }
    }

    @Override
    protected void onInitData()
    {
        if(getArguments() != null)
        {
            systemSession = getArguments().getParcelable("session");
            hasNewMessage = systemSession.isHasNewMessage();
        }
    }

    @Override
    protected void onInitRequest()
    {
        super.onInitRequest();
        if(systemSession != null)
        {
            // The database read runs in doInBackground off the main thread. The adapter is built
            // in onPostExecute on the main thread, after messages has been assigned.
            new AsyncTask()
            {

                @Override
                protected Object doInBackground(Object[] params)
                {
                    messages = ChatDataManager.getInstance(mContext).getSystemMessages(mCorePlatform.getAccount(mContext), systemSession);
                    return null;
                }

                @Override
                protected void onPostExecute(Object result)
                {
                    super.onPostExecute((Void)result);

                    // Each run creates a new adapter over the freshly read list.
                    adapter = new SystemMessageAdapter(mContext, messages);
                    listView.setAdapter(adapter);
                }
                
            }.execute();
        }
    }

    @Override
    protected void onInitTitle(boolean showBottom)
    {
        super.onInitTitle(true);

        // The title is empty when no session was supplied.
        this.mTitleLayout.setTitle(this.systemSession == null ? "" : systemSession.getSessionTitle());
        this.mTitleLayout.setRightText("历史消息");
        // Opens the history screen with the same session, and does nothing without one.
        this.mTitleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView)
            {
                if(systemSession != null)
                {
                    Bundle args = new Bundle();
                    args.putParcelable("session", systemSession);
                    switchFragment(SystemMessageHistoryFragment.class, args);
                }
            }
        });
    }

    @Override
    protected View onInitView(View inflatedView) 
    {
    	LayoutInflater inflater = this.mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResLayoutId("lib_fragment_system_message"), null);
    	ViewInjector.inject(SystemMessageFragment.this, rootView);
    	// Refresh and load-more are turned off because the whole list is loaded once in
    	// onInitRequest.
    	this.listView.setRefreshEnable(false);
    	this.listView.setHasMore(false);
    	return rootView;
    }
    
}
