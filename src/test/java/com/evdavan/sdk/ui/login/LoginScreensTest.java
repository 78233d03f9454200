/*
 * Robolectric tests of the SDK's sign-in screens: choosing the entry screen, password and
 * third-party sign-in, saved-account checks, registration, password reset, game activation and the
 * guest reminder. Each test runs against a fresh stub server and detects completed logins through
 * the shared EVENTS list, where loggedIn waits for code 1. EVENTS keeps earlier codes, so login
 * clears it after waiting, and tests that log in twice clear it themselves before the second
 * attempt; otherwise the second wait would pass at once. Server state is read back through the
 * stub's store to confirm what each flow changed.
 */
package com.evdavan.sdk.ui.login;

import static com.evdavan.sdk.ui.AccountScreens.EVENTS;
import static com.evdavan.sdk.ui.AccountScreens.captcha;
import static com.evdavan.sdk.ui.AccountScreens.context;
import static com.evdavan.sdk.ui.AccountScreens.next;
import static com.evdavan.sdk.ui.AccountScreens.tap;
import static com.evdavan.sdk.ui.AccountScreens.tapForToast;
import static com.evdavan.sdk.ui.AccountScreens.text;
import static com.evdavan.sdk.ui.AccountScreens.type;
import static com.evdavan.sdk.ui.AccountScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.AccountScreens;
import com.evdavan.sdk.ui.home.AccountCenterFragment;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.stubserver.AccountRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * JUnit builds a new test instance for each test method, so each test also gets a new stub
     * server.
     */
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

    /**
     * Condition for until that is true once code 1 is in EVENTS; an earlier 1 also matches, so
     * callers clear EVENTS between logins.
     */
    private static Callable<Boolean> loggedIn() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EVENTS.contains(1);
            }
        };
    }

    private static Account current() {
        return SdkCore.getInstance().getAccount(context());
    }

    /** 经账号登录页以账号密码登录 */
    private static void login(String username, String password) throws Exception {
        // Opens the SDK's own account login page, the entry the loginEntryScreenFollowsLoginType
        // test checks as type 1.
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        Activity login = next();
        type(login, "lib_account", username);
        type(login, "lib_password", password);
        tap(login, "lib_login_button");
        until(loggedIn());
        // Cleared so that the calling test's next loggedIn wait needs a new login, not this one.
        EVENTS.clear();
    }

    /** 注销后游戏再要求登录 */
    private static Activity logoutAndLoginAgain() throws Exception {
        // Logs out first so that the game's login request opens the entry screen again, now with a
        // saved account to choose.
        EvdavanPlatform.getInstance().logoutAccount(context());
        EvdavanPlatform.getInstance().loginForGame(context(), false);
        return next();
    }

    /**
     * 新装的应用启动：没有账户，启动时的账户检查不问服务器，推送登记成功，不提示“本次登录失效”
     */
    @Test
    public void freshInstallStartsWithoutLoginExpiredToast() throws Exception {
        // Launching the main screen starts the app's startup work; the test then waits for push
        // registration as the sign that this work has run.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceStore.isPushRegistered(context());
            }
        });
        // With no saved account there is nothing to expire, so this exact toast must not have been
        // shown.
        assertFalse(ShadowToast.showedToast("本次登录失效，请重新登录！"));
        assertNull(current());
    }

    /**
     * 启动时的账户检查：保存的账户 token 有效时交回它；服务器上 token 作废（改了密码）后交回 null，本地 token 清空
     */
    @Test
    public void savedAccountIsCheckedAtStart() throws Exception {
        // user is the stub store's record; the test reads its user id from it and later passes it
        // to renewToken.
        JsonObject user = AccountScreens.user(server, "alice01", "secret1");
        login("alice01", "secret1");
        // Dropping the in-memory account makes getValidAccount work from the saved account and its
        // token.
        SdkCore.getInstance().setAccount(null);
        // The answered flag is kept apart from the account because a null account is itself a
        // valid answer.
        final Account[] valid = {null};
        final boolean[] answered = {false};
        EvdavanPlatform.OnValidAccountListener listener = new EvdavanPlatform.OnValidAccountListener() {
            @Override
            public void onValidAccount(Account account) {
                valid[0] = account;
                answered[0] = true;
            }
        };
        EvdavanPlatform.getInstance().getValidAccount(context(), listener);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        assertEquals(user.get("userId").getAsLong(), valid[0].getUserId());

        // Renewing the token on the server leaves the saved token stale, as a password change
        // would.
        server.getStore().renewToken(user);
        // Reset so that the wait below needs the second answer.
        answered[0] = false;
        EvdavanPlatform.getInstance().getValidAccount(context(), listener);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[0];
            }
        });
        assertNull(valid[0]);
        // The stale token is cleared locally to an empty string, looked up by the user id.
        assertEquals("", AccountManager2.getInstance(context()).getToken(user.get("userId").getAsLong()));
    }

    /**
     * 登录入口按登录类型：游戏登录（0）没有保存的账户时是开始页，有时是选择账户；SDK 账号登录（1）是账号登录页；通行证登录（2）是网页
     */
    @Test
    public void loginEntryScreenFollowsLoginType() throws Exception {
        EvdavanPlatform.getInstance().loginForGame(context(), false);
        Activity start = next();
        assertTrue(((ActivityStartAccount) start).getCurrentFragment() instanceof StartAccountFragment2);

        AccountScreens.user(server, "bob02", "secret2");
        login("bob02", "secret2");
        // After one login and a logout, the same call finds a saved account and opens the select
        // page instead of the start page.
        assertTrue(((ActivityStartAccount) logoutAndLoginAgain()).getCurrentFragment() instanceof SelectAccountFragment);

        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        assertTrue(((ActivityLogin) next()).getCurrentFragment() instanceof LocalLoginFragment);
        // The third login type is a web sign-in, shown in the third-party login page with its own
        // title.
        EvdavanPlatform.getInstance().doWanmeiLogin(context());
        Activity pwrd = next();
        assertTrue(((ActivityLogin) pwrd).getCurrentFragment() instanceof ThirdLoginFragment);
        assertEquals("通行证登录", text(pwrd, "lib_middle"));
    }

    /** 账号密码登录：密码错时提示服务器的话，对了登录成功，当前账户是服务器的这个账户 */
    @Test
    public void passwordLogin() throws Exception {
        JsonObject user = AccountScreens.user(server, "13900000001", "secret1");
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        Activity login = next();
        type(login, "lib_account", "13900000001");
        type(login, "lib_password", "wrong-1");
        // A wrong password must produce the server's message as a toast and no login; tapForToast
        // gives back the toast text.
        assertEquals("账号或密码错误", tapForToast(login, "lib_login_button"));

        type(login, "lib_password", "secret1");
        tap(login, "lib_login_button");
        until(loggedIn());
        // The SDK now holds the token the server issued for this account.
        assertEquals(user.get("token").getAsString(), current().getToken());
        // The login page closes itself after a successful login.
        assertTrue(login.isFinishing());
    }

    /**
     * 第三方登录：新浪授权页上取消时提示登录失败并关闭；QQ 授权后以 QQ 账户登录
     */
    @Test
    public void thirdPartyLoginThroughSignInPage() throws Exception {
        EvdavanPlatform.getInstance().loginForGame(context(), false);
        Activity start = next();
        // This first sign-in page is followed before any identity is set on the stub server; the
        // test expects the failure toast and the page to close.
        tap(start, "lib_sina_login");
        Activity sina = next();
        AccountScreens.followSignInPage(sina);
        assertEquals("登录失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.isFinishing());

        // Set before the tap so the next sign-in page signs in as this identity; the first
        // argument matches the platform value checked below.
        server.area(AccountRoutes.class).signInAs(1, "QQ小明");
        // The start page stays open after the first sign-in page closes, so the same activity is
        // tapped again.
        tap(start, "lib_qq_login");
        AccountScreens.followSignInPage(next());
        // No EVENTS.clear is needed here because the failed first attempt never recorded a login.
        until(loggedIn());
        assertEquals("QQ小明", current().getNick());
        assertEquals(1, current().getPlatform());
    }

    /**
     * 选择保存的账户登录：token 有效时直接登录；服务器上作废后打开账号登录页，填好这个账号
     */
    @Test
    public void chooseSavedAccount() throws Exception {
        JsonObject user = AccountScreens.user(server, "carol03", "secret3");
        login("carol03", "secret3");
        Activity select = logoutAndLoginAgain();
        assertEquals("carol03", text(select, "lib_name"));
        // With a valid saved token this tap logs in without opening the login page.
        tap(select, "lib_login_layout");
        until(loggedIn());
        assertEquals(user.get("userId").getAsLong(), current().getUserId());

        // After the token is renewed on the server, the same tap can no longer log in directly.
        server.getStore().renewToken(user);
        select = logoutAndLoginAgain();
        tap(select, "lib_login_layout");
        Activity login = next();
        // The login page opens with this account already filled in.
        assertEquals("carol03", text(login, "lib_account"));
    }

    /**
     * 注册：手机号收到验证码，错的验证码被拒，对了填昵称密码注册并登录；邮箱直接填资料注册；已有的账号提示已存在
     */
    @Test
    public void registerByPhoneAndByEmail() throws Exception {
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        tap(next(), "lib_register");
        Activity register = next();
        type(register, "lib_account", "13900000002");
        tap(register, "lib_confirm");
        // Waits for the register screen to move on to the verification step after the code is
        // requested.
        until(register, RegisterVerificationFragment.class);
        // A code the stub did not issue is rejected with a toast, and the screen stays on
        // verification.
        type(register, "lib_verification_code", "000000");
        assertEquals("验证失败，请检查验证码！", tapForToast(register, "lib_confirm"));
        type(register, "lib_verification_code", captcha(server, "13900000002"));
        tap(register, "lib_confirm");
        until(register, SetUserInfoFragment.class);
        type(register, "lib_name", "小明同学");
        type(register, "lib_password", "secret4");
        tap(register, "lib_confirm");
        until(loggedIn());
        assertEquals("小明同学", current().getNick());
        // The phone number is stored on the server as the account's cellphone and can be found
        // under the same name.
        assertEquals("13900000002", server.getStore().findByName("13900000002").get("cellphone").getAsString());

        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        tap(next(), "lib_register");
        register = next();
        // Registering the same phone number again is stopped at the first step.
        type(register, "lib_account", "13900000002");
        assertEquals("账号已存在", tapForToast(register, "lib_confirm"));
        // An email skips the verification step and goes straight to nickname and password.
        type(register, "lib_account", "ming@mail.example.com");
        tap(register, "lib_confirm");
        until(register, SetUserInfoFragment.class);
        type(register, "lib_name", "ming");
        type(register, "lib_password", "secret5");
        // Cleared just before the final tap so that the wait below needs this registration's
        // login, not the event the phone registration left.
        EVENTS.clear();
        tap(register, "lib_confirm");
        until(loggedIn());
        assertEquals("ming@mail.example.com", current().getEmail());
    }

    /**
     * 注册前的输入检查（不发请求）：账号为空、既不是手机号也不是邮箱；昵称按 GBK 字节算 4-16（两个汉字就够），密码 6-16
     */
    @Test
    public void registerInputChecks() throws Exception {
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        tap(next(), "lib_register");
        Activity register = next();
        type(register, "lib_account", "");
        assertEquals("请输入手机号或邮箱", tapForToast(register, "lib_confirm"));
        // Ten digits, one fewer than the phone numbers that register successfully here, so the
        // format check rejects it.
        type(register, "lib_account", "1390000000");
        assertEquals("手机号或邮箱格式不正确", tapForToast(register, "lib_confirm"));
        type(register, "lib_account", "pat@mail.example.com");
        tap(register, "lib_confirm");
        until(register, SetUserInfoFragment.class);
        // Nickname length is counted in GBK bytes: three ASCII letters are 3 bytes, below the
        // minimum of 4.
        type(register, "lib_name", "abc");
        type(register, "lib_password", "secret6");
        assertEquals("昵称长度应为4-16个字符", tapForToast(register, "lib_confirm"));
        // Two Chinese characters take 2 GBK bytes each, 4 in all, so the nickname now passes and
        // the five-character password fails instead.
        type(register, "lib_name", "小明");
        type(register, "lib_password", "12345");
        assertEquals("密码长度应为6-16个字符", tapForToast(register, "lib_confirm"));
        // No account exists under this email, which confirms that no registration request reached
        // the server.
        assertNull(server.getStore().findByName("pat@mail.example.com"));
    }

    /**
     * 找回密码：没注册的手机号被拒；注册过的收验证码、设新密码后登录，旧密码不再能用；邮箱同样
     */
    @Test
    public void forgotPasswordByPhoneAndByEmail() throws Exception {
        // Creates the phone account that is reset first; the email account is created later, just
        // before its own reset.
        AccountScreens.user(server, "13700000003", "oldpass1");
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        Activity login = next();
        tap(login, "lib_forget_password");
        Activity forgot = next();
        // An unregistered number is rejected before any code is sent.
        type(forgot, "lib_account", "13700000009");
        assertEquals("该手机号尚未注册", tapForToast(forgot, "lib_confirm"));
        type(forgot, "lib_account", "13700000003");
        tap(forgot, "lib_confirm");
        until(forgot, PasswordForgotVerificationFragment.class);
        type(forgot, "lib_verification_code", captcha(server, "13700000003"));
        tap(forgot, "lib_confirm");
        until(forgot, ResetPasswordFragment.class);
        type(forgot, "lib_new_pwd", "newpass1");
        type(forgot, "lib_check_pwd", "newpass1");
        tap(forgot, "lib_confirm");
        until(loggedIn());
        // The store's login returns null for the old password, so the reset replaced it.
        assertNull(server.getStore().login("13700000003", "oldpass1"));
        // The SDK holds the server's current token, so the reset also logged the account in.
        assertEquals(current().getToken(), server.getStore().findByName("13700000003").get("token").getAsString());

        AccountScreens.user(server, "dan@mail.example.com", "oldpass2");
        // Uses the first login page's forget-password entry again for the email flow.
        tap(login, "lib_forget_password");
        forgot = next();
        type(forgot, "lib_account", "dan@mail.example.com");
        tap(forgot, "lib_confirm");
        until(forgot, PasswordForgotVerificationFragment.class);
        type(forgot, "lib_verification_code", captcha(server, "dan@mail.example.com"));
        tap(forgot, "lib_confirm");
        until(forgot, ResetPasswordFragment.class);
        type(forgot, "lib_new_pwd", "newpass2");
        type(forgot, "lib_check_pwd", "newpass2");
        // Cleared before the final tap for the same reason as in the registration test: the phone
        // reset already left a login event.
        EVENTS.clear();
        tap(forgot, "lib_confirm");
        until(loggedIn());
        assertEquals("dan@mail.example.com", current().getUserName());
        // The new password now passes the store's own login check.
        assertTrue(server.getStore().login("dan@mail.example.com", "newpass2") != null);
    }

    /**
     * 要激活的游戏（测试服 1002）：登录后出现激活页，错的激活码被拒，对的激活后登录成功
     */
    @Test
    public void activateGameWithCode() throws Exception {
        // Setting this app id makes the next login pass through activation; no other test in this
        // class calls initAppInfo.
        SdkCore.getInstance().initAppInfo(context(), 1002, "stub-app-key", 1);
        AccountScreens.user(server, "erin05", "secret5");
        EvdavanPlatform.getInstance().doEvdavanLogin(context());
        Activity login = next();
        type(login, "lib_account", "erin05");
        type(login, "lib_password", "secret5");
        tap(login, "lib_login_button");
        // The password login opens the activation page instead of completing.
        Activity activate = next();
        assertTrue(activate instanceof ActivityGameActivate);
        // No login event yet: login completes only after activation.
        assertFalse(EVENTS.contains(1));
        type(activate, "lib_input_activation_num", "JH0000X0");
        // An invalid code gives a toast and leaves the page open for another try.
        assertEquals("激活码无效或已被使用", tapForToast(activate, "lib_submit"));
        type(activate, "lib_input_activation_num", "JH2014B3");
        tap(activate, "lib_submit");
        until(loggedIn());
        assertTrue(current().getActiveState());
    }

    /**
     * 游客快速开始后提醒完善账户；点“完善账户”打开个人中心的升级页
     */
    @Test
    public void guestIsRemindedToCompleteAccount() throws Exception {
        EvdavanPlatform.getInstance().loginForGame(context(), false);
        // Quick start creates a guest account and logs in at once.
        tap(next(), "lib_quick_start_layout");
        until(loggedIn());
        // The reminder page is taken only after the login event, since it opens after login.
        Activity tips = next();
        assertTrue(tips instanceof ActivityTemporaryAccountTips);
        tap(tips, "lib_complete_account_layout");
        Activity home = next();
        assertTrue(home instanceof HomeTabActivity);
        assertTrue(((HomeTabActivity) home).getCurrentFragment() instanceof AccountCenterFragment);
    }
}
