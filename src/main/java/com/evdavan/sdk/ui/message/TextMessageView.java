/*
 * Binds a text message row on top of BaseMessageView: it sets the message body and forwards long
 * presses on the bubble to the adapter.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

public final class TextMessageView extends BaseMessageView {

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    public final void bind(Session session, final Message message, boolean loadImages, final BaseAdapter adapter) {
        super.bind(session, message, loadImages, adapter);
        
        contentText.setText(message.getMessage());
        messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            
            // The adapter must implement MessageActionListener, or the cast throws. Returning
            // false leaves the long press unconsumed.
            @Override
            public boolean onLongClick(View v) {
                ((MessageActionListener) adapter).notifyMessageLongClick(message);
                return false;
            }
        });
    }
}
