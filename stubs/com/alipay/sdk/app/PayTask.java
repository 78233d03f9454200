// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * No Alipay here: pay answers as a user who left the Alipay page unpaid (resultStatus 6001), unless a test
 * set another raw result with setResultForTests.
 */
public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String resultForTests = CANCELLED;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Tests only: the raw result later payments return; null restores the cancelled answer. */
    public static void setResultForTests(String rawResult) {
        resultForTests = rawResult == null ? CANCELLED : rawResult;
    }

    /** Blocks like Alipay's call, so callers run it on a worker thread. */
    public String pay(String orderInfo) {
        Log.i("PayTask", activity.getClass().getSimpleName() + " pay " + orderInfo);
        return resultForTests;
    }
}
