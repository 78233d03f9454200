/*
 * Covers the pay side of the person home. signIn() creates a real account and logs in,
 * placeOrders() creates server orders through PayManager, and personHome() opens HomeTabActivity.
 * The tests then build PayActivity from the Intents the home starts for recharge and history,
 * because Robolectric only records those starts. shows() waits until the given texts are on
 * screen, since the data arrives from background requests, and tap() clicks a view by resource
 * name and returns the Intent it started, if any. Amounts are in cents: 1234 shows as 12.34.
 */
package com.evdavan.pay.ui;

import static com.evdavan.pay.ui.GamePaymentTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.PayRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * 个人中心的支付部分：余额与最近的订单、充值页面、交易记录（分页与每笔的详情）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PersonHomePayTest {

    @Rule
    public final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    /**
     * The server's user id for the payer, used for orders and recharges.
     */
    private long userId;
    /**
     * The token of the logged-in account, which is passed to PayManager.pay.
     */
    private String token;

    /** 游戏初始化，玩家用密码登录（正式账号才有个人中心首页） */
    @Before
    public void signIn() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        EvdavanPlatform.getInstance().initAppInfo(game, 1001, "app-key", 3);
        JsonObject payer = server.getStore().createAccount("payer", "付款人", "secret");
        userId = payer.get("userId").getAsLong();
        AccountLoginHelper.loginByPassword(app, "payer", "secret");
        token = EvdavanPlatform.getInstance().getCurrentAccount(app).getToken();
        // PayManager is a singleton, so cached records left by an earlier test are cleared here.
        PayManager.getInstance(app).clearRecordHolder();
    }

    /** 游戏下 count 个订单（每个在服务器上建立后打开收银台），返回最后一个的服务器订单号 */
    private long placeOrders(int count) throws Exception {
        final Intent[] page = {null};
        for (int i = 1; i <= count; i++) {
            EvdavanOrder order = new EvdavanOrder();
            order.setOrderNo("g-" + i);
            // Prices are in cents: order i costs 100 × i, so g-11 shows 11.00 and g-1 shows 1.00.
            order.setPrice(100 * i);
            order.setDescription(i + "0 钻石");
            // Reset so the wait below ends on this order's page, not the previous one.
            page[0] = null;
            // The pay result is ignored; only the server order and the started page matter.
            PayManager.getInstance(game).pay(game, order, userId, token, null, result -> { });
            idleUntil(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        }
        String url = page[0].getStringExtra("url");
        // Only the last order's id is returned; the regex drops everything except the orderId
        // digits.
        return Long.parseLong(url.replaceAll(".*[?&]orderId=(\\d+).*", "$1"));
    }

    /** 游戏打开个人中心 */
    private ActivityController<HomeTabActivity> personHome() {
        EvdavanPlatform.getInstance().startAccountHome(game);
        // The home activity is built from the Intent that startAccountHome recorded.
        return Robolectric.buildActivity(HomeTabActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** 空转主线程，直到屏幕上有这些文字（后台的请求已答复）；返回屏幕上的文字 */
    private static List<String> shows(final Activity activity, String... expected) throws Exception {
        final List<String> wanted = Arrays.asList(expected);
        // idleUntil returns quietly on timeout, so the assertion below reports the screen texts as
        // its message.
        idleUntil(() -> Screen.texts(activity).containsAll(wanted));
        List<String> texts = Screen.texts(activity);
        assertTrue(texts.toString(), texts.containsAll(wanted));
        return texts;
    }

    /** 点击 id 名为 idName 的视图；返回这次点击打开的界面的 Intent（没有时为 null） */
    private Intent tap(Activity activity, String idName) {
        activity.findViewById(id(idName)).performClick();
        // The click may post work to the main thread; that work runs here before the started
        // Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity also consumes the recorded Intent, so each tap sees only its own.
        return shadowOf(app).getNextStartedActivity();
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** 个人中心显示服务器上的余额和最新的两笔订单 */
    @Test
    public void personHomeShowsTheBalanceAndTheTwoNewestOrders() throws Exception {
        placeOrders(3);
        // A recharge of 1234 cents made after the three orders becomes the newest record, and the
        // balance shows as 12.34.
        String recharge = server.area(PayRoutes.class).recharge(userId, 1234).get("appOrder").getAsString();
        ActivityController<HomeTabActivity> home = personHome();
        List<String> texts = shows(home.get(), "12.34", "我的业务");
        // The line after the "我的业务" heading is the newest record, here the recharge; the second
        // record shown is order g-3.
        assertTrue(texts.toString(), texts.get(texts.indexOf("我的业务") + 1).startsWith("订单编号：" + recharge + "    生成时间："));
        assertTrue(((TextView) home.get().findViewById(id("lib_business_detail2"))).getText().toString().startsWith("订单编号：g-3    生成时间："));
        home.pause().stop().destroy();
    }

    /** 还没有订单的玩家充值：充值页面是带签名的充值地址；充值成功、网页结束后回到个人中心，显示新的余额和这笔充值 */
    @Test
    public void aPlayerWithoutOrdersRechargesFromThePersonHome() throws Exception {
        ActivityController<HomeTabActivity> home = personHome();
        shows(home.get(), "0.00");
        Intent page = tap(home.get(), "lib_business_rechage");
        String url = page.getStringExtra("url");
        // The recharge address must be the signed laohu v1 URL with platform 2, call type 1 and
        // this user's id.
        assertTrue(url, url.startsWith("https://user.paygate.example/m/newCharge/laohu/v1?") && url.contains("platform=2")
                && url.contains("callType=1") && url.contains("userId=" + userId) && url.contains("sign="));
        // The home is paused as if the recharge page covered it, and resumed after that page
        // closes.
        home.pause();
        ActivityController<PayActivity> recharge = Robolectric.buildActivity(PayActivity.class, page).setup();
        shows(recharge.get(), "充值");

        // A recharge of 5000 cents is added on the server before the page ends, so the refreshed
        // home shows 50.00.
        String order = server.area(PayRoutes.class).recharge(userId, 5000).get("appOrder").getAsString();
        WebView webView = (WebView) recharge.get().findViewById(id("lib_pay_webview"));
        // code=0 on the return address ends the page, which finishes the activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://user.paygate.example/m/charge/ret?code=0"));
        assertTrue(recharge.get().isFinishing());
        recharge.pause().stop().destroy();
        // Resuming the home makes it fetch the balance and records again.
        home.resume();
        List<String> texts = shows(home.get(), "50.00", "我的业务");
        assertTrue(texts.toString(), texts.get(texts.indexOf("我的业务") + 1).startsWith("订单编号：" + order + " "));
        home.pause().stop().destroy();
    }

    /** 还没有订单的玩家打开交易记录，跳到第 1 页：没有这一页，提示页数不对 */
    @Test
    public void aPlayerWithoutOrdersCannotJumpToAPage() throws Exception {
        ActivityController<HomeTabActivity> home = personHome();
        shows(home.get(), "0.00");
        ActivityController<PayActivity> history = Robolectric.buildActivity(PayActivity.class, tap(home.get(), "lib_my_business_layout")).setup();
        Activity list = history.get();
        // With no orders, the pager reads 0/0.
        shows(list, "交易记录查询", "0/0");

        tap(list, "select_page_layout");
        Dialog jump = ShadowDialog.getLatestDialog();
        ((EditText) jump.findViewById(id("page_num"))).setText("1");
        jump.findViewById(id("confirm")).performClick();
        // Page 1 is rejected when there are zero pages.
        assertEquals("请输入正确的页数！", ShadowToast.getTextOfLatestToast());
        history.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /**
     * 交易记录：11 笔订单分两页，第一页是个人中心取到的，第二页向服务器要，回第一页用缓存；
     * 每笔显示游戏、状态、编号、金额、支付方式与时间；跳页只接受 1 到总页数
     */
    @Test
    public void orderHistoryPagesTheOrdersAndShowsEachOnesDetails() throws Exception {
        // Eleven orders are placed, and only the last one, g-11, is marked paid.
        server.area(PayRoutes.class).markPaid(placeOrders(11));
        ActivityController<HomeTabActivity> home = personHome();
        shows(home.get(), "我的业务");
        ActivityController<PayActivity> history = Robolectric.buildActivity(PayActivity.class, tap(home.get(), "lib_my_business_layout")).setup();
        Activity list = history.get();
        // The first page comes from what the home already fetched. Records are newest first, so
        // g-11 leads and shows as paid by 支付宝.
        List<String> texts = shows(list, "交易记录查询", "1/2", "消费游戏：刀塔传奇", "交易已完成", "订单编号：g-11", "消费金额：11.00", "支付方式：支付宝");
        // Four lines after the order number comes the pay time, which starts with a four-digit
        // year.
        assertTrue(texts.toString(), texts.get(texts.indexOf("订单编号：g-11") + 4).matches("支付时间：\\d{4}-.*"));

        tap(list, "next_page_layout");
        texts = shows(list, "2/2");
        // The oldest order, g-1, is unpaid and on page 2. Its rows run from the game name two
        // lines above the number to the time four lines below.
        int row = texts.indexOf("订单编号：g-1");
        assertEquals(texts.toString(), Arrays.asList("消费游戏：刀塔传奇", "订单未支付", "订单编号：g-1", "消费金额：1.00", "支付方式："),
                texts.subList(row - 2, row + 3));
        // An unpaid order shows no pay method and "无" as its time.
        assertEquals("支付时间：无", texts.get(row + 4));

        // A recharge added now does not appear on page 1, which shows that page 1 comes from the
        // cache and not from the server.
        String recharge = server.area(PayRoutes.class).recharge(userId, 100).get("appOrder").getAsString();
        tap(list, "last_page_layout");
        assertFalse(shows(list, "1/2", "订单编号：g-11").contains("订单编号：" + recharge));

        tap(list, "select_page_layout");
        Dialog jump = ShadowDialog.getLatestDialog();
        ((EditText) jump.findViewById(id("page_num"))).setText("3");
        jump.findViewById(id("confirm")).performClick();
        assertEquals("请输入正确的页数！", ShadowToast.getTextOfLatestToast());
        ((EditText) jump.findViewById(id("page_num"))).setText("2");
        jump.findViewById(id("confirm")).performClick();
        shows(list, "2/2", "订单编号：g-1");
        history.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
