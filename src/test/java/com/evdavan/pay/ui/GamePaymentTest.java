/*
 * Drives a payment from the Unity activity through the stub server to PayActivity. pay()
 * initialises the game, logs in, calls payment and captures the Intent the SDK starts, and each
 * test then builds PayActivity from that Intent itself. The end of the page is simulated by
 * handing URLs to the activity's own WebViewClient (redirect) and by calling its "pay" JavaScript
 * interface through reflection (js). close() tears the activity down and returns the messages the
 * game got from UnityPlayer.SENT_MESSAGES, a static list that pay() clears first. Background work
 * is waited for with idleUntil, which PersonHomePayTest also uses.
 */
package com.evdavan.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.PayRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 游戏（Unity 的 payment）为订单付款：替身服务器建立订单，支付界面打开收银台；网页的结束（返回地址与 JS 调用）由测试像网页那样交给支付界面
 */
@RunWith(RobolectricTestRunner.class)
public class GamePaymentTest {

    /**
     * The stub server answers the SDK's requests and holds accounts and orders;
     * area(PayRoutes.class) reads and changes those orders.
     */
    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by pay() to the game activity that started the payment.
     */
    private UnityBaseActivity game;

    /** 游戏以渠道 channelId 初始化，玩家用密码登录，游戏脚本调用 payment；返回 SDK 打开的界面的 Intent */
    private Intent pay(int channelId, String orderNo, int money) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The message list is static, so it is cleared before each flow; otherwise close() would
        // also return messages from earlier flows.
        UnityPlayer.SENT_MESSAGES.clear();
        game = Robolectric.buildActivity(UnityBaseActivity.class).setup().get();
        // App id, key and channel. Channel 3 leads to the web cashier, while channel 110 in the
        // Unicom test leads to UnicomPayActivity.
        game.initAppInfo(1001, "app-key", channelId);
        server.getStore().createAccount("payer", "付款人", "secret");
        AccountLoginHelper.loginByPassword(app, "payer", "secret");
        // Order number, amount, description, server id and extension string; the server order
        // stores them as appOrder, amount, description, serverId and ext.
        game.payment(orderNo, money, "60 钻石", 2, "role=7");
        // One-element array so the lambda can hand the started Intent out.
        final Intent[] next = {null};
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** 空转主线程，直到 done 成立（后台线程的结果已到），最多 10 秒 */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms bound the wait at about 10 seconds. On timeout it returns quietly,
        // and the caller's next assertion fails instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Running the queued main-thread tasks lets results posted from background threads
            // arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** 收银台：网页地址里服务器发给的订单号 */
    private static long orderId(Intent page) {
        // The server's order id is the run of digits in the orderId query parameter, matched after
        // either ? or &.
        Matcher m = Pattern.compile("[?&]orderId=(\\d+)").matcher(page.getStringExtra("url"));
        assertTrue(page.getStringExtra("url"), m.find());
        return Long.parseLong(m.group(1));
    }

    private static WebView webView(Activity activity) {
        // The view id is looked up by name, because the resource id is only known at runtime.
        return (WebView) activity.findViewById(activity.getResources().getIdentifier("lib_pay_webview", "id", activity.getPackageName()));
    }

    /** 网页跳到 url：交给支付界面自己的 WebViewClient */
    private static boolean redirect(Activity activity, String url) {
        // This is the client PayActivity installed on its WebView, so the redirect goes through
        // the activity's own URL handling.
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // True means the activity took the URL itself rather than letting the WebView load it.
        return client.shouldOverrideUrlLoading(webView(activity), url);
    }

    /** 网页的 JS 调用 window.pay.name(args) */
    private static void js(Activity activity, String name, Object... args) throws Exception {
        Object pay = shadowOf(webView(activity)).getJavascriptInterface("pay");
        // Every public method with this name is invoked, so overloads would all run with the same
        // arguments.
        for (Method method : pay.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Needed because the interface object's class may not be public; invoke would then
                // be refused even for a public method.
                method.setAccessible(true);
                method.invoke(pay, args);
            }
        }
        // Lets the UI work that the call posted to the main thread run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 关掉支付界面（如 Android 在它 finish 后那样），返回游戏收到的 Unity 消息 */
    private static String close(ActivityController<PayActivity> controller) {
        // The activity must already have finished itself. The rest of the lifecycle is driven
        // here, and the messages are read only after destroy, so anything sent during teardown is
        // included.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        return UnityPlayer.SENT_MESSAGES.toString();
    }

    /**
     * 游戏下单：服务器按游戏给的金额、描述、区服、扩展字段建立订单，支付界面打开这个订单的收银台；
     * 订单付款后网页跳到 /m/charge/ret?code=0，界面关闭，游戏收到支付成功
     */
    @Test
    public void unityPaymentOpensTheChargePageOfTheNewOrderAndAPaidOrderReportsSuccess() throws Exception {
        Intent page = pay(3, "g-77", 600);
        JsonObject order = server.area(PayRoutes.class).order(orderId(page));
        assertEquals("g-77", order.get("appOrder").getAsString());
        assertEquals(600, order.get("amount").getAsInt());
        assertEquals("60 钻石", order.get("description").getAsString());
        assertEquals("2", order.get("serverId").getAsString());
        assertEquals("role=7", order.get("ext").getAsString());
        // Robolectric records the start but does not launch the activity, so it is built from the
        // captured Intent.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        assertTrue(Screen.texts(controller.get()).toString(), Screen.texts(controller.get()).contains("支付"));
        // The WebView must be loading exactly the URL the SDK passed in.
        assertEquals(page.getStringExtra("url"), Screen.address(webView(controller.get())));

        // The server is told the order is paid before the page ends, as it would be after a real
        // payment.
        server.area(PayRoutes.class).markPaid(orderId(page));
        assertTrue(redirect(controller.get(), "https://user.paygate.example/m/charge/ret?code=0"));
        assertEquals("[Main Camera.onPaySuccess(paySuccess)]", close(controller));
    }

