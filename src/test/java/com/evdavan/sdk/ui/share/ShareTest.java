/*
 * Exercises the SDK's sharing features under Robolectric: the share-method picker, QQ Weibo
 * posting, web-page shares sent to Weixin, and invite links. Before each test a plain Activity
 * serves as the game screen, the SDK is initialised with it, and a server account whose
 * bindRelation marks qq as bound is logged in by password. picker opens the picker and waits for
 * its six cells, sentToWeixin reads back what the Tencent SDK was asked to send, and results
 * collects each share callback status. cleanUp clears the static token and welcome toast after
 * every test.
 */
package com.evdavan.sdk.ui.share;

import static com.evdavan.sdk.ui.AccountScreens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.tencent.HandleWeixinActivity;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.MessageRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 分享：选择分享方式的界面，微博发布，微信分享与其回调界面，邀请链接
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Passed into every share; Weixin transactions are matched on this URL as a prefix.
     */
    private static final String URL = "http://www.gamesite.example/dtcq/";
    private static final String ICON = "http://www.gamesite.example/dtcq/icon.png";

    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Share callback statuses in arrival order; assertions compare its toString, so order and
     * count both matter.
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private Activity game;
    private JsonObject alice;

    /** 游戏的界面；阿丽绑定了腾讯微博、没有绑定新浪微博，已登录 */
    @Before
    public void signIn() throws Exception {
        // Clears ToastUtil's static welcomeView through reflection before logging in, so a view
        // kept from an earlier test does not carry over.
        Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
        welcome.setAccessible(true);
        welcome.set(null, null);
        alice = server.getStore().createAccount("alice", "阿丽", "pw");
        // Marked on the server record before login so the account signs in with qq bound, while
        // Sina stays unbound, which the picker test relies on.
        alice.getAsJsonObject("bindRelation").addProperty("qq", true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().initAppInfo(game, 1001, "stub-app-key", 1);
        // Logs in by password directly without any login screen, so every test starts signed in.
        AccountLoginHelper.loginByPassword(app, "alice", "pw");
    }

    /** 邀请人与登录时的欢迎提示（都是静态的）不留给之后的测试 */
    @After
    public void cleanUp() {
        SdkCore.getInstance().setUserToken(null);
        ToastUtil.hideWelcome(app);
    }

    private int id(String name) {
        // Looks up view ids by resource name in the application package, since the tests refer to
        // the SDK's views by name rather than through an R class.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** 打开选择分享方式的界面，返回其中六个分享方式的格子 */
    private ViewGroup picker(String picturePath) throws Exception {
        EvdavanPlatform.getInstance().openPickerToShare(game, "刀塔传奇", URL, "一起来玩刀塔传奇！", ICON, picturePath,
                new EvdavanPlatform.OnShareListener() {
                    @Override
                    public void onShareCallBack(int status) {
                        // Each status the SDK reports for this share is appended to results.
                        results.add(status);
                    }
                });
        // openPickerToShare only asks for an activity to be started; Screen.launch builds
        // ShareActivity from that started intent so its views exist.
        Activity share = Screen.launch(ShareActivity.class, shadowOf(app).getNextStartedActivity());
        final ViewGroup grid = (ViewGroup) share.findViewById(id("picker_view"));
        // The grid fills asynchronously; waiting for six children makes the cell indexes the tests
        // use valid.
        until(() -> grid.getChildCount() == 6);
        return grid;
    }

    /** 微信收到的请求：像微信回到应用时那样取它的答复 */
    private static String sentToWeixin() {
        final List<String> transactions = new ArrayList<String>();
        // onResp records each response's transaction; only the first is returned, and an empty
        // string when none came, so callers polling with startsWith(URL) keep waiting.
        SdkCore.getInstance().getTencentSdk().handleIntent(new Intent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                transactions.add(resp.transaction);
            }
        });
        return transactions.isEmpty() ? "" : transactions.get(0);
    }

    /**
     * 选择分享方式：邮件（选择应用，带标题与内容）、短信（带内容）、没有绑定的新浪微博先去绑定（带着要分享的内容）、微信好友（网页分享发给微信）
     */
    @Test
    public void pickerSharesByMailSmsWeiboOrWeixin() throws Exception {
        EvdavanPlatform.getInstance().initWeixin(game, "wx-stub-app");
        ViewGroup grid = picker(null);
        List<Intent> started = new ArrayList<Intent>();
        // Cells 0, 1 and 2 are mail, SMS and Sina Weibo; the intent started after each click is
        // collected in that order.
        for (int item = 0; item < 3; item++) {
            grid.getChildAt(item).findViewById(id("picker_method_layout")).performClick();
            started.add(shadowOf(app).getNextStartedActivity());
        }
        Intent mail = started.get(0);
        // Mail goes through a chooser that wraps the send intent carrying subject and text.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("刀塔传奇", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("一起来玩刀塔传奇！", send.getStringExtra(Intent.EXTRA_TEXT));
        Intent sms = started.get(1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("一起来玩刀塔传奇！", sms.getStringExtra("sms_body"));
        Intent bind = started.get(2);
        // Sina is not bound, so its cell starts a bind screen instead, carrying the fragment
        // class, bind type 2 and the share content in a Bundle for use once bound.
        assertEquals("WebViewBindThirdPartyFragment", ((Class<?>) bind.getSerializableExtra("fragmentClazz")).getSimpleName());
        assertEquals(2, bind.getShortExtra("extra_bind_type", (short) -1));
        assertEquals("一起来玩刀塔传奇！", ((Bundle) bind.getParcelableExtra("extra_share_info")).getString("share_content"));

        // Cell 4 shares to a Weixin friend; the request is sent in the background, so poll until a
        // transaction starting with the URL has been handed over.
        grid.getChildAt(4).findViewById(id("picker_method_layout")).performClick();
        until(() -> sentToWeixin().startsWith(URL));
    }

    /**
     * 绑定了的腾讯微博：编辑后发布，服务器记下文字与图片，分享结果 0 并关闭；超过 140 字的不发
     */
    @Test
    public void qqWeiboPostKeepsTextAndPicture() throws Exception {
        // Writes a small picture file whose exact bytes the server's upload must reproduce.
        File picture = new File(app.getCacheDir(), "share.png");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        ViewGroup grid = picker(picture.getPath());
        // Cell 3 opens the QQ Weibo editor inside the same share activity, prefilled with the
        // share text.
        grid.getChildAt(3).findViewById(id("picker_method_layout")).performClick();
        final Activity share = (Activity) grid.getContext();
        until(() -> share.findViewById(id("lib_publish")) != null);
        EditText content = (EditText) share.findViewById(id("lib_content"));
        assertEquals("一起来玩刀塔传奇！", content.getText().toString());

        // 141 copies of one character, one over the limit, get the length toast and no post.
        content.setText(new String(new char[141]).replace('\0', '刀'));
        share.findViewById(id("lib_publish")).performClick();
        assertEquals("分享内容不能超过140字", ShadowToast.getTextOfLatestToast());

        content.setText("一起来玩刀塔传奇！@阿博");
        share.findViewById(id("lib_publish")).performClick();
        // Posting is asynchronous; once the callback has fired, results must hold the single
        // status 0.
        until(() -> !results.isEmpty());
        assertEquals("[0]", results.toString());
        JsonObject post = server.area(MessageRoutes.class).weiboPosts().get(0);
        assertEquals("qq", post.get("site").getAsString());
        assertEquals("一起来玩刀塔传奇！@阿博", post.get("content").getAsString());
        // The post names its picture by an id that the store maps to the uploaded bytes, which
        // must equal the file written above.
        assertArrayEquals(png, server.getStore().uploaded(post.get("picture").getAsString()));
        assertTrue(share.isFinishing());
    }

    /**
     * 微信：分享给好友时网页（带图标）发给微信；分享到朋友圈后微信回到回调界面，回调界面处理答复后关闭
     */
    @Test
    public void weixinShareSendsTheWebPageAndTheCallbackScreenCloses() throws Exception {
        EvdavanPlatform.getInstance().initWeixin(game, "wx-stub-app");
        EvdavanPlatform.getInstance().shareToWeixinFriend(game, URL, "刀塔传奇", "一起来玩刀塔传奇！", ICON);
        // The friend share has reached Weixin only once a transaction starting with the URL comes
        // back.
        until(() -> sentToWeixin().startsWith(URL));

        EvdavanPlatform.getInstance().shareToWeixinCommunity(game, URL, "刀塔传奇", "一起来玩刀塔传奇！", ICON);
        // 分享的 AsyncTask 在串行执行器上排队：排在它后面的一项运行时，它已把请求发给微信
        final boolean[] sent = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> sent[0] = true);
        until(() -> sent[0]);
        // The community share has been handed to Weixin by now, so the callback activity built
        // here handles the response and finishes itself during setup.
        Activity callback = Robolectric.buildActivity(HandleWeixinActivity.class, new Intent(app, HandleWeixinActivity.class)).setup().get();
        assertTrue(callback.isFinishing());
    }

    /**
     * 邀请链接带着邀请人的 id；从链接打开游戏（uid）的玩家登录后接受这个邀请人
     */
    @Test
    public void inviteLinkUidIsAcceptedAfterLogin() throws Exception {
        JsonObject bob = server.getStore().createAccount("bob", "阿博", "pw");
        AccountLoginHelper.loginByPassword(app, "bob", "pw");
        // The URL carries 1001, the first number given to initAppInfo, then the signed-in
        // inviter's user id.
        assertEquals("http://user.example/m/toApp?sign=1001:" + bob.get("userId").getAsLong() + ":1",
                EvdavanPlatform.getInstance().getExternalInviteUrl(game));

        // Switches back to the first account before following the link, so that account accepts
        // the invite rather than the inviter.
        AccountLoginHelper.loginByPassword(app, "alice", "pw");
        // The link's uid parameter holds the inviter's id; the activity is built from this intent,
        // then initialised and logged in for the game.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dtcq://start?uid=" + bob.get("userId").getAsLong()));
        UnityBaseActivity invited = Robolectric.buildActivity(UnityBaseActivity.class, link).setup().get();
        invited.initAppInfo(1001, "stub-app-key", 1);
        invited.loginForGame(true);
        // The acceptance reaches the server asynchronously; wait for it before checking who
        // accepted and who invited.
        until(() -> !server.area(MessageRoutes.class).acceptedInvites().isEmpty());
        JsonObject accepted = server.area(MessageRoutes.class).acceptedInvites().get(0);
        assertEquals(alice.get("userId").getAsLong(), accepted.get("userId").getAsLong());
        assertEquals(bob.get("userId").getAsLong(), accepted.get("inviter").getAsLong());
        // The success toast can come after the server has recorded the acceptance, so it is polled
        // as well.
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
