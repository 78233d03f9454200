/*
 * Forwards text to StringUtil2.md5 and returns its result unchanged.
 */
package com.evdavan.sdk.util;

/**
 * 设备标识等字符串的摘要：32 位小写十六进制 MD5
 */
public final class HashUtils {

	public static String hash(String text) {
		return StringUtil2.md5(text);
	}
}
