/*
 * Static wrapper over android.util.Log controlled by one process-wide switch.
 */
package com.evdavan.pay.util;

import android.util.Log;

/**
 * 支付模块的日志。debug、info和log只在打开调试日志后输出，error总是输出。
 */
public final class Logger {
    private static final String TAG = "EvdavanPay";
    /**
     * Starts false, so only error output appears until setDebugLog(true) is called.
     */
    private static boolean debugLog;

    public static void setDebugLog(boolean debugLog) {
        Logger.debugLog = debugLog;
    }

    public static void debug(String tag, String msg) {
        if (debugLog) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (debugLog) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Concatenating with "" turns a null msg into the text null before it reaches Log.e.
        Log.e(tag, "" + msg);
    }

    public static void log(String msg) {
        debug(TAG, msg);
    }
}
