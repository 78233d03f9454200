/*
 * Checks that a pay request for an order the pay server never answers ends with result 1 reported
 * to the result callback.
 */
package com.evdavan.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.evdavan.pay.bean.EvdavanOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Test
    public void anOrderThePayServerNeverAnswersReportsOrderFailure() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The pay flow is given the phone-state permission it may ask for.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // -1 means nothing reported yet; the array lets the lambda write to it.
        final int[] reported = {-1};
        EvdavanOrder order = new EvdavanOrder();
        order.setOrderNo("g-1");
        order.setPrice(600);

        // This class holds no StubServer rule, so the order request gets no answer.
        PayManager.getInstance(game).pay(game, order, 42, "tok", null, result -> reported[0] = result);

        // Waits at most 400 rounds of 50 ms, about 20 seconds, idling the main looper so the
        // callback can run.
        for (int i = 0; i < 400 && reported[0] == -1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, reported[0]);
    }
}
