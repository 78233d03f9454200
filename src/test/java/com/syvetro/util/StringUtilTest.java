/*
 * Covers StringUtil.findString, which returns the first regex match or null when nothing matches,
 * including for null input. A three-argument form takes a boolean that selects case-insensitive
 * matching.
 */
package com.syvetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void findStringReturnsFirstMatchOrNull() {
		// the response charset read by HttpConnection / AndroidHttpClient
		assertEquals("GBK", StringUtil.findString("(?<=charset=)[\\w-]+", "text/html; charset=GBK"));
		assertNull(StringUtil.findString("(?<=charset=)[\\w-]+", "application/json"));
		assertNull(StringUtil.findString("(?<=charset=)[\\w-]+", null));
		// PhotoSelect tells file: uris from content: uris, in any case
		String regex = "file:.*\\.[jpg|png|jpeg|gif]";
		assertNotNull(StringUtil.findString(regex, "FILE:///sdcard/a.JPG", true));
		assertNull(StringUtil.findString(regex, "FILE:///sdcard/a.JPG", false));
		assertNull(StringUtil.findString(regex, "content://media/external/images/1", true));
	}
}
