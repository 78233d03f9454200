/*
 * Renders one chat message row by inflating an outgoing-message layout into itself and binding its
 * child views. In bind it fills the nickname, time and avatar, sets the avatar, sending-icon and
 * long-click handlers, and picks which send-status icon to show. The constructor must finish
 * before bind, because initView's injection fills the view fields that bind uses. The adapter
 * passed to bind is cast to MessageActionListener inside the click handlers, so it must be that
 * type.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.annotation.Marker;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

@Marker
public class BaseMessageView extends RelativeLayout implements MessageItem {
    /**
     * Formats a millisecond timestamp to minute precision (year-month-day hour:minute) using the
     * default locale and time zone.
     */
    protected SimpleDateFormat timeFormat;

    @Binding(name="lib_user_nickname", description = "id")
    protected  TextView nicknameView;
    
    @Binding(name="lib_message_content", description = "id")
    protected TextView contentText;
    
    @Binding(name="lib_message_linearlayout", description = "id")
    protected LinearLayout messageLayout;
    
    @Binding(name="lib_message_time", description = "id")
    protected TextView timeView;
    
    @Binding(name="lib_message_account_avatar", description = "id")
    protected ImageView avatarView;
    
    @Binding(name="lib_message_refresh", description = "id")
    protected ImageView failedIcon;
    
    @Binding(name="lib_message_resend_image_view", description = "id")
    protected ImageView sendingIcon;
    
    /**
     * Kept for inflation, image loading and starting the profile activity.
     */
    protected Context context;

    public BaseMessageView(Context context) {
        super(context);
        
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.context = context;
        // initView runs from the constructor, so a subclass override runs before that subclass's
        // own field initializers.
        initView();
    }
    
    /**
     * Used for send states 0, -1 and any unrecognized value.
     */
    private void hideSendStatus() {
        failedIcon.setVisibility(View.GONE);
        sendingIcon.setVisibility(View.GONE);
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflating with this as the root attaches the layout's children directly to this
        // RelativeLayout.
        inflater.inflate(ResourceUtils.getResourceId(this.context, "lib_item_message_me_to_other", "layout"), this);
        // Must follow inflation, because the bound ids are looked up among the inflated children.
        ViewInjector.injectContent(BaseMessageView.this, this);
    }

    @Override
    public void bind(final Session currSession, final Message message, boolean idle, final BaseAdapter adapter) {
        // Only session type 2 shows the sender nickname, and a null session hides it; clearing the
        // text keeps a recycled row from showing an earlier nickname.
        if (currSession != null && currSession.getSessionType() == 2) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(message.getNickname());
        } else {
            nicknameView.setVisibility(View.GONE);
            nicknameView.setText("");
        }
        // getCreateTime is read as epoch milliseconds by the Date constructor.
        timeView.setText(timeFormat.format(new Date(message.getCreateTime())));
        
        // Listeners are reset on every bind so a recycled row opens the profile of its current
        // message's author, not a previous one.
        avatarView.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
				Intent intent = CommunityActivity.createFragmentIntent(context, UserProfileFragment.class);
	            intent.putExtra("friendSource", -1);
	            intent.putExtra("uid",message.getAuthorId());
	            context.startActivity(intent);
			}
        });
        
        // The idle flag comes from the adapter's scroll state and is passed straight through to
        // the loader.
        ImageLoader.getInstance(context).showHeadOrDownload(avatarView, message.getHeadImg(), idle);
        // Tapping the sending icon reports the message to the adapter, which forwards it to its
        // ActionCallback if one is set.
        sendingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MessageActionListener) adapter).notifyMessageClick(message);
            }
        });

        messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MessageActionListener) adapter).notifyMessageLongClick(message);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        // State 1 shows only sendingIcon, state 2 shows only failedIcon, and 0, -1 and any other
        // value hide both.
        switch (message.getSendState()) {
            case 0:
            case -1:
                hideSendStatus();
                break;
            case 1:
                failedIcon.setVisibility(View.GONE);
                sendingIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                failedIcon.setVisibility(View.VISIBLE);
                sendingIcon.setVisibility(View.GONE);
                break;
            default:
                hideSendStatus();
        }
    }
}
