/*
 * Extends the shared library StringUtil with a seconds-to-text formatter and a uri path getter.
 */
package com.evdavan.dota.assistant.util;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用的字符串工具，isNullOrEmpty、findString 继承自 com.syvetro.util.StringUtil
 */
public class StringUtil extends com.syvetro.util.StringUtil {

	/**
	 * 秒数时间戳转为 "yyyy-MM-dd HH:mm"
	 */
	public static String convertTime(long seconds) {
		// A new formatter per call, in the default locale and time zone, avoids sharing a
		// SimpleDateFormat across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
	}

	/**
	 * file:// 的 uri 转为文件路径
	 */
	public static String uriToFilePath(Uri uri) {
		return uri == null ? null : uri.getPath();
	}
}
