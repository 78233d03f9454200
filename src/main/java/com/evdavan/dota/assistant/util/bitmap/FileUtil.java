/*
 * Checks whether external storage is currently mounted with read and write access.
 */
package com.evdavan.dota.assistant.util.bitmap;

import android.os.Environment;

public class FileUtil {

	/**
	 * 存储卡已挂载且可写
	 */
	public static boolean isSdCardOK() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
