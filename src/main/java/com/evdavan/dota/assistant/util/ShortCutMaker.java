/*
 * Keeps the home-screen shortcut to MainTabActivity in step with the app's version code.
 * tryAddShortCut compares the code stored under "shorCutVersion" in "preferenceGlobal" with the
 * installed one. When they differ it removes any existing shortcut and adds a new one. It saves
 * the current code only if the add succeeded, so a failed add is tried again on the next call.
 */
package com.evdavan.dota.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvetro.util.LogUtils;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;

/**
 * 添加桌面快捷方式类。
 *
 */
public class ShortCutMaker {

	private static final String TAG ="ShortCutMaker";
	
	public static void tryAddShortCut(Context mcontext) {
		SharedPreferences sp = mcontext.getSharedPreferences("preferenceGlobal", 0);
		// 0 when nothing is stored; if getAppVersionCode also fails and returns 0, the two match
		// and no shortcut is added.
		int preAppVersionCode = sp.getInt("shorCutVersion", 0);
		int curAppVersionCode = getAppVersionCode(mcontext);
		
		if (preAppVersionCode != curAppVersionCode) {
			// Any existing shortcut is removed before the new one is added.
			if (ShortcutUtil.hasShortcut(mcontext)) {
				ShortcutUtil.removeShortcut(mcontext,
						mcontext.getString(R.string.app_name), MainTabActivity.class.getName(),
						R.drawable.icon);
			}
			
			boolean result = ShortcutUtil.addShortcut(mcontext,
					mcontext.getString(R.string.app_name), MainTabActivity.class.getName(),
					R.drawable.icon);
			if (result) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("shorCutVersion", curAppVersionCode);
				// commit writes synchronously, so the version is stored before this method
				// returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * 获取应用程序的版本代码。
	 * 
	 * @param context
	 *            上下文环境对象
	 */
	private static int getAppVersionCode(Context context) {
		int appVersionCode = 0;// 版本号
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名，0代表获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// 版本号
			appVersionCode = packInfo.versionCode;
		} catch (Exception e) {
			// On failure appVersionCode stays 0.
			LogUtils.e(TAG,""+e.getMessage());
		}
		return appVersionCode;
	}
	
}
