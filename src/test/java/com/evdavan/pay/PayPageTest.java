/*
 * Tests which payment screen opens after an order is created on the stub server. payPage makes a
 * guest account and sets the channel in Config, then calls PayManager.pay and polls for the first
 * started activity or the finish callback. The routing test checks channel 110 and the 3000 limit;
 * the other test shows that a token the server rejects ends the flow with no screen.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.ui.PayActivity;
import com.evdavan.pay.ui.UnicomPayActivity;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    @Rule
    public final StubServer server = new StubServer();
    /**
     * Each test gets its own host activity, since JUnit creates the class once per test.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set by the finish callback passed to pay, so a flow ending without a screen can be seen.
     */
    private boolean finished;

    /** 服务器发给的游客账号（同 tempLogin）在渠道 channelId 下付 price 分：建立订单后打开的支付界面 */
    private Intent payPage(int channelId, int price, String token) throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The null arguments make the stub server create a guest account with its own id and
        // token.
        JsonObject guest = server.getStore().createAccount(null, null, null);
        Config config = new Config();
        config.setChannelId(channelId);
        PayManager.getInstance(game).setConfig(config);
        EvdavanOrder order = new EvdavanOrder();
        order.setOrderNo("g-" + price);
        order.setPrice(price);
        // A given token replaces the guest's own, which is how a stale token is tried.
        PayManager.getInstance(game).pay(game, order, guest.get("userId").getAsLong(),
                token == null ? guest.get("token").getAsString() : token,
                () -> finished = true, result -> { });
        Intent next = null;
        // Stops at the first started activity or when the flow finishes, after at most 400 rounds
        // of 20 ms; null means no screen was opened.
        for (int i = 0; i < 400 && next == null && !finished; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(game.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** 渠道 110 且不超过 3000 分走联通短信计费，其余打开带新订单号的网页收银台 */
    @Test
    public void unicomChannelUpTo3000GoesToSmsBillingOtherOrdersToTheWebChargePage() throws Exception {
        // 3000 is inclusive: channel 110 at 3000 goes to SMS billing, and 3001 below goes to the
        // web page.
        Intent sms = payPage(110, 3000, null);
        assertEquals(UnicomPayActivity.class.getName(), sms.getComponent().getClassName());
        Intent web = payPage(110, 3001, null);
        assertEquals(PayActivity.class.getName(), web.getComponent().getClassName());
        // The web order's id must be one more than the SMS order's, since the two orders were
        // created back to back.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains(
                "/m/newCharge/v2?") && web.getStringExtra("url").contains("orderId=" + (sms.getLongExtra("order_id", 0) + 1)));
        // Any other channel goes to the web page even for a small amount.
        assertEquals(PayActivity.class.getName(), payPage(3, 600, null).getComponent().getClassName());
    }

    /** token 失效（10004）：不打开支付界面，结束支付流程 */
    @Test
    public void anOrderWithAnInvalidTokenEndsThePayFlow() throws Exception {
        // The server does not know the token "stale", so no pay screen opens and the finish
        // callback runs.
        assertEquals(null, payPage(3, 600, "stale"));
        assertTrue(finished);
    }
}
