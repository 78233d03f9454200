/*
 * Drives the account settings screens under Robolectric against the server held by the rule, and
 * checks both what the screens show and what the server's account records hold afterwards. Each
 * test signs in through AccountScreens, opens a screen, steps it with tap and type, and waits with
 * until for the next fragment or condition. verify reads the code the server issued for a
 * destination and submits it. setUp resets AccountScreens and tearDown drains it, so the helpers'
 * shared state is set up again around every test.
 */
package com.evdavan.sdk.ui.setting;

import static com.evdavan.sdk.ui.AccountScreens.EVENTS;
import static com.evdavan.sdk.ui.AccountScreens.captcha;
import static com.evdavan.sdk.ui.AccountScreens.context;
import static com.evdavan.sdk.ui.AccountScreens.next;
import static com.evdavan.sdk.ui.AccountScreens.tap;
import static com.evdavan.sdk.ui.AccountScreens.tapForToast;
import static com.evdavan.sdk.ui.AccountScreens.text;
import static com.evdavan.sdk.ui.AccountScreens.type;
import static com.evdavan.sdk.ui.AccountScreens.until;
import static com.evdavan.sdk.ui.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.AccountScreens;
import com.evdavan.sdk.ui.login.ActivityStartAccount;
import com.evdavan.stubserver.AccountRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Declared as a JUnit rule so it wraps every test; tests read its account store and route
     * areas to check server-side effects.
     */
    @Rule
    public final StubServer server = new StubServer();

    @Before
    public void setUp() throws Exception {
        AccountScreens.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that threw, because JUnit calls @After methods
        // either way.
        AccountScreens.drain();
    }

    /**
     * Reads the account the SDK currently keeps for the application context; it is null once the
     * SDK has logged out, as staleTokenLogsOut asserts.
     */
    private static Account current() {
        return SdkCore.getInstance().getAccount(context());
    }

    private static Activity settings() throws Exception {
        // Opens the settings activity from the intent ActivitySetting builds with false as its
        // flag; the avatar test instead reaches settings from the personal home.
        return AccountScreens.open(ActivitySetting.newShowDialogIntent(context(), false));
    }

    /**
     * Wraps isFinishing as a condition for until; each call reads the activity again, so the
     * condition turns true only after the activity has started finishing.
     */
    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** 在验证码页填入替身服务器发出的验证码并提交，等到 type 的界面 */
    private void verify(Activity activity, String destination, Class<? extends Fragment> type) throws Exception {
        // captcha fetches from the server the code it issued to this destination, so the test
        // types exactly what a user would have received.
        type(activity, "lib_verification_code", captcha(server, destination));
        tap(activity, "lib_confirm");
        // Waiting for the given fragment type is how callers learn that the code was accepted and
        // the flow moved on.
        until(activity, type);
    }

    /**
     * 账号设置：从个人主页的头像进入时弹出选图框，裁好的图片上传为头像；改昵称后回到设置页，显示新昵称
     */
    @Test
    public void accountSettingsChangeAvatarAndNickname() throws Exception {
        // signedIn returns the server's JSON record for the account; the test reads headImg and
        // nickname from it after the UI actions to see server-side changes.
        final JsonObject user = AccountScreens.signedIn(server, "13400000012", "secret12");
        EvdavanPlatform.getInstance().startAccountHome(context());
        tap(next(), "lib_account_avatar");
        final Activity setting = next();
        // Entering from the avatar on the personal home opens the picture dialog at once, and the
        // phone row shows the number used to sign in.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("13400000012", text(setting, "lib_phonenum"));

        // Puts a small file where the crop step would save it, then hands it back through
        // onActivityResult with request code 10 and the save-path extra, so the chooser and crop
        // activities never run.
        File picture = new File(context().getCacheDir(), "crop.jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2});
        shadowOf(setting).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("save-path", picture.getPath()));
        // The upload is asynchronous, so wait until the server holds a non-empty headImg and the
        // local account carries the same value, which shows the app stored the server's answer.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !user.get("headImg").getAsString().isEmpty() && user.get("headImg").getAsString().equals(current().getAvatar());
            }
        });

        // The nickname page is a fragment inside the same settings activity; confirming returns to
        // SettingFragment, and both the label and the server record carry the new name.
        tap(setting, "lib_rl_name");
        AccountScreens.until(setting, ModifyNickFragment.class);
        type(setting, "lib_nick", "手机玩家");
        tap(setting, "lib_confirm");
        AccountScreens.until(setting, SettingFragment.class);
        assertEquals("手机玩家", text(setting, "lib_nickname"));
        assertEquals("手机玩家", user.get("nickname").getAsString());
    }

    /**
     * 绑定手机号：没绑定时进入绑定页，验证码对了就绑上，设置页显示这个号码，服务器上可以用它登录
     */
    @Test
    public void bindPhone() throws Exception {
        // Signed in with a plain name rather than a phone number, so the phone row leads into the
        // bind flow.
        AccountScreens.signedIn(server, "kate13", "secret13");
        Activity setting = settings();
        tap(setting, "lib_rl_phonenum");
        // The phone row starts a separate bind activity; entering a number and confirming moves it
        // to the code page.
        Activity bind = next();
        type(bind, "lib_bind_account", "13300000013");
        tap(bind, "lib_confirm");
        until(bind, BindAuthFragment.class);
        verify(bind, "13300000013", CancelBindFragment.class);
        // The settings activity underneath already shows the new number while the bind activity is
        // still open.
        assertEquals("13300000013", text(setting, "lib_phonenum"));
        tap(bind, "lib_change_bind");
        assertTrue(bind.isFinishing());
        assertEquals("13300000013", current().getPhone());
        // The server accepts the new number with the existing password, so the binding is stored
        // on the server, not only in the local account.
        assertTrue(server.getStore().login("13300000013", "secret13") != null);
    }

    /**
     * 更换绑定的手机号：先验证原来的号码，再填新号码（不预填本机号码）并验证，绑定换成新号码
     */
    @Test
    public void changeBoundPhone() throws Exception {
        // Gives the device a line number that ends in the bound number; the empty field asserted
        // after verification shows it is not prefilled for the new number.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613200000014");
        JsonObject user = AccountScreens.signedIn(server, "13200000014", "secret14");
        Activity setting = settings();
        tap(setting, "lib_rl_phonenum");
        Activity bind = next();
        // For an account that is already bound, the bind page opens showing the current number.
        assertEquals("13200000014", text(bind, "lib_bind_account"));
        tap(bind, "lib_change_bind");
        until(bind, CancelBindAuthFragment.class);
        // The old number must be verified first; only after that does BindPhoneFragment appear for
        // entering the new one.
        verify(bind, "13200000014", BindPhoneFragment.class);
        assertEquals("", text(bind, "lib_bind_account"));
        type(bind, "lib_bind_account", "13200000015");
        tap(bind, "lib_confirm");
        until(bind, BindAuthFragment.class);
        verify(bind, "13200000015", CancelBindFragment.class);
        // Both the server record's cellphone field and the local account switch to the new number.
        assertEquals("13200000015", user.get("cellphone").getAsString());
        assertEquals("13200000015", current().getPhone());
    }

    /**
     * 推广码：个人主页有推广码入口，无效的推广码被拒，有效的填好后关闭，之后服务器不再给入口
     */
    @Test
    public void promotionCodeFromPersonalHome() throws Exception {
        AccountScreens.signedIn(server, "lisa15", "secret15");
        EvdavanPlatform.getInstance().startAccountHome(context());
        final Activity home = next();
        // The promotion entry becomes visible only after the server answers, so wait for its
        // layout before tapping the button.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(home, "lib_my_promotion_layout").getVisibility() == View.VISIBLE;
            }
        });
        tap(home, "lib_promotion_button");
        Activity promotion = next();
        type(promotion, "lib_promotion_code", "TG0000");
        // tapForToast returns the text of the toast the tap raises; after the invalid code the
        // page stays open for a second try.
        assertEquals("推广码无效", tapForToast(promotion, "lib_confirm"));
        type(promotion, "lib_promotion_code", "TG2046");
        assertEquals("推广码填写成功", tapForToast(promotion, "lib_confirm"));
        assertTrue(promotion.isFinishing());
        // Asks the server directly with the current account after the valid code and expects
        // result code 1 from getEmailStatus.
        assertEquals(1, new ApiClient(context()).getEmailStatus(current()).getCode());
    }

    /**
     * 密码：改密码时原密码错被拒，对了换上服务器发的新 token（旧的作废）；没有密码的 QQ 账户绑定邮箱后首次设置密码
     */
    @Test
    public void changeAndFirstSetPassword() throws Exception {
        JsonObject user = AccountScreens.signedIn(server, "mike16", "secret16");
        // Keep the token from sign-in; a successful change must replace it.
        String oldToken = current().getToken();
        Activity setting = settings();
        assertEquals("修改密码", text(setting, "lib_set_or_modify_pwd"));
        tap(setting, "lib_rl_modifypwd");
        AccountScreens.until(setting, ModifyPasswordFragment.class);
        type(setting, "lib_oldpwd", "secret00");
        type(setting, "lib_newpwd", "newpass16");
        type(setting, "lib_checknewpwd", "newpass16");
        // The wrong old password gets a toast and the page stays open, so the retry below only
        // changes the old-password field.
        assertEquals("原密码错误", tapForToast(setting, "lib_confirm"));
        type(setting, "lib_oldpwd", "secret16");
        assertEquals("密码修改成功", tapForToast(setting, "lib_confirm"));
        // After success the local token equals the server record's token and the old token no
        // longer resolves, so it was replaced rather than kept alongside.
        assertEquals(user.get("token").getAsString(), current().getToken());
        assertNull(server.getStore().byToken(oldToken));

        // Creates a server account with a null password and logs it in by saving an Account that
        // carries only its id and token; a result code of 0 is what the rest of the test depends
        // on.
        JsonObject qq = server.getStore().createAccount("qq_nopass", "QQ玩家", null);
        Account account = new Account();
        account.setUserId(qq.get("userId").getAsInt());
        account.setToken(qq.get("token").getAsString());
        assertEquals(0, AccountLoginHelper.verifyAndSaveAccount(context(), account, (short) 1).getCode());
        setting = settings();
        // Without a password the modify row is hidden, so binding an email is the way into setting
        // the first password.
        assertEquals(View.GONE, view(setting, "lib_rl_modifypwd").getVisibility());
        tap(setting, "lib_rl_email");
        Activity bind = next();
        type(bind, "lib_bind_account", "qq@mail.example.com");
        tap(bind, "lib_confirm");
        until(bind, BindAuthFragment.class);
        // For an account without a password, the step after code verification is
        // InitPasswordFragment rather than CancelBindFragment.
        verify(bind, "qq@mail.example.com", InitPasswordFragment.class);
        type(bind, "lib_password", "12345");
        // Five characters fall below the 6 to 16 rule and are rejected, while the eight-character
        // password below is accepted.
        assertEquals("密码长度应为6-16个字符", tapForToast(bind, "lib_confirm"));
        type(bind, "lib_password", "qqpass16");
        tap(bind, "lib_confirm");
        until(bind, CancelBindFragment.class);
        assertTrue(current().isHasPwd());
        assertTrue(server.getStore().login("qq@mail.example.com", "qqpass16") != null);
    }

    /**
     * 绑定第三方：新浪授权页上取消时提示并关闭；QQ 授权后显示已绑定的 QQ 昵称，解除绑定后恢复未绑定
     */
    @Test
    public void bindAndUnbindThirdParty() throws Exception {
        final JsonObject user = AccountScreens.signedIn(server, "nina17", "secret17");
        Activity setting = settings();
        tap(setting, "lib_bind_layout");
        AccountScreens.until(setting, BindThirdPlatformFragment.class);
        // The third-party page starts with QQ shown as not bound.
        assertEquals("未绑定QQ", text(setting, "lib_qq_bind_info"));
        tap(setting, "lib_rl_sina");
        Activity sina = next();
        // followSignInPage drives the authorization page; no sign-in has been set up on the server
        // yet, so the page ends with the cancelled toast and the activity finishing.
        AccountScreens.followSignInPage(sina);
        assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.isFinishing());

        // Sets the server's account routes to let the next authorization succeed with these
        // arguments; the nickname given here is what the settings page must show afterwards.
        server.area(AccountRoutes.class).signInAs(1, "QQ小红");
        tap(setting, "lib_rl_qq");
        Activity qq = next();
        AccountScreens.followSignInPage(qq);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());
        // The settings activity was covered by the QQ activity; resuming it lets it reload the
        // binding info, which arrives asynchronously, so the next check waits for the text.
        AccountScreens.resume(setting);
        final Activity shown = setting;
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(shown, "lib_qq_bind_info").equals("已绑定：QQ小红");
            }
        });
        assertEquals("解除绑定成功", tapForToast(setting, "lib_qq_removebind"));
        assertEquals("未绑定QQ", text(setting, "lib_qq_bind_info"));
        // Unbinding sets the qq flag in the server record's bindRelation to false.
        assertTrue(!user.getAsJsonObject("bindRelation").get("qq").getAsBoolean());
    }

    /**
     * 登录失效：服务器上 token 作废后（别处改了密码）再操作，提示“本次登录失效”，注销并打开登录页
     */
    @Test
    public void staleTokenLogsOut() throws Exception {
        JsonObject user = AccountScreens.signedIn(server, "owen18", "secret18");
        // Renews the token on the server only, so the app still holds the old token and still acts
        // as signed in.
        server.getStore().renewToken(user);
        Activity setting = settings();
        tap(setting, "lib_rl_name");
        AccountScreens.until(setting, ModifyNickFragment.class);
        type(setting, "lib_nick", "新名字呀");
        // Saving the nickname is the first server call made with the old token; its rejection
        // produces the relogin toast.
        assertEquals("本次登录失效，请重新登录！", tapForToast(setting, "lib_confirm"));
        // After the rejection the current account is gone, the last entry in EVENTS is 5, and the
        // login activity is the next one started.
        assertNull(current());
        assertEquals(5, (int) EVENTS.get(EVENTS.size() - 1));
        assertTrue(next() instanceof ActivityStartAccount);
        // The server record keeps the original nickname, so the rejected request changed nothing.
        assertEquals("owen18", user.get("nickname").getAsString());
    }
}
