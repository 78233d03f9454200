// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (the served versions lack
// updateOnlineConfig and onError).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Nothing is sent anywhere: each report is kept in {@link #REPORTS}, oldest first, and logged in debug mode. */
public final class MobclickAgent {
    public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());
    private static boolean debugMode;
    /**
     * This value only shows up in the report text, and no session is timed here, whereas Umeng
     * uses it to decide whether a quick resume continues the last session.
     */
    private static long sessionContinueMillis = 30000;

    private static void report(String what) {
        REPORTS.add(what);
        if (debugMode) {
            Log.d("MobclickAgent", what);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void updateOnlineConfig(Context context) {
        report("updateOnlineConfig");
    }

    public static void openActivityDurationTrack(boolean track) {
        report("openActivityDurationTrack " + track);
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
        report("setSessionContinueMillis " + sessionContinueMillis);
    }

    public static void onResume(Context context) {
        report("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        report("onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        report("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        report("onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId, String label) {
        report("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        report("onEvent " + eventId + " " + attributes);
    }

    public static void onError(Context context) {
        report("onError");
    }
}
