/*
 * Rewrites request URLs so that they go through one server named by a system property.
 */
package com.syvetro.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器设置：系统属性 evdavan.server 设置时，scheme://host[:port]/path?query 的请求改发到
 * &lt;evdavan.server&gt;/host/path?query；未设置时地址不变。
 */
public final class ServerSetting {

	private static final Pattern URL = Pattern.compile("[a-zA-Z]+://([^/:?#]+)(?::\\d+)?/?(.*)", Pattern.DOTALL);

	private ServerSetting() {
	}

	public static String rewrite(String url) {
		String server = System.getProperty("evdavan.server");
		// URLs that already start with the server are returned unchanged, so a second rewrite does
		// nothing.
		if (server == null || server.length() == 0 || url == null || url.startsWith(server)) {
			return url;
		}
		Matcher m = URL.matcher(url);
		return m.matches() ? server + "/" + m.group(1) + "/" + m.group(2) : url;
	}
}
