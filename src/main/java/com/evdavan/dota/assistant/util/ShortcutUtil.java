/*
 * Talks to the launcher through its shortcut broadcasts and its favorites provider. shortcutIntent
 * builds a broadcast that names the shortcut and carries a MAIN/LAUNCHER intent for an Activity in
 * this package. addShortcut and removeShortcut send it with the install or uninstall action, and
 * hasShortcut looks the app name up in the favorites table.
 */
package com.evdavan.dota.assistant.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evdavan.dota.assistant.R;

/**
 * 通过桌面（launcher）的广播添加、删除快捷方式
 */
public class ShortcutUtil {
	private static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final Uri FAVORITES_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

	/**
	 * 桌面上是否已有以应用名为标题的快捷方式；桌面不提供查询时为 false
	 */
	public static boolean hasShortcut(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(FAVORITES_URI, new String[] { "title" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			// Any matching row counts; a null cursor, returned when the provider cannot be found,
			// gives false.
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * @param className 点击快捷方式启动的 Activity
	 * @return 广播已发出返回 true
	 */
	public static boolean addShortcut(Context context, String name, String className, int iconRes) {
		Intent shortcut = shortcutIntent(ACTION_INSTALL, context, name, className);
		// Asks the launcher not to add a second copy of the same shortcut.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
		try {
			context.sendBroadcast(shortcut);
			// Only means the broadcast went out; the launcher may still ignore it.
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void removeShortcut(Context context, String name, String className, int iconRes) {
		context.sendBroadcast(shortcutIntent(ACTION_UNINSTALL, context, name, className));
	}

	private static Intent shortcutIntent(String action, Context context, String name, String className) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setComponent(new ComponentName(context.getPackageName(), className));
		Intent shortcut = new Intent(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		return shortcut;
	}
}
