/*
 * Saves upgrade info to the private "upgrade" SharedPreferences and reads it back, giving the
 * service a cached copy when the server returns nothing; the presence of newVersionCode shows
 * whether anything was ever saved.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvetro.util.SystemUtil;

public class UpgradeUtil {

    /**
     * Also stamps upgradeTime with the current time in milliseconds; commit writes synchronously
     * before returning.
     */
    public static void updateUpgradeInfo(Context context, Upgrade info) {
        SharedPreferences pref = context.getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        pref.edit().putInt("minVersionCode", info.getMinVersionCode())
                .putInt("newVersionCode", info.getNewVersionCode())
                .putString("description", info.getDescription())
                .putString("badVersion", info.getBadVersion())
                .putString("newVersionName", info.getNewVersionName())
                .putLong("time", info.getReleaseTime())
                .putString("apkUrl", info.getApkUrl())
        		.putLong("upgradeTime", System.currentTimeMillis())
                .commit();
    }

    /**
     * Returns null until a save has happened; missing keys fall back to empty strings, to zero, or
     * to the installed app's own version code and name, and upgradeTime is left to getUpgradeTime.
     */
    public static Upgrade getUpgradeInfo(Context context) {
        Upgrade info = null;
        SharedPreferences pref = context.getSharedPreferences("upgrade",Context.MODE_PRIVATE);
        if(pref.contains("newVersionCode")){
        	info = new Upgrade();
        	info.setApkUrl(pref.getString("apkUrl", ""));
        	info.setBadVersion(pref.getString("badVersion", ""));
        	info.setDescription(pref.getString("description", ""));
        	info.setMinVersionCode(pref.getInt("minVersionCode", 0));
        	info.setNewVersionCode(pref.getInt("newVersionCode",SystemUtil.getVersionCode(context)));
        	info.setNewVersionName(pref.getString("newVersionName",SystemUtil.getVersionName(context)));
        	info.setReleaseTime(pref.getLong("time", 0));
        }
        
        return info;
    }
    
    /**
     * Returns 0 if nothing was ever saved.
     */
    public static long getUpgradeTime(Context context){
    	SharedPreferences pref = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    	return pref.getLong("upgradeTime", 0);
    }
}
