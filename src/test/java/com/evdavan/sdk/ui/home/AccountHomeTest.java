/*
 * Robolectric tests of the account home screens, driven through the SDK's public entry points
 * against a stub server that each test gets fresh. Steps open a screen and act on its views by
 * resource name through the AccountScreens helpers. They wait with until for asynchronous work,
 * then check both the screen shown and the server's stored account record. guestHome and upgrade
 * chain these steps so one test can turn several new guests into full accounts in a row; the other
 * tests start from an account that signedIn has already set up.
 */
package com.evdavan.sdk.ui.home;

import static com.evdavan.sdk.ui.AccountScreens.EVENTS;
import static com.evdavan.sdk.ui.AccountScreens.captcha;
import static com.evdavan.sdk.ui.AccountScreens.context;
import static com.evdavan.sdk.ui.AccountScreens.next;
import static com.evdavan.sdk.ui.AccountScreens.tap;
import static com.evdavan.sdk.ui.AccountScreens.text;
import static com.evdavan.sdk.ui.AccountScreens.type;
import static com.evdavan.sdk.ui.AccountScreens.until;
import static com.evdavan.sdk.ui.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.AccountScreens;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.SelectAccountFragment;
import com.evdavan.sdk.ui.login.SetUserInfoFragment;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.AccountRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {

    @Rule
    public final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        AccountScreens.reset();
    }

    @After
    public void tearDown() throws Exception {
        AccountScreens.drain();
    }

    private static Account current() {
        return SdkCore.getInstance().getAccount(context());
    }

    /** 以新的游客账户快速开始，打开个人中心 */
    private Activity guestHome() throws Exception {
        // Reset again here, not only in setUp, because upgradeGuestAccount calls this three times
        // and each upgrade must start from a new guest rather than the account the previous
        // upgrade produced.
        AccountScreens.reset();
        // The result is narrowed to short so that assertEquals compares it as a number with the
        // expected 1.
        assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context()));
        EvdavanPlatform.getInstance().startAccountHome(context());
        Activity home = next();
        // A guest's home opens on the account center, which holds the upgrade entries; after an
        // upgrade it must switch to the personal home.
        assertTrue(((HomeTabActivity) home).getCurrentFragment() instanceof AccountCenterFragment);
        return home;
    }

    /** 游客升级为正式账户（手机号、邮箱经验证码）后，个人中心换成个人主页 */
    private void upgrade(String layout, String destination) throws Exception {
        Activity home = guestHome();
        // layout names the upgrade entry to tap, phone or email; the same verify step and then the
        // nickname and password step follow for both.
        tap(home, layout);
        Activity upgrade = next();
        type(upgrade, "lib_account", destination);
        tap(upgrade, "lib_confirm");
        until(upgrade, AccountVerifyFragment.class);
        // captcha reads from the stub server the code it issued for this destination, so the test
        // never has to know it in advance.
        type(upgrade, "lib_verification_code", captcha(server, destination));
        tap(upgrade, "lib_confirm");
        until(upgrade, SetUserInfoFragment.class);
        type(upgrade, "lib_name", "升级玩家");
        type(upgrade, "lib_password", "secret7");
        tap(upgrade, "lib_confirm");
        // Waits until the upgrade screen is finishing, which it only does once all three steps
        // succeed, before its result is passed back to the home screen.
        until(finished(upgrade));
        AccountScreens.returnResult(home, upgrade);
        assertTrue(((HomeTabActivity) home).getCurrentFragment() instanceof PersonHomeFragment);
        // The server record is found by the token the SDK now holds, so these checks pass only if
        // the local account and the server agree on the upgraded account.
        JsonObject account = server.getStore().byToken(current().getToken());
        assertEquals(0, account.get("source").getAsInt());
        assertEquals(destination, account.get("username").getAsString());
        assertTrue(server.getStore().checkPassword(account, "secret7"));
    }

    /**
     * Builds a condition for until that turns true once the given activity is finishing; until
     * polls it rather than calling it once.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * 游客升级：以手机号、以邮箱（验证码、昵称、密码）成为正式账户；以 QQ 授权成为 QQ 账户；之后个人中心都换成个人主页
     */
    @Test
    public void upgradeGuestAccount() throws Exception {
        // Each upgrade call starts its own guest, so the phone upgrade and the email upgrade are
        // checked on two separate accounts.
        upgrade("lib_phone_layout", "13500000008");
        assertEquals("13500000008", current().getPhone());
        upgrade("lib_email_layout", "guest@mail.example.com");
        assertEquals("guest@mail.example.com", current().getEmail());

        Activity home = guestHome();
        // The stub's sign-in page must know which identity to return before the entry is tapped;
        // the first argument matches the platform value 1 checked below.
        server.area(AccountRoutes.class).signInAs(1, "QQ阿强");
        tap(home, "lib_qq_layout");
        Activity qq = next();
        AccountScreens.followSignInPage(qq);
        AccountScreens.returnResult(home, qq);
        assertTrue(((HomeTabActivity) home).getCurrentFragment() instanceof PersonHomeFragment);
        assertEquals(1, current().getPlatform());
        assertEquals("QQ阿强", server.getStore().byToken(current().getToken()).get("nickname").getAsString());
    }

    /**
     * 个人主页：显示账户的昵称与玩过的游戏（登录时服务器记下的，点开是游戏的网页），还没填推广码时有推广码入口
     */
    @Test
    public void personalHomeShowsAccountGamesAndPromotionEntry() throws Exception {
        // The account is already signed in, so the home opens on the personal home rather than the
        // account center.
        AccountScreens.signedIn(server, "gina09", "secret9");
        EvdavanPlatform.getInstance().startAccountHome(context());
        final Activity home = next();
        assertTrue(((HomeTabActivity) home).getCurrentFragment() instanceof PersonHomeFragment);
        assertEquals("gina09", text(home, "lib_account_username"));
        // The screen's texts are the failure message, so a missing game title shows what was on
        // screen instead.
        assertTrue(Screen.texts(home).toString(), Screen.texts(home).contains("刀塔传奇"));
        ((GridView) view(home, "lib_image_gallery")).getChildAt(0).performClick();
        Activity game = next();
        // The WebView shadow records the last URL loaded, so the game page is checked without any
        // network access.
        assertEquals("http://www.gamesite.example/dtcq/", shadowOf((WebView) view(game, "lib_webview")).getLastLoadedUrl());
        // Polled because the promotion entry can become visible after the home screen first
        // appears; an immediate check could still see it hidden.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(home, "lib_my_promotion_layout").getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * 个人主页上注销：账户注销（事件 5），打开选择账户页，列着刚注销的账户；“使用其他账号登录”换账号
     */
    @Test
    public void logoutAndSwitchAccount() throws Exception {
        AccountScreens.signedIn(server, "hank10", "secret10");
        EvdavanPlatform.getInstance().startAccountHome(context());
        tap(next(), "lib_acount_exit");
        // Reads only the last recorded event, so an earlier event in the list cannot satisfy the
        // check.
        assertEquals(5, (int) EVENTS.get(EVENTS.size() - 1));
        assertNull(current());
        Activity select = next();
        assertTrue(((ActivityStartAccount) select).getCurrentFragment() instanceof SelectAccountFragment);
        assertEquals("hank10", text(select, "lib_name"));
        tap(select, "lib_local_login");
        assertTrue(((BaseActivity) next()).getCurrentFragment() instanceof LocalLoginFragment);
    }

    /**
     * 以接口改昵称与头像（应用的资料页这样调用）：太短的昵称不提交；改好后服务器与本地的账户一致，头像是上传后的地址
     */
    @Test
    public void changeNicknameAndAvatarByApi() throws Exception {
        // user is the store's own record, which is why the assertions below see the server's
        // nickname and avatar changes through it.
        final JsonObject user = AccountScreens.signedIn(server, "ivan11", "secret11");
        // The API takes an activity from the calling app; an empty one built by Robolectric is
        // enough.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element array so the anonymous listener can write the result; -1 means no answer
        // yet, and 0 is the success code checked below.
        final int[] status = {-1};
        EvdavanPlatform.OnAccountListener listener = new EvdavanPlatform.OnAccountListener() {
            @Override
            public void onCallBack(int code) {
                status[0] = code;
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != -1;
            }
        };
        // Two characters are below the nickname minimum, so the server record still holds the
        // username as its nickname.
        EvdavanPlatform.getInstance().changeAccountNickname(caller, "ab", listener);
        assertEquals("ivan11", user.get("nickname").getAsString());

        EvdavanPlatform.getInstance().changeAccountNickname(caller, "新的昵称", listener);
        // The change goes to the server and the listener answers later, so the test waits for it.
        until(answered);
        assertEquals(0, status[0]);
        assertEquals("新的昵称", user.get("nickname").getAsString());
        assertEquals("新的昵称", current().getNick());

        File picture = new File(context().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // Reset so that the wait below needs a second answer instead of passing on the nickname's.
        status[0] = -1;
        EvdavanPlatform.getInstance().changeAccountHeadPhoto(caller, picture.getPath(), listener);
        until(answered);
        assertEquals(0, status[0]);
        // The local avatar must equal the address the server stored after the upload, not the
        // local file path.
        assertEquals(user.get("headImg").getAsString(), current().getAvatar());
        assertTrue(current().getAvatar().startsWith("http://user.gameportal.example/m/headImg/"));
    }
}
