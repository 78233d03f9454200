/*
 * List adapter for chat messages that also follows the list's scroll state. It maps each message
 * to one of five row types by author and message type, reuses or creates the matching MessageItem
 * view, and binds it with the current session, the idle flag and itself. Rows call back into
 * notifyMessageClick and notifyMessageLongClick, which forward to an optional ActionCallback.
 * Starting to scroll sets idle to false; stopping sets it true and rebinds the rows.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.common.ResourceUtils;

import java.util.List;

public final class MessageActionListener extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context context;
    private List<Message> messages;
    private Session currentSession;
    private ActionCallback actionListener;
    /**
     * Starts true, so rows bound before any scrolling are treated as idle.
     */
    private boolean idle = true;
	/**
	 * One tag key per row type, where the index equals the view type returned by getItemViewType.
	 */
	private int[] viewTypeIds;
	/**
	 * Given only to received-message views when they are created, so recycled views keep the value
	 * they were built with.
	 */
	private boolean groupMode;

    public MessageActionListener(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;

		viewTypeIds = new int[]{
				ResourceUtils.getResourceId(this.context, "lib_message_item_alert", "id"),
                ResourceUtils.getResourceId(this.context, "lib_message_item_me2other_text", "id"),
                ResourceUtils.getResourceId(this.context, "lib_message_item_me2other_audio", "id"),
                ResourceUtils.getResourceId(this.context, "lib_message_item_other2me_text", "id"),
                ResourceUtils.getResourceId(this.context, "lib_message_item_other2me_audio", "id"),
        };
	}

    public void setSession(Session session) {
        this.currentSession = session;
    }

    public void setActionListener(ActionCallback actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Despite its name, this sets groupMode.
     */
    public void setHasNewMessage(boolean groupMode) {
        this.groupMode = groupMode;
    }

    /**
     * Does nothing when no callback has been set.
     */
    public void notifyMessageClick(Message msg) {
        if (actionListener != null) {
            actionListener.onMessageClick(msg);
        }
    }

    public void notifyMessageLongClick(Message msg) {
        if (actionListener != null) {
            actionListener.onMessageLongClick(msg);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted or removed.
        return position;
    }

	@Override
	public int getItemViewType(int position) 
	{
		Message msg = getMessage(position);
		// The account is fetched on every call; a null account skips straight to the default type.
		Account account = SdkCore.getInstance().getAccount(context);
		
		if(account != null)
		{
		
			// Message type 3 maps to row type 0 whatever the author.
			if(msg.getMessageType() == 3)
			{
				return 0;
			}
			
			// Own messages map type 0 to 1 and type 1 to 2; others' messages map type 0 to 3 and
			// type 1 to 4. For example, another user's type-1 message gives 4, which is a
			// ReceivedAudioMessageView.
			if (msg.getAuthorId() == account.getUserId())
	        {
	        	if(msg.getMessageType() == 0)
	        	{
	        		return 1;
	        	}
	        	
	        	if(msg.getMessageType() == 1)
	        	{
	        		return 2;
	        	}
	        }
	        else
	        {
	        	if (msg.getMessageType() == 0)
	            {
	        		return 3;
	            }
	        	
	        	if(msg.getMessageType() == 1)
	        	{
	        		return 4;
	        	}
	        }
		}
		
		// BaseAdapter's default is 0, so a null account or an unmatched message type renders as an
		// alert row.
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the types 0 to 4 returned above, because ListView recycles views separately
		// per type.
		return 5;
	}
	
	private Message getMessage(int position) {
        return messages.get(position);
    }
	
	private void setIdle(boolean state) {
        this.idle = state;
        // Only the switch to idle triggers a rebind, so visible rows are bound again with idle
        // true after scrolling stops.
        if (state) {
            notifyDataSetChanged();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Each case creates its view when none is offered and stores the view under its own type's
		// tag key; reading the tag back returns the row view itself. This relies on ListView
		// offering a convertView only from the same view type.
		switch (getItemViewType(position))
        {
		case 0:
        	if (convertView == null) {
    			convertView = new AlertMessageView(context);
    			convertView.setTag(viewTypeIds[0], convertView);
    		}
    		convertView = (View) convertView.getTag(viewTypeIds[0]);
    		
        	break;
        case 1:
        	if (convertView == null) {
    			convertView = new TextMessageView(context);
    			convertView.setTag(viewTypeIds[1], convertView);
    		}
    		convertView = (View) convertView.getTag(viewTypeIds[1]);
    		break;
        case 2:
        	if (convertView == null) {
    			convertView = new SentAudioMessageView(context);
    			convertView.setTag(viewTypeIds[2], convertView);
    		}
    		convertView = (View) convertView.getTag(viewTypeIds[2]);
    		 
        	break;
        case 3:
        	if (convertView == null) {
    			convertView = new ReceivedTextMessageView(context, groupMode);
    			convertView.setTag(viewTypeIds[3], convertView);
    		}
    		convertView = (View) convertView.getTag(viewTypeIds[3]);
        	break;
        case 4:
        	if (convertView == null) {
    			convertView = new ReceivedAudioMessageView(context, groupMode);
    			convertView.setTag(viewTypeIds[4], convertView);
    		}
    		convertView = (View) convertView.getTag(viewTypeIds[4]);
    		
        	break;
        default:
        	break;
        }
        Message message = getMessage(position);
        ((MessageItem) convertView).bind(currentSession, message, idle, this);
        return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Any other scroll state leaves idle unchanged.
		 switch (scrollState) {
         case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
             setIdle(true);
             break;
         case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
         case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
             setIdle(false);
             break;
     }
		
	}

	/**
	 * Intentionally empty; only changes of scroll state matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
		
	}
	
	/**
	 * Implemented by the host to react to taps and long presses on a message row.
	 */
	public interface ActionCallback {
        public void onMessageClick(Message paramMessage);

        public void onMessageLongClick(Message paramMessage);
    }
}
