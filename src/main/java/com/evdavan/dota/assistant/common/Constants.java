/*
 * Holds the names of preference files and keys, the text used when sharing the app, and two
 * helpers for a one-time auto-registration flag. That flag lives in its own private preferences
 * file, apart from the global one.
 */
package com.evdavan.dota.assistant.common;

import android.content.Context;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Name of the preferences file that SharedPreferencesManager opens for the game list time, the
     * shown game id and the per-function timestamps.
     */
    public static final String PREFERENCE_GLOBAL = "preferenceGlobal";

    public static final String PREFERENCE_SHORTCUT_VERSION = "shorCutVersion";

    public static final String PREFERENCE_SHOW_GAME_ID = "showGameId";
    /**
     * 自动注册
     */
    private final static String REGIST_TAG_PREFERENCE_NAME_STRING = "registed_perference";
    private final static String AUTO_REGISTED_TAG_STRING = "auto_registed_tag";

    /**
     * Returns false until setRegistedTag has committed the flag. A null context throws
     * IllegalArgumentException before any preferences are opened.
     */
    public static boolean isHasAutoRegisted(Context context){
        if(context == null){
            throw new IllegalArgumentException();
        }
        return context.getSharedPreferences(REGIST_TAG_PREFERENCE_NAME_STRING, Context.MODE_PRIVATE).getBoolean(AUTO_REGISTED_TAG_STRING, false);
    }

    /**
     * Stores true with commit(), which writes before returning and reports whether the write
     * succeeded. Nothing here sets the flag back to false.
     */
    public static boolean setRegistedTag(Context context){
        if(context == null){
            throw new IllegalArgumentException();
        }
        return context.getSharedPreferences(REGIST_TAG_PREFERENCE_NAME_STRING, Context.MODE_PRIVATE).edit().putBoolean(AUTO_REGISTED_TAG_STRING, true).commit();
    }

    public static final String PREFERENCE_DEVICE_INFO = "deviceInfo";

    public static final String PREFERENCE_LAST_GAMELIST_TIME = "lastGamelistTime";

    public static final String SHARE_THIS_APP_TITLE_STRING = "@大手刀塔传奇助手";

    public static final String SHARE_THIS_APP_STRING = "  提供最新官方资讯攻略，强悍的智能组队功能帮你横扫各大副本！还有礼包福利等你来领取哦！";

    public static final String SHARE_THIS_APP_TARGET_URL_STRING = "http://www.assistant.example/dtcq/app.html";

}
