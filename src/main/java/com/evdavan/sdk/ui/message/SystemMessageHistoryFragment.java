/*
 * Paged history of a system session, fetched from the server. LoadMessagesTask requests one page
 * for the session type, merges it into the shared messages list, updates page and hasMore, and
 * ends the list's refresh or load-more spinner. The initial load and pull-to-refresh fetch page 1
 * and replace the list; load-more fetches page + 1 and appends to it. The adapter is built in
 * onInitData over the same list, so that step must run before onInitView attaches it.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageHistoryFragment extends BaseFragment2 {
	
    SystemSession systemSession;

    SystemMessageAdapter adapter;

    /**
     * A single list shared by the adapter and the tasks and changed in place, so
     * notifyDataSetChanged shows the new contents.
     */
    private List<SystemMessage> messages = new ArrayList<>();
    
    /**
     * The last page loaded with items; it advances only when a page returns messages.
     */
    int page = 1;
    
    /**
     * Set false after a page returns no messages, and reset to true when a refresh returns some.
     */
    boolean hasMore = true;
    
    @Binding(name="lib_system_message_listview", description = "id")
	RefreshListView listView;
    
    @Override
    protected void onInitData()
    {
        if(getArguments() != null)
        {
            systemSession = getArguments().getParcelable("session");
        }
        adapter = new SystemMessageAdapter(mContext, messages);
    }

    @Override
    protected void onInitRequest()
    {
        if(systemSession != null)
        {
            // The initial load uses the first constructor: page 1, refreshing, with a loading
            // message.
            new LoadMessagesTask(mContext, mCorePlatform.getAccount(mContext), systemSession.getSessionType()).execute();
        }
    }

    @Override
    protected void onInitTitle(boolean showBottom)
    {
        super.onInitTitle(true);

        this.mTitleLayout.setTitle("历史消息");
    }

    @Override
    protected View onInitView(View inflatedView) 
    {
    	LayoutInflater inflater = this.mActivity.getLayoutInflater();
        View rootView = inflater.inflate(getResLayoutId("lib_fragment_system_message"), null);
    	ViewInjector.inject(SystemMessageHistoryFragment.this, rootView);
    	
    	listView.setAdapter(adapter);
		listView.setHasMore(hasMore);
		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

		    /**
		     * 刷新
		     */
		    @Override
		    public void onRefresh() {
		    	// Without a session, the refresh just closes the spinner with the current state.
		    	if(systemSession != null)
		        {
		            new LoadMessagesTask(mContext, mCorePlatform.getAccount(mContext), systemSession.getSessionType()).execute();
		        }
		    	else
    	    	{
    	    		listView.setHasMore(hasMore);
    	    		adapter.notifyDataSetChanged();
    	    		listView.onRefreshComplete();
    	    		
    	    	}
		    }

		    /**
		     * 获取更多
		     */
		    @Override
		    public void more() {
		    	
		    	if(systemSession != null)
		        {
		            // Asks for the page after the last loaded one; for example, after page 3 it
		            // asks for page 4.
		            new LoadMessagesTask(mContext, mCorePlatform.getAccount(mContext), systemSession.getSessionType(), page + 1).execute();
		        }
		    	else
    	    	{
    	    		listView.setHasMore(hasMore);
    	    		adapter.notifyDataSetChanged();
    	    		listView.onGetMoreComplete();
    	    	}
		    }
		});
    	return rootView;
    }
    
    final class LoadMessagesTask extends com.evdavan.sdk.ui.StandardResultTask
    {
    	private int sessionType;
    	
		/**
		 * Stays 1 for tasks made with the first constructor.
		 */
		private int currentPage = 1;
    	
		private Account account;
		
    	private Context context;

		/**
		 * Chooses which spinner to close when the task ends: the refresh one or the load-more one.
		 */
		private boolean refreshing;


    	private LoadMessagesTask(Context context, Account account, int sessionType) 
    	{
            // This constructor shows a loading message, while the paged one passes an empty
            // message and false.
            super(context, "正在获取历史消息记录...");
            this.context = context;
            this.account = account;
            this.sessionType = sessionType;
            this.refreshing = true;
            
        }

		private LoadMessagesTask(Context context, Account account, int sessionType, int page) 
    	{
            super(context, "", false);
            this.context = context;
            this.account = account;
            this.sessionType = sessionType;
            this.currentPage = page;
            
            // A paged request for page 1 also counts as a refresh, so it replaces the list instead
            // of appending.
            if(page == 1)
            {
            	this.refreshing = true;
            }
            
        }
    	
    	

    	@Override
    	protected void showNetworkError() {
    		listView.setHasMore(hasMore);
    		adapter.notifyDataSetChanged();
    		if(refreshing)
    		{
    			listView.onRefreshComplete();
    		}
    		else
    		{
    			listView.onGetMoreComplete();
    		}
    	}

		@Override
		protected void onSuccess(StandardBaseResult<?> result)
		{
			// Unchecked cast: the result must hold a list of SystemMessage.
			List<SystemMessage> loadedMessages = (List<SystemMessage>) result.getResult();
			
			if(loadedMessages != null && !loadedMessages.isEmpty())
			{
				// A refresh clears the old items only when new ones arrived, so an empty refresh
				// keeps the current list.
				if(refreshing)
				{
					messages.clear();
					hasMore = true;
				}

				messages.addAll(loadedMessages);

				// For example, currentPage 4 with items sets page to 4, so the next load-more asks
				// for 5.
				page = currentPage;
				
			}
			else
			{
				// A null or empty page ends paging and tells the user that all messages are
				// loaded.
				hasMore = false;
				ToastUtil.show(context, "已经加载完全部消息了");
			}
			// Every outcome ends with these same three steps, so the list's state and spinner are
			// always brought up to date.
			listView.setHasMore(hasMore);
			adapter.notifyDataSetChanged();
			if(refreshing)
			{
				listView.onRefreshComplete();
			}
			else
			{
				listView.onGetMoreComplete();
			}
		}
    	
		@Override
		protected void onFailure(StandardBaseResult<?> result)
		{
			listView.setHasMore(hasMore);
    		adapter.notifyDataSetChanged();
    		if(refreshing)
    		{
    			listView.onRefreshComplete();
    		}
    		else
    		{
    			listView.onGetMoreComplete();
    		}
		}

		@Override
		protected void onDialogCancel() {
			listView.setHasMore(hasMore);
    		adapter.notifyDataSetChanged();
    		if(refreshing)
    		{
    			listView.onRefreshComplete();
    		}
    		else
    		{
    			listView.onGetMoreComplete();
    		}
		}
    	
		@Override
		protected boolean checkNetwork() {
			boolean result = super.checkNetwork();
			if(result)
			{
				listView.setHasMore(hasMore);
	    		adapter.notifyDataSetChanged();
	    		if(refreshing)
	    		{
	    			listView.onRefreshComplete();
	    		}
	    		else
	    		{
	    			listView.onGetMoreComplete();
	    		}
			}
			return result;
		}

		@Override
		protected Object doInBackground(Object[] params) 
		{
			// Runs in the background; its return value goes back to the base task, which reports
			// it through onSuccess or onFailure.
			return new ApiClient(context).getSystemMessages(account, currentPage, sessionType);
		}
    	
    }
    
    
}
