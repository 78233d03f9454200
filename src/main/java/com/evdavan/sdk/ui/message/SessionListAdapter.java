/*
 * Feeds a ListView of conversation rows from a private copy of ISession items, mixing system
 * sessions and chat sessions. updateSessions swaps the copy and redraws. setLoadImages toggles
 * whether avatars may be downloaded and redraws only when loading is turned back on. getView
 * reuses rows through a holder kept in the view's tag, then styles each row by session kind. It
 * marks unread sessions with a bold title and a badge, and shows the last message's time and a
 * short preview.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.view.CustomAsyncImageView;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SessionListAdapter extends BaseAdapter {

    /**
     * This is an owned copy, so later changes to the caller's list are not seen until
     * updateSessions is called.
     */
    private List<ISession> sessions = new ArrayList<ISession>();
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private boolean loadImages = true;
    
    public SessionListAdapter(Context context, List<ISession> sessions) {
        this.context = context;
        replaceSessions(sessions);
    }
    
    /**
     * addAll throws NullPointerException on a null list, so callers pass a non-null list, possibly
     * empty.
     */
    private void replaceSessions(List<ISession> sessions) {
        this.sessions.clear();
        this.sessions.addAll(sessions);
    }
    
    public final void updateSessions(List<ISession> sessions) {
        replaceSessions(sessions);
        notifyDataSetChanged();
    }
    
    /**
     * Turning loading off skips the redraw, so only rows bound afterwards see the flag. Turning it
     * on redraws, so visible rows are bound again with loading allowed.
     */
    public final void setLoadImages(boolean loadImages) {
        this.loadImages = loadImages;
        if (this.loadImages) {
            notifyDataSetChanged();
        }
    }
    
    @Override
    public final int getCount() {
        return sessions.size();
    }

    @Override
    public final Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are list positions, so the same session can get a different id after an update.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // The row is inflated without a parent, so the root's XML layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_session_list", "layout"), null);
            SessionViewHolder holder = new SessionViewHolder();
            ViewInjector.injectViews(holder, convertView);
            convertView.setTag(holder);
        }
        ISession session = sessions.get(position);
        // Every row passed through the branch above when first inflated, so its tag always holds a
        // holder.
        SessionViewHolder holder = (SessionViewHolder) convertView.getTag();
        holder.avatar.setUrl(session.getToUserHead(), loadImages);
        
        // Both branches set the colors and the right-hand drawable because a recycled row may
        // still carry styling from the other kind of session.
        if (session.isSystemSession()) {
            holder.titleText.setText(((SystemSession) session).getSessionTitle());
            holder.titleText.setTextColor(Color.RED);
            holder.contentText.setTextColor(Color.RED);
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Session chatSession = (Session) session;
            // group sessions show their subject instead of the partner's name
            if (chatSession.getSessionType() == 2) {
                holder.titleText.setText(chatSession.getSubject());
            } else {
                holder.titleText.setText(chatSession.getToUserName());
            }
            holder.titleText.setTextColor(Color.parseColor("#242424"));
            holder.contentText.setTextColor(Color.parseColor("#999999"));
            // Pinned chat sessions get a drawable to the right of the title, and unpinned ones
            // have it cleared.
            if (chatSession.isTop()) {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(ResourceUtils.getResourceId(context, "lib_background_is_top", "drawable")), null);
            } else {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        
        TextPaint paint = holder.titleText.getPaint();
        // Both the bold flag and the badge are set in each case because the paint and badge belong
        // to a reused row.
        if (session.isHasNewMessage()) {
            paint.setFakeBoldText(true);
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            paint.setFakeBoldText(false);
            holder.newBadge.setVisibility(View.INVISIBLE);
        }
        
        // Sessions without a last message get an empty date and a fixed placeholder in place of
        // the preview.
        IMessage message = session.getLastMessage();
        if (null != message) {
            Date date = new Date();
            date.setTime(message.getCreateTime());
            holder.dateText.setText(dateFormat.format(date));
            
            if (session.isSystemSession()) {
                holder.contentText.setText(((SystemMessage) message).getTitle());
            } else {
                // Type 1 shows a localized label instead of the raw body. Every other type shows
                // getMessage() as is.
                int messageType = ((Message) message).getMessageType();
                switch (messageType) {
                case 1: // audio message
                    holder.contentText.setText(ResourceUtils.getString3(context, "lib_audio"));
                    break;
                default:
                    holder.contentText.setText(message.getMessage());
                    break;
                }
            }
        } else {
            holder.dateText.setText("");
            holder.contentText.setText("暂无对话");
        }
        return convertView;
    }
    
    private static final class SessionViewHolder {
        @Binding(name = "lib_message_head", description = "id")
        private CustomAsyncImageView avatar;
        @Binding(name = "lib_message_author", description = "id")
        private TextView titleText;
        @Binding(name = "lib_message_date", description = "id")
        private TextView dateText;
        @Binding(name = "lib_message_content", description = "id")
        private TextView contentText;
        @Binding(name = "lib_message_new", description = "id")
        private ImageView newBadge;
    }
}
