/*
 * Pays an order through UnicomPayActivity and the SMS billing activity it starts, then checks the
 * code the game's pay callback receives: 3 when billing is unpaid and 2 when it is paid. The
 * billing stub's paid flag is static, so it is set per test and reset after each one.
 */
package com.evdavan.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.EvdavanOrder;
import com.linktech.paymentmainactivity_sms.PaymentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UnicomPayActivityTest {
    /**
     * -1 means the callback never ran.
     */
    private int reported = -1;

    /** Pays an order through the SMS billing page and returns what the game's pay callback got. */
    private int payThroughSmsBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, pay only keeps the order and the callback.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PayManager manager = PayManager.getInstance(app);
        // The Unicom params that PayManager hands to SMS billing.
        manager.setUnicomConfig("soft", "keys", "company", "game");
        EvdavanOrder order = new EvdavanOrder();
        order.setPrice(600);
        // The callback is kept by PayManager and later receives the billing outcome.
        manager.pay(app, order, 42, "tok", null, result -> reported = result);

        // The activity is built directly with an order id of 5.
        ActivityController<UnicomPayActivity> unicom = Robolectric.buildActivity(UnicomPayActivity.class,
                new Intent(app, UnicomPayActivity.class).putExtra("order_id", 5L)).setup();
        ShadowActivity.IntentForResult sms = shadowOf(unicom.get()).getNextStartedActivityForResult();
        // The amount goes to billing as the order price in string form, 600.
        assertEquals("600", sms.intent.getStringExtra("money"));
        // Running the billing activity lets it set its result from the static paid flag.
        PaymentActivity billing = Robolectric.buildActivity(PaymentActivity.class, sms.intent).setup().get();
        // The billing activity's result code and Intent are delivered back to UnicomPayActivity as
        // a finished activity's result would be.
        shadowOf(unicom.get()).receiveResult(sms.intent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        unicom.destroy();
        return reported;
    }

    @After
    public void resetBilling() {
        PaymentActivity.setPaidForTests(false);
    }

    @Test
    public void unpaidSmsBillingReportsAFailedPayment() {
        assertEquals(3, payThroughSmsBilling());
    }

    @Test
    public void paidSmsBillingReportsASuccessfulPayment() {
        PaymentActivity.setPaidForTests(true);
        assertEquals(2, payThroughSmsBilling());
    }
}
