/*
 * Contract for row views that the message adapter binds with a session, a message, the idle flag
 * and itself.
 */
package com.evdavan.sdk.ui.message;

import android.widget.BaseAdapter;

import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;

public interface MessageItem {
    void bind(Session currSession, Message message, boolean idle, BaseAdapter adapter);
}
