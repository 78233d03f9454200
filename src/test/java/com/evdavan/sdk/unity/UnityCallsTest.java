/*
 * Tests the calls a Unity game makes on UnityBaseActivity and the replies sent back through
 * UnityPlayer.UnitySendMessage, recorded in UnityPlayer.SENT_MESSAGES as "Scene.method(arg)"
 * strings. Before each test, the setup clears the static welcome view and creates account alice on
 * the stub server with a sina binding. It then logs her in, clears the sent messages, builds the
 * activity and inits the SDK. After each test, the scene name and display settings are restored so
 * the next test starts from the defaults. opened() names the next started activity together with
 * its fragment.
 */
package com.evdavan.sdk.unity;

import static com.evdavan.sdk.ui.AccountScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.WindowManager;

import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.MessageRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 游戏（Unity）对 UnityBaseActivity 的调用，与经 UnityPlayer.UnitySendMessage 回到游戏的答复
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {

    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private JsonObject alice;
    private UnityBaseActivity game;

    /** 阿丽上次在这台设备上登录过（已绑定新浪微博）；游戏启动，初始化 SDK */
    @Before
    public void startGame() throws Exception {
        // welcomeView is static and so survives between tests; nulling it by reflection keeps one
        // test's welcome view out of the next.
        Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
        welcome.setAccessible(true);
        welcome.set(null, null);
        alice = server.getStore().createAccount("alice", "阿丽", "pw");
        // The bind flag lives in the stored account JSON; true lets the first weibo share succeed,
        // and the share test later flips it to false to get a rejection.
        alice.getAsJsonObject("bindRelation").addProperty("sina", true);
        AccountLoginHelper.loginByPassword(app, "alice", "pw");
        // Cleared before the game starts so index 0 is this test's first reply, the login result.
        UnityPlayer.SENT_MESSAGES.clear();
        game = Robolectric.buildActivity(UnityBaseActivity.class).setup().get();
        game.initAppInfo(1001, "stub-app-key", 1);
    }

    /** 回调的 GameObject 名、显示设定与欢迎提示不留给之后的测试 */
    @After
    public void defaultScene() {
        // "Main Camera" is the default target the other tests expect, as in "Main
        // Camera.onShareSuccess(shareSuccess)".
        UnityBaseActivity.setScene("Main Camera");
        game.setScreenOrientation(0);
        game.setFullScreen(true);
        ToastUtil.hideWelcome(app);
    }

    private String opened() {
        // Idles the main looper first so an activity start posted there has happened before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        Class<?> fragment = (Class<?>) intent.getSerializableExtra("fragmentClazz");
        // Yields e.g. "ActivityStartAccount/SelectAccountFragment": the regex keeps the text after
        // the last dot of the short class name, then the class in the "fragmentClazz" extra, or
        // nothing after the slash when absent.
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + "/" + (fragment == null ? "" : fragment.getSimpleName());
    }

    /**
     * 自动登录、注销与切换帐号的结果发给游戏设定的 GameObject；帐号的查询随登录状态变化
     */
    @Test
    public void loginLogoutAndSwitchAnswerTheSceneTheGameSet() throws Exception {
        UnityBaseActivity.setScene("UI Root");
        game.loginForGame(true);
        // Waits for the first reply because auto login answers later, not within loginForGame.
        until(() -> !UnityPlayer.SENT_MESSAGES.isEmpty());
        assertEquals("[UI Root.onLoginSuccess(loginSuccess)]", UnityPlayer.SENT_MESSAGES.toString());
        assertEquals(1, game.getLoginStatus());
        assertEquals(alice.get("userId").getAsString(), game.getCurrentAccountUserId());
        assertEquals("阿丽", game.getCurrentAccountNickname());
        // The token is compared with the one the stub store holds for alice, looked up again by
        // name.
        assertEquals(server.getStore().findByName("alice").get("token").getAsString(), game.getCurrentAccountToken());

        game.logoutAccount();
        // The logout reply is asserted without waiting, so it is already at index 1 when
        // logoutAccount returns.
        assertEquals("UI Root.onLogout(logout)", UnityPlayer.SENT_MESSAGES.get(1));
        assertEquals(0, game.getLoginStatus());
        assertNull(game.getCurrentAccountUserId());
        assertNull(game.getCurrentAccountToken());

        // Clears earlier starts so opened() below reads the account-switch screen and not one
        // started during login.
        shadowOf(app).clearNextStartedActivities();
        game.switchAccount();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("ActivityStartAccount/SelectAccountFragment", opened());
    }

    /**
     * 打开 SDK 界面的调用各开其界面；横竖屏、全屏的设定作用于之后打开的 SDK 界面；WiFi 电源锁按游戏的要求持有或放开
     */
    @Test
    public void callsOpenSdkScreensThatFollowTheGamesDisplaySettings() throws Exception {
        game.loginForGame(true);
        until(() -> !UnityPlayer.SENT_MESSAGES.isEmpty());
        shadowOf(app).clearNextStartedActivities();
        List<String> opened = new ArrayList<String>();
        // Each opened() consumes exactly one started activity, so the list order matches the call
        // order.
        game.startAccountHome();
        opened.add(opened());
        game.startAccountForum();
        opened.add(opened());
        game.startCustomerForum();
        opened.add(opened());
        game.chargeTrafficPacket();
        opened.add(opened());
        game.doEvdavanLogin();
        opened.add(opened());
        assertEquals("[HomeTabActivity/PersonHomeFragment, HomeTabActivity/ThemeListFragment, HomeTabActivity/ThemeListFragment, "
                + "CooperationActivity/JumpWebFragment, ActivityLogin/LocalLoginFragment]", opened.toString());

        // Built before the settings change, this screen is full screen, the default that the
        // after-test step restores.
        Activity before = Robolectric.buildActivity(MessageActivity.class, MessageActivity.newSystemMessageIntent(app)).setup().get();
        assertTrue((before.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After orientation 1 and full screen off, only screens opened later show landscape
        // without the full-screen flag.
        game.setScreenOrientation(1);
        game.setFullScreen(false);
        Activity after = Robolectric.buildActivity(MessageActivity.class, MessageActivity.newSystemMessageIntent(app)).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, after.getRequestedOrientation());
        assertEquals(0, after.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // wifiLock is private in NetworkUtil2; reading it by reflection shows whether
        // setOpenWifiPowerLock really acquired or released it.
        Field lock = NetworkUtil2.class.getDeclaredField("wifiLock");
        lock.setAccessible(true);
        game.setOpenWifiPowerLock(true);
        assertTrue(((WifiManager.WifiLock) lock.get(NetworkUtil2.getInstance(app))).isHeld());
        game.setOpenWifiPowerLock(false);
        assertFalse(((WifiManager.WifiLock) lock.get(NetworkUtil2.getInstance(app))).isHeld());
    }

    /**
     * 微博分享发布成功时游戏收到 onShareSuccess；服务器拒绝（微博绑定已解除）时收到 onShareFail，分享界面留着可以重试。
     * shareToQQWeibo 如其说明经新浪微博分享
     */
    @Test
    public void weiboShareAnswersShareSuccessOrShareFail() throws Exception {
        game.loginForGame(true);
        until(() -> !UnityPlayer.SENT_MESSAGES.isEmpty());
        shadowOf(app).clearNextStartedActivities();
        game.shareToSinaWeibo("一起来玩刀塔传奇！", null);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric only records the start, so Screen.launch builds the share activity from that
        // intent.
        Activity share = Screen.launch(ShareActivity.class, shadowOf(app).getNextStartedActivity());
        share.findViewById(app.getResources().getIdentifier("lib_publish", "id", app.getPackageName())).performClick();
        // Index 1 because index 0 holds the login reply.
        until(() -> UnityPlayer.SENT_MESSAGES.size() == 2);
        assertEquals("Main Camera.onShareSuccess(shareSuccess)", UnityPlayer.SENT_MESSAGES.get(1));
        assertEquals("sina", server.area(MessageRoutes.class).weiboPosts().get(0).get("site").getAsString());
        assertTrue(share.isFinishing());

        // Unbinding in the stub store makes the server reject the next post: the weibo post count
        // stays at 1 and the share screen stays open for a retry.
        alice.getAsJsonObject("bindRelation").addProperty("sina", false);
        game.shareToQQWeibo("再来一局！", null);
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        share = Screen.launch(ShareActivity.class, shadowOf(app).getNextStartedActivity());
        share.findViewById(app.getResources().getIdentifier("lib_publish", "id", app.getPackageName())).performClick();
        until(() -> UnityPlayer.SENT_MESSAGES.size() == 3);
        assertEquals("Main Camera.onShareFail(shareFail)", UnityPlayer.SENT_MESSAGES.get(2));
        assertEquals(1, server.area(MessageRoutes.class).weiboPosts().size());
        assertFalse(share.isFinishing());
    }
}
