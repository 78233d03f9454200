/*
 * Tests the game's floating icon, its menu and its reminder bubble against a stub server, using
 * Robolectric. Before each test, alice signs in by password and the game activity logs her in
 * again through loginForGame. Each test then reads the icon's state from the windows held by the
 * shadow window manager and the activity intents recorded by the shadow application. Floating
 * windows are found by a resource id name, and an intent is reduced to "Activity/Fragment" so the
 * screens a click opens can be compared as strings. The floating view is stopped and the welcome
 * toast hidden after every test.
 */
package com.evdavan.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.MessageRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 悬浮窗：游戏（UnityBaseActivity）以方向与高度打开它，SDK 的界面打开时隐藏；菜单的按钮；轮询到的提醒气泡
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Each test gets a fresh stub server whose store holds the accounts created below.
     */
    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private UnityBaseActivity game;
    /**
     * Account JSON for bob, the second player; the bubble test uses its userId and token to send
     * alice a message as bob.
     */
    private JsonObject peer;

    /** 玩家上次登录过：游戏启动后 loginForGame 自动登录 */
    @Before
    public void signedInGame() throws Exception {
        // 同一进程里先前的测试留下的欢迎提示（静态的）不在这次的窗口里
        Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
        // welcomeView is static, so it is read and written with a null receiver after being made
        // accessible.
        welcome.setAccessible(true);
        welcome.set(null, null);
        server.getStore().createAccount("alice", "阿丽", "pw");
        peer = server.getStore().createAccount("bob", "阿博", "pw");
        AccountLoginHelper.loginByPassword(app, "alice", "pw");
        UnityPlayer.SENT_MESSAGES.clear();
        // setup() runs the activity through create, start and resume before the app key and
        // channel are set.
        game = Robolectric.buildActivity(UnityBaseActivity.class).setup().get();
        game.initAppInfo(1001, "stub-app-key", 1);
        game.loginForGame(true);
        Screen.settle(game);
        // Exactly one Unity message is expected, so any extra callback from startup fails here.
        assertEquals("[Main Camera.onLoginSuccess(loginSuccess)]", UnityPlayer.SENT_MESSAGES.toString());
        // Forgets the activities started during sign-in, so each test sees only the screens its
        // own clicks open.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void closeFloatView() throws Exception {
        // stopFloatView(true) also stops later onResume calls from reopening the icon, so the next
        // test starts with no floating windows.
        game.stopFloatView(true);
        Screen.settle(game);
        ToastUtil.hideWelcome(app);
    }

    /** 加在窗口管理器里的窗口中，含有 id 为 idName 的视图的那个（左右各有一个时取显示着的） */
    private View window(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // Keeps the first matching root, and replaces it only with a visible one. With left and
        // right copies of a layout, the visible copy is returned, or the first one if neither is
        // shown. Null means no window has the id.
        View found = null;
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (root.findViewById(id) != null && (found == null || root.getVisibility() == View.VISIBLE)) {
                found = root;
            }
        }
        return found;
    }

    private static String screen(Intent intent) {
        Class<?> fragment = (Class<?>) intent.getSerializableExtra("fragmentClazz");
        // The greedy regex drops everything up to the last dot. For example,
        // ".ui.message.MessageActivity" with SessionListFragment gives
        // "MessageActivity/SessionListFragment", and an intent without "fragmentClazz" gives
        // "MessageActivity/".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + "/" + (fragment == null ? "" : fragment.getSimpleName());
    }

    private static void touch(View view, int action, long downTime) {
        // Every event lands at (10, 10) with no meta state. A DOWN and an UP given the same
        // downTime make up one tap gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // Returns the obtained event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    /**
     * 游戏 onResume 时的 startFloatView() 在游戏给出方向与高度之前不显示浮标；之后浮标在右边、屏幕一半的高度，第一次先提示开启悬浮窗权限；
     * SDK 的界面打开时浮标隐藏，关闭后回来；stopFloatView(true) 之后 onResume 不再打开它，再给方向时也不再提示
     */
    @Test
    public void floatIconShowsWhereTheGamePutsItAndHidesWhileSdkScreensAreOpen() throws Exception {
        game.startFloatView();
        // Without a direction and height from the game, starting the icon must not start the float
        // service.
        assertNull(shadowOf(app).peekNextStartedService());

        // The shown-dialog count is taken first, so the check below can require exactly one new
        // dialog, the permission prompt.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // false puts the icon on the right, and 0.5f is the fraction of the screen height.
        game.startFloatView(false, 0.5f);
        Screen.settle(game);
        TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(
                app.getResources().getIdentifier("tv_msg", "id", app.getPackageName()));
        assertEquals("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]", prompt.getText().toString());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) window("floatViewBg1").getLayoutParams();
        // The icon's y is half the display height, for example 400 on an 800-pixel display. Its x
        // is the full display width, which pins it to the right edge.
        assertEquals(wm.getDefaultDisplay().getHeight() / 2, place.y);
        assertEquals(wm.getDefaultDisplay().getWidth(), place.x);

        // Opening an SDK screen hides the icon, and taking that screen through pause, stop and
        // destroy brings it back.
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class,
                MessageActivity.newSystemMessageIntent(app)).setup();
        Screen.settle(game);
        assertNull(window("floatViewBg1"));
        messages.pause().stop().destroy();
        Screen.settle(game);
        assertNotNull(window("floatViewBg1"));

        game.stopFloatView(true);
        Screen.settle(game);
        assertNull(window("floatViewBg1"));
        game.startFloatView();
        assertNull(shadowOf(app).peekNextStartedService());
        // After the explicit stop, only a new call with a direction shows the icon. The dialog
        // count staying at dialogs + 1 shows the permission prompt is not asked again.
        game.startFloatView(true, 0.5f);
        Screen.settle(game);
        assertNotNull(window("floatViewBg1"));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * 点浮标展开菜单；账号、社区、资料、消息各开自己的界面并收起悬浮窗，退出注销账户（游戏收到 onLogout）并回到登录界面
     */
    @Test
    public void floatMenuButtonsOpenTheirScreens() throws Exception {
        game.startFloatView(true, 0.3f);
        Screen.settle(game);
        View icon = window("floatViewBg1");
        // The DOWN and the UP share one downTime, so the icon sees a tap and expands the menu
        // instead of a drag.
        long down = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, down);
        touch(icon, MotionEvent.ACTION_UP, down);
        Screen.settle(game);
        // window() returns the root window that holds the menu. The ViewGroup with the same id
        // inside it holds the buttons.
        View menu = window("spread_content");
        assertEquals(View.VISIBLE, menu.getVisibility());
        ViewGroup buttons = (ViewGroup) menu.findViewById(app.getResources().getIdentifier("spread_content", "id", app.getPackageName()));

        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // A MessageButton wraps the clickable button as its first child, so the click goes to
            // that child and not to the wrapper.
            View button = buttons.getChildAt(i) instanceof MessageButton ? ((ViewGroup) buttons.getChildAt(i)).getChildAt(0)
                    : buttons.getChildAt(i);
            if (button.isClickable() && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                // Each button opens exactly one screen and stops FloatService, which folds the
                // floating window away. An optional URL or forum type is appended to the recorded
                // screen.
                Intent intent = shadowOf(app).getNextStartedActivity();
                opened.add(screen(intent) + (intent.hasExtra("URL") ? " " + intent.getStringExtra("URL") : "")
                        + (intent.hasExtra("forum_show_type") ? " " + intent.getStringExtra("forum_show_type") : ""));
                assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            }
        }
        // The buttons are recorded in child order. The last one, exit, goes back to account
        // selection.
        assertEquals("[HomeTabActivity/PersonHomeFragment, HomeTabActivity/ThemeListFragment forum_show_normal, "
                + "HomeTabActivity/BrowserFragment " + FloatView.gameDataUrl + ", MessageActivity/SessionListFragment, "
                + "ActivityStartAccount/SelectAccountFragment]", opened.toString());
        // The browser entry's URL comes from FloatView.gameDataUrl, so this check also requires
        // that URL to be non-empty.
        assertFalse(FloatView.gameDataUrl.isEmpty());
        assertNull(SdkCore.getInstance().getAccount(app));
        // Exit logs the account out, and the last message the game receives is onLogout.
        assertEquals("Main Camera.onLogout(logout)", UnityPlayer.SENT_MESSAGES.get(UnityPlayer.SENT_MESSAGES.size() - 1));
    }

    /**
     * 悬浮窗轮询到自上次以来最新的提醒：别人发来的私信在气泡中显示发送人与内容，点气泡打开消息；下次从这条的时间起问
     */
    @Test
    public void floatBubbleShowsTheNewestReminderAndOpensMessages() throws Exception {
        // bob's Account is built from the stub server's JSON, so the API call runs with bob's
        // token.
        Account bob = new Account();
        bob.setUserId(peer.get("userId").getAsInt());
        bob.setToken(peer.get("token").getAsString());
        // The message goes to the current account, alice, whose userId is passed as a string.
        long sessionId = new ApiClient(app).createSessionWithMessage(bob, SdkCore.getInstance().getAccount(app).getUserId() + "",
                "今晚开黑？").getResult().getSessionId();

        game.startFloatView(true, 0.3f);
        Screen.settle(game);
        View bubble = window("left_message_content");
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("阿博", ((TextView) bubble.findViewById(app.getResources().getIdentifier("title", "id", app.getPackageName()))).getText());
        assertEquals("今晚开黑？", ((TextView) bubble.findViewById(app.getResources().getIdentifier("content", "id", app.getPackageName()))).getText());
        // After polling, the stored reminder time equals the createTime of the session's first
        // message, so the next poll asks only for reminders after it.
        assertEquals(server.area(MessageRoutes.class).messagesOf(sessionId).get(0).get("createTime").getAsLong(),
                PreferenceStore.getInstance().getMessageStore().getMessageTime(app));

        bubble.performClick();
        assertEquals("MessageActivity/SessionListFragment", screen(shadowOf(app).getNextStartedActivity()));
    }

    /**
     * 气泡按提醒类型打开界面：0 附近的人（还没选性别时先选性别），1 好友，2 与 3 消息
     */
    @Test
    public void bubbleTypesOpenNearbyFriendsOrMessages() throws Exception {
        // The FloatView is built directly on the LEFT at 0.3 of the height, so showMessage can be
        // driven without the game.
        FloatView view = new FloatView(app, FloatView.Direction.LEFT, 0.3f, true);
        view.show();
        View bubble = window("left_message_content");
        List<String> opened = new ArrayList<String>();
        for (int type = 0; type <= 3; type++) {
            // Each pass sets the bubble's reminder type before the click, and each click adds one
            // started screen.
            view.getLayout().showMessage(FloatView.Direction.LEFT, "标题", "内容", type);
            bubble.performClick();
            opened.add(screen(shadowOf(app).getNextStartedActivity()));
        }
        Account account = SdkCore.getInstance().getAccount(app);
        // With sex set, a type 0 reminder opens the nearby-users locate screen instead of the sex
        // chooser.
        account.setSex("1");
        SdkCore.getInstance().setAccount(account);
        view.getLayout().showMessage(FloatView.Direction.LEFT, "标题", "内容", 0);
        bubble.performClick();
        opened.add(screen(shadowOf(app).getNextStartedActivity()));
        // The view is destroyed before the assertion, so its windows are removed even when the
        // assertion fails.
        view.destroy();
        assertEquals("[ActivityAroundUser/ChooseSexFragment, ActivityFriend/FriendListFragment, MessageActivity/SessionListFragment, "
                + "MessageActivity/SessionListFragment, ActivityAroundUser/NearbyLocateFragment]", opened.toString());
    }
}
