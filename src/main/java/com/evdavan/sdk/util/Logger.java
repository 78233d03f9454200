/*
 * Wraps android.util.Log behind one static switch; the many method names are aliases for the same
 * few calls.
 */
package com.evdavan.sdk.util;

import android.util.Log;

/**
 * SDK 日志：调试与信息日志只在调试模式下输出，警告与错误始终输出
 */
public final class Logger {
	private static final String TAG = "sdk";
	/**
	 * Static and false by default, so log, d, debug, i and info print nothing until setDebug(true)
	 * is called.
	 */
	private static boolean debug = false;

	public static void setDebug(boolean enable) {
		debug = enable;
	}

	public static boolean isDebugMode() {
		return debug;
	}

	public static void log(String msg) {
		// Uses the fixed tag when none is given.
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
