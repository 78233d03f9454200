// Stand-in for the Umeng push SDK class com.umeng.message.UmengMessageHandler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/** Shows a notification message (display_type "notification"); hands a "custom" one to dealWithCustomMessage. */
public class UmengMessageHandler {

    public void handleMessage(Context context, UMessage msg) {
        if ("custom".equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(msg.msg_id.hashCode(), getNotification(context, msg));
        }
    }

    /** The default style: title, text and ticker with the app's icon. */
    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(msg.ticker).setContentTitle(msg.title).setContentText(msg.text).setAutoCancel(true).build();
    }

    /** A custom message has no display of its own; by default it is only logged. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i("UmengMessageHandler", "custom message " + msg.custom);
    }
}
