/*
 * Pins HttpRequest's query-string encoding. Keys keep insertion order, values are UTF-8
 * percent-encoded with spaces as '+', and a null value yields the bare key with no '='.
 */
package com.syvetro.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Test
	public void paramsAreUtf8EncodedAndNullValueLeavesBareKey() {
		// LinkedHashMap keeps insertion order, and the expected string depends on that order.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("q", "英雄 a&b=c");
		params.put("flag", null);
		params.put("page", "2");
		HttpRequest request = HttpRequest.getRequest(RuntimeEnvironment.getApplication(), "http://x.example/s", (short) 0)
				.setParams(params);
		assertEquals("q=%E8%8B%B1%E9%9B%84+a%26b%3Dc&flag&page=2", request.encodeParams());
	}
}
