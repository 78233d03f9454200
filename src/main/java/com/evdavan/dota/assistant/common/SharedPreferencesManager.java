/*
 * Reads and writes small values in the global preferences file: the time of the last game list
 * update, the id of the game to show, and one timestamp per function id. Each call opens the file
 * by name. Writes use commit, so the value is written before the setter returns. Getters return a
 * default when nothing was stored.
 */
package com.evdavan.dota.assistant.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    public static final String FUNCTIONS_BAR = "functions_bar";

    /**
     * 上次更新游戏列表的时间
     */
    public static long getLastGameListTime(Context context) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        // Returns 0 when no time was ever stored.
        return preference.getLong(Constants.PREFERENCE_LAST_GAMELIST_TIME, 0);
    }

    public static void setLastGameListTime(Context context, long time) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(Constants.PREFERENCE_LAST_GAMELIST_TIME, time);
        // commit blocks until the write finishes; its boolean result is dropped here.
        editor.commit();
    }

    public static String getShowGameId(Context context) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        // Returns the empty string, not null, when no id was stored.
        return preference.getString(Constants.PREFERENCE_SHOW_GAME_ID, "");
    }

    public static void setShowGameId(Context context, String gameId) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(Constants.PREFERENCE_SHOW_GAME_ID, gameId);
        editor.commit();
    }


    /**
     * The key is FUNCTIONS_BAR followed by the decimal fid, so fid 3 is stored under
     * functions_bar3 and each fid gets its own entry.
     */
    public static void setFunctionsShowTimeStamp(Context context, int fid, long timeStamp) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(FUNCTIONS_BAR + fid, timeStamp);
        editor.commit();
    }

    public static long getFunctionShowTimeStamp(Context context, int fid) {
        SharedPreferences preference = context.getSharedPreferences(Constants.PREFERENCE_GLOBAL,
                Context.MODE_PRIVATE);
        // Reads the same per-fid key that setFunctionsShowTimeStamp writes, and returns 0 for a
        // fid never stored.
        return preference.getLong(FUNCTIONS_BAR + fid, 0);
    }


}
