/*
 * Receives push messages from the push library's intent service, parses the JSON body into a
 * UMessage and hands it to a message handler that builds the notification or handles custom
 * messages. Before each message is handled, the manager's push agent gets this service's click
 * handler, so a later tap on the notification reaches it. For builder_id 1 the notification uses a
 * custom RemoteViews layout stamped with the current time; other ids use the library's default
 * style. When a tapped notification launches the app, the click handler reads a numeric msg_id
 * from the message extras and, if it is positive, asks the manager to report the click.
 */
package com.evdavan.sdk.umeng;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.Logger;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public class UmengPushIntentService extends UmengBaseIntentService {

    private static final String logTag = UmengPushIntentService.class.getSimpleName();
    /**
     * Minute-precision, year-first pattern used only for the time shown in custom notifications.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			String taskId = intent.getStringExtra("id");
			// The body must be a JSON object string; a null or malformed body throws here, and the
			// catch below only logs it, so the message is dropped.
			UMessage msg = new UMessage(new JSONObject(message));
			Logger.info(logTag, "message=" + message);
			// getPushAgent runs the manager's init2 if no agent exists yet, so the click handler
			// is set on a ready agent before the notification can be shown.
			UmengPushManager.getInstance().getPushAgent(context)
					.setNotificationClickHandler(clickHandler);
			messageHandler.handleMessage(context, msg);
		} catch (Exception e) {
			Logger.error(logTag, e.getMessage());
		}
    }

    private UmengMessageHandler messageHandler = new UmengMessageHandler() {

        @Override
        public Notification getNotification(Context context, final UMessage msg) {
            // Only builder_id 1 gets the custom layout; any other value falls through to the
            // library default.
            switch (msg.builder_id) {
                case 1:
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    // The layout and the view ids below are resolved at runtime from name and type
                    // strings, so they must exist in the host app's resources under these names.
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), ResourceUtils.getResourceId(context,"lib_push_notification", "layout"));
                    myNotificationView.setTextViewText(ResourceUtils.getResourceId(context,"notification_title", "id"), msg.title);
                    myNotificationView.setTextViewText(ResourceUtils.getResourceId(context,"notification_text", "id"), msg.text);
                    // The time shown is when this notification is built, not when the message was
                    // sent.
                    myNotificationView.setTextViewText(ResourceUtils.getResourceId(context,"notification_time", "id"), timeFormat.format(System.currentTimeMillis()));
                    builder.setContent(myNotificationView);
                    builder.setTicker(msg.ticker);
                    Notification mNotification = builder.build();
                    mNotification.icon = ResourceUtils.getResourceId(context, "lib_logo_evdavan", "drawable");
                    mNotification.tickerText = "test";
                    mNotification.defaults = Notification.DEFAULT_SOUND;
                    // Setting contentView again after build makes the custom view the one the
                    // notification displays.
                    mNotification.contentView = myNotificationView;
                    return mNotification;
                default:
                    //其他builder_id使用默认通知样式
                    return super.getNotification(context, msg);
            }
        }

        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Posting to the main looper makes the Toast get created and shown on the main thread
            // whichever thread delivers the message.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // The custom message is recorded as clicked before the toast shows its custom
                    // payload.
                    UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns 0 when msg_id is absent or not a number: "42" gives 42, while "abc" logs the
     * NumberFormatException and gives 0.
     */
    private static long parseMessageId(UMessage msg) {
        long messageId = 0;
        Map<String, String> extras = msg.extra;
        String msgId = "msg_id";
        if (extras.containsKey(msgId)) {
            try {
                messageId = Long.parseLong(extras.get(msgId));
            } catch (NumberFormatException e) {
                Logger.error(logTag, e.getMessage());
            }
        }
        return messageId;
    }

    /**
     * A single handler per service instance, installed on the shared push agent each time a
     * message arrives.
     */
    LaunchClickHandler clickHandler = new LaunchClickHandler();

    private final class LaunchClickHandler extends UmengNotificationClickHandler {

        @Override
        public void launchApp(Context context, UMessage msg) {
            // The default launch runs first; the click report follows, and a 0 from parseMessageId
            // (missing or unparseable id) skips it.
            super.launchApp(context, msg);
            long messageId = parseMessageId(msg);
            if (messageId > 0) {
                UmengPushManager.getInstance().reportMessageClick(context, messageId);
            }
        }
    }
}
