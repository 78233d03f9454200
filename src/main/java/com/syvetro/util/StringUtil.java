/*
 * String helpers: a null-or-empty test, and a regex search that returns the first matching
 * substring or null, optionally ignoring case.
 */
package com.syvetro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String findString(String regex, String input) {
		return findString(regex, input, false);
	}

	/**
	 * 查找第一个匹配正则的子串
	 * 
	 * @return 匹配到的子串；input 为 null 或没有匹配时返回 null
	 */
	public static String findString(String regex, String input, boolean ignoreCase) {
		if (input == null) {
			return null;
		}
		// The pattern is compiled again on every call. find scans from the start of input, so only
		// the earliest match is returned.
		Matcher matcher = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(input);
		return matcher.find() ? matcher.group() : null;
	}
}
