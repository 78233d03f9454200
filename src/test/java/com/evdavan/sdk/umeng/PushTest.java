/*
 * Exercises the SDK's push handling under Robolectric against a stub server: device registration
 * upload, how a delivered message is shown, and click reporting. The push helper builds the JSON
 * message. deliver hands it to UmengPushIntentService and polls until a new notification or toast
 * appears. notifications reads back everything posted through the shadow NotificationManager.
 * Notifications pile up across deliveries within one test, so assertions index them in delivery
 * order.
 */
package com.evdavan.sdk.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.MessageRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 友盟推送：设备注册上报一次，推送的显示（builder_id 1 为自定义样式，自定义消息弹出提示），点击上报消息 id
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Declared as a JUnit rule so it wraps each test; assertions read what the SDK sent it through
     * server.area(MessageRoutes.class).
     */
    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /** 推送服务收到的一条消息：display_type、builder_id、标题、内容、custom 与 extra 的 msg_id */
    private static String push(String displayType, int builderId, String extraMsgId) throws Exception {
        JSONObject body = new JSONObject().put("builder_id", builderId).put("ticker", "新消息").put("title", "春节活动")
                .put("text", "春节期间登录即送金币").put("custom", "今晚八点开新服");
        // msg_id is "uu" plus the builder id, so builder 0 gives "uu0", the id the custom-message
        // test expects to be recorded as clicked.
        JSONObject message = new JSONObject().put("msg_id", "uu" + builderId).put("display_type", displayType).put("body", body);
        // extra.msg_id is added only when given; the click test passes "77" once and null once to
        // check that a message without it reports nothing.
        if (extraMsgId != null) {
            message.put("extra", new JSONObject().put("msg_id", extraMsgId));
        }
        return message.toString();
    }

    /** 像友盟那样把消息交给 SDK 的推送服务，等它发出通知或弹出提示 */
    private void deliver(String body) throws Exception {
        // Counting existing notifications first lets the wait loop detect a new one even when
        // earlier deliveries in the same test already posted some.
        int shown = notifications().size();
        // Resetting makes getTextOfLatestToast null until this delivery shows a toast, which the
        // loop uses as its other exit signal.
        ShadowToast.reset();
        Intent intent = new Intent(app, UmengPushIntentService.class).putExtra("body", body).putExtra("id", "task-1");
        // Invokes the service's create and onStartCommand directly; the loop below waits for the
        // visible result instead of assuming it is immediate.
        Robolectric.buildService(UmengPushIntentService.class, intent).create().startCommand(0, 1);
        // Polls every 20 ms for up to 5 seconds, idling the main looper each pass, and stops as
        // soon as a notification is added or a toast appears; on timeout it returns quietly and
        // the caller's assertions fail instead.
        for (long end = System.currentTimeMillis() + 5000; notifications().size() == shown
                && ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * 初始化时注册推送，得到的设备 token 连同设备 id 上报一次；再次初始化不再上报
     */
    @Test
    public void deviceTokenIsBoundOnce() throws Exception {
        EvdavanPlatform.getInstance().initAppInfo(app, 1001, "stub-app-key", 1);
        Screen.settle(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        List<JsonObject> devices = server.area(MessageRoutes.class).pushDevices();
        assertEquals(1, devices.size());
        // The reported deviceToken must equal the registration id the push agent holds, and
        // PreferenceStore must record the registration that stops a second upload.
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), devices.get(0).get("deviceToken").getAsString());
        assertTrue(PreferenceStore.isPushRegistered(app));

        // Second init with the same arguments; the count staying at one shows the registered flag
        // suppresses a repeat upload.
        EvdavanPlatform.getInstance().initAppInfo(app, 1001, "stub-app-key", 1);
        Screen.settle(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertEquals(1, server.area(MessageRoutes.class).pushDevices().size());
    }

    /**
     * builder_id 1 的通知用 SDK 的布局显示标题与内容，其他的用默认样式；自定义消息不发通知，弹出其内容并记为已点击
     */
    @Test
    public void builderOneUsesTheSdkLayoutAndCustomMessagesAreToasted() throws Exception {
        // Resolved by name; getIdentifier returns 0 if the layout is absent, which would make the
        // assertion below fail.
        int sdkLayout = app.getResources().getIdentifier("lib_push_notification", "layout", app.getPackageName());
        deliver(push("notification", 1, null));
        Notification custom = notifications().get(0);
        assertEquals(sdkLayout, custom.contentView.getLayoutId());
        // Applying the RemoteViews into a throwaway parent inflates real views so the texts it set
        // can be read back.
        View shown = custom.contentView.apply(app, new FrameLayout(app));
        assertEquals("春节活动", ((TextView) shown.findViewById(app.getResources().getIdentifier("notification_title", "id",
                app.getPackageName()))).getText().toString());
        assertEquals("春节期间登录即送金币", ((TextView) shown.findViewById(app.getResources().getIdentifier("notification_text", "id",
                app.getPackageName()))).getText().toString());

        deliver(push("notification", 0, null));
        Notification plain = notifications().get(1);
        // Builder 0 falls back to the default style, so its layout differs and the title is read
        // from the notification extras instead.
        assertNotEquals(sdkLayout, plain.contentView.getLayoutId());
        assertEquals("春节活动", plain.extras.getString(Notification.EXTRA_TITLE));

        deliver(push("custom", 0, null));
        // Still two notifications: the custom message posted none and only showed a toast with its
        // custom text.
        assertEquals(2, notifications().size());
        assertEquals("今晚八点开新服", ShadowToast.getTextOfLatestToast());
        // The newest clicked id is "uu0" because push built msg_id from builder id 0.
        assertEquals("uu0", UTrack.getInstance(app).clickedMessageIds.get(UTrack.getInstance(app).clickedMessageIds.size() - 1));
    }

    /**
     * 点通知打开应用，并上报 extra 中的 msg_id；没有 msg_id 的不上报
     */
    @Test
    public void clickOpensTheAppAndReportsTheMessageId() throws Exception {
        deliver(push("notification", 1, "77"));
        // Calls the click handler directly twice, with and without extra msg_id; only "[77]"
        // reaching the server shows the message without an id is not reported.
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, new UMessage(new JSONObject(push("notification", 1, "77"))));
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, new UMessage(new JSONObject(push("notification", 1, null))));
        Screen.settle(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        assertEquals("[77]", server.area(MessageRoutes.class).clickedPushes().toString());
        // Launching the app must start MainTabActivity.
        assertEquals("com.evdavan.dota.assistant.module.MainTabActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
