/*
 * Renders one incoming chat message as a row. The constructor inflates a layout into this
 * RelativeLayout and wires the annotated child views. bind then fills them from a Session and
 * Message each time a list reuses the row. It shows the sender's nickname only for group sessions,
 * formats the creation time, makes the avatar open the sender's profile and loads the avatar
 * image. Last, it decides whether the unread tip icon shows by comparing the message id with the
 * last read id stored for that session, but only when the showTips flag is set.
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
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

@Marker
public class ReceivedMessageView extends RelativeLayout implements MessageItem {
    
    protected Context context;
    /**
     * Each view builds its own formatter. The pattern gives minute precision in the device's
     * default time zone and locale.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    @Binding(name = "lib_message_linearlayout", description = "id")
    protected LinearLayout messageLayout;
    @Binding(name = "lib_message_account_avatar", description = "id")
    protected ImageView avatarImage;
    @Binding(name = "lib_user_nickname", description = "id")
    protected TextView nicknameText;
    @Binding(name = "lib_message_time", description = "id")
    protected TextView timeText;
    @Binding(name = "lib_message_content", description = "id")
    protected TextView contentText;
    private boolean showTips;
    @Binding(name = "tips_view", description = "id")
    protected ImageView tipsView;
    
    public ReceivedMessageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * showTips is assigned after this(context) has already run initView, which is harmless because
     * inflation never reads the flag.
     */
    public ReceivedMessageView(Context context, boolean showTips) {
        this(context);
        this.showTips = showTips;
    }
    
    protected void initView() {
        // Inflating with this as root attaches the layout's views as children of this view. The
        // @Binding fields are read later without any other assignment, so they depend on the
        // injection on the next line.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_message_other_to_me", "layout"), this);
        ViewInjector.injectLayout(this, view);
        messageLayout.setOnClickListener(null);
    }

    @Override
    public void bind(Session session, final Message message, boolean loadImages, BaseAdapter adapter) {
        // group sessions show the sender's nickname
        if (session != null && session.getSessionType() == 2) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(message.getNickname());
        } else {
            nicknameText.setVisibility(View.GONE);
            nicknameText.setText("");
        }
        timeText.setText(dateFormat.format(new Date(message.getCreateTime())));
        // A new listener is set on every bind because a recycled row may now show another message.
        // The intent carries the author id as uid and -1 as friendSource.
        avatarImage.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = CommunityActivity.createFragmentIntent(context, UserProfileFragment.class);
                intent.putExtra("friendSource", -1);
                intent.putExtra("uid", message.getAuthorId());
                context.startActivity(intent);
            }
        });
        // loadImages is passed straight through, so the caller decides whether the avatar may be
        // downloaded for this bind.
        ImageLoader.getInstance(context).showHeadOrDownload(avatarImage, message.getHeadImg(), loadImages);
        // INVISIBLE rather than GONE keeps the tip's layout space, so the row does not shift
        // between read and unread.
        if (!this.showTips) {
            tipsView.setVisibility(View.INVISIBLE);
            return;
        }

        // A stored id of 0 is taken as nothing read yet, so the tip shows.
        long lastReadMessageId = PreferenceStore.getInstance().getMessageStore().getLastReadMessageId(this.context, message.getSessionId());
        // Otherwise ids up to the stored one count as read. With 10 stored, message 10 hides the
        // tip and message 11 shows it.
        if (lastReadMessageId != 0 && message.getMessageId() <= lastReadMessageId) {
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
        }
    }
}
