/*
 * Reports page views and sessions to MobclickAgent for screens. Plain activities report both a
 * named page and the session. Activities hosting fragments report only the session, and each
 * fragment reports its own page by name. Resume calls open what the matching pause calls close, so
 * the names passed to each pair should be equal.
 */
package com.evdavan.dota.assistant.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {

    public static final void onResumeActivity(Activity act, String activityName){
        MobclickAgent.onPageStart(activityName);
        MobclickAgent.onResume(act);
    }

    public static final void onPauseActivity(Activity act, String activityName){
        MobclickAgent.onPageEnd(activityName);
        MobclickAgent.onPause(act);
    }

    public static final void onResumeFragmentActivity(Activity act){
        MobclickAgent.onResume(act);
    }

    public static final void onPauseFragmentActivity(Activity act){
        MobclickAgent.onPause(act);
    }

    public static final void onResumeFragment(String activityName){
        MobclickAgent.onPageStart(activityName);
    }

    public static final void onPauseFragment(String activityName){
        MobclickAgent.onPageEnd(activityName);
    }
}