    /**
     * 网页的结束：code 非 0 为支付失败；未完成时返回先要确认，确认后游戏收到“未完成”（下单成功）；
     * 网页报告 notice success 后返回不再确认，游戏收到支付成功
     */
    @Test
    public void thePageEndReportsWhatTheRedirectOrThePageStateSays() throws Exception {
        Intent page = pay(3, "g-78", 600);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        // A non-zero code on the return address ends the page as a failed payment.
        assertTrue(redirect(controller.get(), "https://user.paygate.example/m/charge/ret?orderId=" + orderId(page) + "&code=4001"));
        assertEquals("[Main Camera.onPayFail(payFail)]", close(controller));

        UnityPlayer.SENT_MESSAGES.clear();
        controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        // Any other address is left for the WebView to load, so shouldOverrideUrlLoading returns
        // false.
        assertFalse(redirect(controller.get(), "https://user.paygate.example/m/newCharge/alipay?orderId=" + orderId(page)));
        // Pressing back while the payment is unfinished shows a confirmation dialog instead of
        // finishing.
        controller.get().onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("支付还未完成，确定要返回游戏？", ((TextView) confirm.findViewById(id("tv_msg"))).getText().toString());
        assertFalse(controller.get().isFinishing());
        // Confirming leaves with onOrderSuccess: the order exists but is not known to be paid.
        confirm.findViewById(id("positiveButton")).performClick();
        assertEquals("[Main Camera.onOrderSuccess(orderSuccess)]", close(controller));

        UnityPlayer.SENT_MESSAGES.clear();
        controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        // Once the page reports the state "notice success", back closes without a dialog and
        // reports a paid order.
        js(controller.get(), "readEvdavanPayState", "notice success");
        controller.get().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[Main Camera.onPaySuccess(paySuccess)]", close(controller));
    }

    /** 网页发现登录失效（callbackOnTokenInvalid）：支付流程的界面全部关闭，SDK 注销当前账号 */
    @Test
    public void aTokenInvalidCallFromThePageClosesThePayFlowAndLogsOut() throws Exception {
        Intent page = pay(3, "g-79", 600);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        // The page's token-invalid call closes the pay flow and logs the account out; the game is
        // told onOrderSuccess rather than a failure.
        js(controller.get(), "callbackOnTokenInvalid");
        assertEquals("[Main Camera.onOrderSuccess(orderSuccess)]", close(controller));
        assertNull(SdkCore.getInstance().getAccount(app));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** 网页调起支付宝：支付宝（替身）答复未支付时提示其原因，界面留着；答复成功（测试设的）时界面关闭，游戏收到支付成功 */
    @Test
    public void alipayCalledFromThePageLeavesUnpaidOrdersOpenAndClosesOnSuccess() throws Exception {
        Intent page = pay(3, "g-80", 600);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, page).setup();
        // The toast count before the call, so each wait ends only when a new toast appears.
        final int toasts = ShadowToast.shownToastCount();
        // With no test result set, the Alipay stub answers as cancelled by the user; the activity
        // toasts the reply's memo and stays open.
        js(controller.get(), "callAlipayPlugin", "out_trade_no=\"" + orderId(page) + "\"&total_fee=\"6.00\"");
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("用户中途取消", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());

        // This is the static reply of the Alipay stub; the finally block resets it so later tests
        // get the default reply again.
        PayTask.setResultForTests("resultStatus={9000};memo={};result={success=\"true\"}");
        try {
            js(controller.get(), "callAlipayPlugin", "out_trade_no=\"" + orderId(page) + "\"&total_fee=\"6.00\"");
            idleUntil(() -> ShadowToast.shownToastCount() > toasts + 1);
        } finally {
            PayTask.setResultForTests(null);
        }
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[Main Camera.onPaySuccess(paySuccess)]", close(controller));
    }

    /** 游戏给的联通计费参数存下来，渠道 110 的订单交给联通短信计费时带着它们 */
    @Test
    public void unicomParamsFromTheGameGoToSmsBillingOfChannel110Orders() throws Exception {
        // A separate game activity sets the Unicom params first. They must outlive it, since they
        // are read back from the "config" shared preferences below.
        Robolectric.buildActivity(UnityBaseActivity.class).setup().get().initUnicomPayParams("soft-9", "keys-9", "公司九", "游戏九");
        Intent sms = pay(110, "g-81", 600);
        assertTrue(app.getSharedPreferences("config", 0).getString("unicom_pay_config", "").contains("\"softCode\":\"soft-9\""));
        ActivityController<UnicomPayActivity> unicom = Robolectric.buildActivity(UnicomPayActivity.class, sms).setup();
        // UnicomPayActivity starts the SMS billing page for a result right away, and its extras
        // carry the stored params.
        Intent billing = shadowOf(unicom.get()).getNextStartedActivityForResult().intent;
        assertEquals("soft-9", billing.getStringExtra("softcode"));
        assertEquals("keys-9", billing.getStringExtra("keys"));
        assertEquals("公司九", billing.getStringExtra("company"));
        assertEquals("游戏九", billing.getStringExtra("gamename"));
        // orderno is the server's order id, which maps back to the game's order g-81.
        assertEquals("g-81", server.area(PayRoutes.class).order(Long.parseLong(billing.getStringExtra("orderno"))).get("appOrder").getAsString());
        assertEquals("60 钻石", billing.getStringExtra("softgood"));
        unicom.destroy();
    }
}
