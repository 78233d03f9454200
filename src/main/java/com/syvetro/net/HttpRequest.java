package com.syvetro.net;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One request for {@link HttpConnection}. The method is 0 GET, 1 POST, 2 PUT or 3 DELETE.
 */
public class HttpRequest {
	/**
	 * Milliseconds, used for both connect and read.
	 */
	private static final int TIMEOUT = 5000;

	private final String mUrl;
	private final short mMethod;
	private final Proxy mProxy;
	private Map<String, String> mParams;
	private Map<String, String> mHeaderParams;
	private String mReferer;

	private HttpRequest(String url, short method, Proxy proxy) {
		mUrl = url;
		mMethod = method;
		mProxy = proxy;
	}

	/**
	 * On a mobile network the system's APN proxy, if any, is used for the request.
	 */
	public static HttpRequest getRequest(Context context, String url, short method) {
		NetworkUtil networkUtil = NetworkUtil.getInstance(context);
		// The APN proxy is used only when the active network is mobile; Wi-Fi or no network
		// connects directly.
		InetSocketAddress apn = networkUtil.getNetworkType() == ConnectivityManager.TYPE_MOBILE
				? networkUtil.getAPNProxy() : null;
		return new HttpRequest(url, method, apn == null ? null : new Proxy(Proxy.Type.HTTP, apn));
	}

	/**
	 * GET sends these in the query string, POST and PUT in the body.
	 */
	public HttpRequest setParams(Map<String, String> params) {
		mParams = params;
		return this;
	}

	public HttpRequest setHeaderParams(Map<String, String> headerParams) {
		mHeaderParams = headerParams;
		return this;
	}

	public HttpRequest setReferer(String referer) {
		mReferer = referer;
		return this;
	}

	/**
	 * key=value pairs joined by '&', values URL-encoded as UTF-8; a null value leaves the bare key.
	 */
	public String encodeParams() {
		StringBuilder sb = new StringBuilder();
		try {
			// Needs setParams first: mParams is null until then.
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys are not encoded, only values: {"q":"a b","x":null} gives "q=a+b&x", in the
				// map's iteration order.
				sb.append(param.getKey());
				if (param.getValue() != null) {
					sb.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected.
			throw new AssertionError(e);
		}
		return sb.toString();
	}

	public String getUrl() {
		// Rewritten on every call; mUrl itself never changes.
		return ServerSetting.rewrite(mUrl);
	}

	public short getMethod() {
		return mMethod;
	}

	public Map<String, String> getParams() {
		return mParams;
	}

	public Map<String, String> getHeaderParams() {
		return mHeaderParams;
	}

	public String getReferer() {
		return mReferer;
	}

	public Proxy getProxy() {
		return mProxy;
	}

	public int getConnectTimeOut() {
		return TIMEOUT;
	}

	public int getReadTimeOut() {
		return TIMEOUT;
	}
}
