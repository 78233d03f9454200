// Stand-in for the China Unicom SMS billing SDK activity com.linktech.paymentmainactivity_sms.PaymentActivity.
package com.linktech.paymentmainactivity_sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * No SMS is sent: it finishes at once with RESULT_CANCELED, which its caller reads as not paid, unless a test
 * asked for a paid answer (RESULT_OK with extra "result" 0).
 */
public class PaymentActivity extends Activity {
    private static boolean paidForTests;

    /** Tests only. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidForTests) {
            setResult(RESULT_OK, new Intent().putExtra("result", 0));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
