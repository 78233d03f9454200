/*
 * Scans a string char by char for emoji-like characters.
 */
package com.evdavan.dota.assistant.util;

/**
 * 论坛和资料不接受表情符号
 */
public class EmojiFilter {

	/**
	 * 含有表情符号（基本多文种平面以外的字符或杂项符号、装饰符号）时返回 true
	 */
	public static boolean containsEmoji(String source) {
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			// Any surrogate char means a character outside the basic plane; empty input returns
			// false.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}
}
