package com.syvetro.util;

import android.util.Log;

/**
 * A null message (e.g. a null exception message) is logged as "null" rather than throwing.
 */
public class LogUtils {

	/**
	 * Only msg is guarded; tag is passed on as is.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
