/*
 * Text variant of the received message row: it reuses the parent's binding, puts the message body
 * into contentText and decides the unread tip with its own showTips flag.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.login.PreferenceStore;

public final class ReceivedTextMessageView extends ReceivedMessageView {

    /**
     * This is separate from the parent's private flag. Because the constructor calls
     * super(context), the parent's flag stays false, so super.bind always hides the tip and
     * returns early, leaving the final visibility to this method.
     */
    private boolean showTips;

    public ReceivedTextMessageView(Context context, boolean showTips) {
        super(context);
        this.showTips = showTips;
    }
    
    @Override
    public final void bind(Session session, final Message message, boolean loadImages, BaseAdapter adapter) {
        super.bind(session, message, loadImages, adapter);
        contentText.setText(message.getMessage());
        if (!this.showTips) {
            tipsView.setVisibility(View.INVISIBLE);
            return;
        }

        // Same rule as the parent: a stored id of 0 or a message id above the stored one shows the
        // tip.
        long lastReadMessageId = PreferenceStore.getInstance().getMessageStore().getLastReadMessageId(this.context, message.getSessionId());
        if (lastReadMessageId != 0 && message.getMessageId() <= lastReadMessageId) {
            tipsView.setVisibility(View.INVISIBLE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

}
