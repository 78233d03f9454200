/*
 * Builds HttpURLConnection requests through an OkHttpClient from an HttpRequest and reads the
 * responses as text, JSON, a byte array, a file or a raw stream. prepareConnection opens the
 * connection, sets the headers and, for POST and PUT with parameters, writes the body before
 * returning, so each reader only has to ask for the response code and read the body. An optional
 * per-instance InputStreamWrap replaces the built-in gzip handling. A static RequestInterceptor,
 * shared by every instance, can veto a body write or a response read.
 */
package com.syvetro.net;

import android.os.Build;
import android.text.TextUtils;

import com.syvetro.io.IOUtils;
import com.syvetro.util.StringUtil;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnection {
	/**
	 * Subclasses override either method to supply their own decoding. Once a wrap is set, the gzip
	 * detection in getInputStream and getErrorInputStream is skipped entirely.
	 */
	public static abstract class InputStreamWrap {
		public InputStream inputStreamWrap(HttpURLConnection conn) throws IOException{
			return conn.getInputStream();
		}
		
		public InputStream errorInputStreamWrap(HttpURLConnection conn) throws IOException{
			return conn.getErrorStream();
		}
	}
	
	/**
	 * A true result from onBeforeRead aborts reading: getContent and getJson return null, and
	 * getByteArray returns an empty array. A true result from onBeforeWrite skips writing the
	 * request body.
	 */
	public static interface RequestInterceptor {
		boolean onBeforeRead(HttpURLConnection conn) throws IOException;
		boolean onBeforeWrite(HttpURLConnection conn, String enc) throws IOException;
	}
	

	private static final String TAG = "HttpConnection";

	/**
	 * The proxy set in prepareConnection stays on this client, so later requests that have no
	 * proxy still go through it.
	 */
	OkHttpClient client = new OkHttpClient();

	/**
	 * Matched as substrings of the lowercased Content-Type, so "application/json; charset=utf-8"
	 * is accepted through "json".
	 */
	private static String[] mAllowedTextTypes = new String[] { "text", "json", "xml", "octet-stream" };
	/**
	 * Shared zero-length result for byte downloads that fail, are aborted or come back short.
	 */
	private static final byte[] EMPTY_ARRAY_LIST = new byte[0];
	
	/**
	 * Static, so setRequestInterceptor on one instance changes the behaviour of all instances.
	 */
	private static RequestInterceptor mRequestInterceptor;
	private InputStreamWrap wrap;
	
	public HttpConnection() {

	}

	/**
	 * If the cache cannot be created, the error is only printed and the client keeps working
	 * without a cache.
	 */
	public HttpConnection(File httpCacheDir, long httpCacheSize) {
		try {
			HttpResponseCache responseCache = new HttpResponseCache(httpCacheDir,
					httpCacheSize);
			client.setResponseCache(responseCache);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setInputStreamWrap(InputStreamWrap wrap) {
		this.wrap = wrap;
	}
	
	public void clearInputStreamWrap() {
		this.wrap = null;
	}
	
	private InputStream getInputStream(HttpURLConnection conn) throws IOException {
		InputStream respStream;
		
		if (wrap != null)
		{
			respStream = wrap.inputStreamWrap(conn);
		}else{
			// 判断是否是gzip输入流
			String enc = conn.getContentEncoding();
			if (!TextUtils.isEmpty(enc)
					&& enc.toLowerCase(Locale.US).equals("gzip"))
				respStream = new GZIPInputStream(conn.getInputStream());
			else
				respStream = conn.getInputStream();
		}
		return respStream;
	}
	
	private InputStream getErrorInputStream(HttpURLConnection conn) throws IOException {
		InputStream respStream;
		
		if (wrap != null)
		{
			respStream = wrap.errorInputStreamWrap(conn);
		}else{
			// 判断是否是gzip输入流
			String enc = conn.getContentEncoding();
			// The error stream can be null when the response has no error body, so it is only
			// wrapped in gzip when it is present.
			respStream = conn.getErrorStream();
			if (respStream != null && !TextUtils.isEmpty(enc)
					&& enc.toLowerCase(Locale.US).equals("gzip"))
				respStream = new GZIPInputStream(respStream);
		}
		return respStream;
	}

	/***
	 * 返回http请求的文本内容。
	 * 
	 * @param conn
	 * @return 由http请求返回的文本内容
	 */
	public String getContent(HttpURLConnection conn) throws IOException {

		// Returns null when the interceptor aborts, "401" for Unauthorized, and "" for any other
		// non-200 code or for a missing or disallowed content type. The finally block closes the
		// stream even on the early null return.
		String rst = null;
		String contentType;
		InputStream respStream = null;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String rawContentType = conn.getContentType();
			contentType = rawContentType == null ? null : rawContentType.toLowerCase(Locale.US);
			if (contentType != null
					&& isContentTypeAllowed(contentType, mAllowedTextTypes)) {
				String charset;
				
				respStream = getInputStream(conn);
				try {
					if (mRequestInterceptor != null && mRequestInterceptor.onBeforeRead(conn))
					{
						return null;
					}
					
					// Takes the charset from the header, so "text/html; charset=gbk" yields "gbk".
					charset = StringUtil.findString("(?<=charset=)[\\w-]+",
							contentType);
					// 如果http服务器指定了编码，则使用指定的编码，否则使用utf-8编码
					if (!TextUtils.isEmpty(charset))
						rst = IOUtils.toString(respStream, charset);
					else {
						// Without a header charset, the raw bytes are decoded once as UTF-8 only
						// to search for an in-document declaration, then decoded again with that
						// charset. For example, a meta tag with charset=iso-8859-1 is matched
						// first by the meta pattern, and then "iso-8859-1" is extracted from the
						// match.
						ByteArrayOutputStream rawOut = new ByteArrayOutputStream();
						IOUtils.copy(respStream, rawOut);
						byte[] rawBytes = rawOut.toByteArray();
						rst = new String(rawBytes, "UTF-8");
						if (contentType.contains("html")) {
							charset = StringUtil.findString(
									"<meta[^>]*?charset=[a-zA-Z0-9-]+", rst);
							if (!TextUtils.isEmpty(charset)) {
								charset = StringUtil.findString(
										"(?<=charset=)[\\w-]+", charset);
								if (!TextUtils.isEmpty(charset))
									rst = new String(rawBytes,
											charset);
								
							}

						} else if (contentType.contains("xml")) {
							// XML documents declare their charset through encoding="..." in the
							// prolog instead of a meta tag.
							charset = StringUtil.findString(
									"(?<=encoding=\")[\\w-]+", rst);
							if (!TextUtils.isEmpty(charset))
								rst = new String(rawBytes, charset);
							
						}
					}
				} finally {
					if (respStream != null)
						respStream.close();
				}
			} else {
				rst = "";
			}

		} else if (conn.getResponseCode() == 401) {// Unauthorized
			// A 401 is reported as the text "401", so a 200 body that reads "401" cannot be told
			// apart from it.
			rst = Integer.toString(401);

		} else {
			rst = "";
		}

		return rst;
	}

	private boolean isContentTypeAllowed(String contentType,
			String[] allowedTextTypes) {
		if (TextUtils.isEmpty(contentType))
			return false;

		boolean rst = false;
		for (String allowedType : allowedTextTypes) {
			if (contentType.contains(allowedType)) {
				rst = true;
				break;
			}
		}
		return rst;
	}

	/***
	 * 返回http请求的文本内容。
	 * 
	 * @param httpReq
	 * @return 由http请求返回的文本内容
	 */
	public String getContent(HttpRequest httpReq) {
		// Any IOException yields "" after the error body is drained. The connection is
		// disconnected on every path, but a null from an aborted read is passed through unchanged.
		HttpURLConnection conn = null;
		try {
			conn = prepareConnection(httpReq);
			return getContent(conn);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Try to read the error message helpful for debugging
			if (conn != null) {
				readErrorStream(conn);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "";
	}

	/**
	 * Returns null on failure. MalformedURLException is caught before its superclass IOException,
	 * and this path does not disconnect the connection.
	 */
	public JSONObject getJson(HttpRequest httpReq) {
		HttpURLConnection conn = null;
		JSONObject obj = null;
		try {
			conn = prepareConnection(httpReq);
			obj = getJson(conn);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			obj = null;
		} catch (IOException e) {
			// Try to read the error message helpful for debugging
			if (conn != null) {
				readErrorStream(conn);
			}
		}
		return obj;

	}

	/**
	 * Returns null for a non-200 code, an interceptor abort or invalid JSON. The charset comes
	 * from Content-Type when present, and UTF-8 is used otherwise.
	 */
	public JSONObject getJson(HttpURLConnection conn) throws IOException {
		JSONObject obj = null;
		InputStream respStream;
		ByteArrayOutputStream outputStream;
		byte[] rawContent;
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			String contentType = conn.getContentType();
			respStream = getInputStream(conn);
			outputStream = new ByteArrayOutputStream();
			if (mRequestInterceptor != null && mRequestInterceptor.onBeforeRead(conn))
			{
				respStream.close();
				outputStream.close();
				return null;
			}
			IOUtils.copy(respStream, outputStream);
			rawContent = outputStream.toByteArray();
			respStream.close();
			outputStream.close();

			try {
				String szCharset = StringUtil.findString(
						"(?<=charset=)[\\w-]+", contentType);
				if (!TextUtils.isEmpty(szCharset))
					obj = new JSONObject(new String(rawContent, szCharset));
				else{
					String szResponse = new String(rawContent, "UTF-8");//转换成字符串
					// Older platforms do not skip the UTF-8 BOM when parsing
					if(Build.VERSION.SDK_INT < 14 && szResponse != null && szResponse.startsWith("\ufeff")){
						szResponse = szResponse.substring(1);
					}

					obj = new JSONObject(szResponse);
				}
			}catch (JSONException e) {
				e.printStackTrace();
				obj = null;
			}
		}
		return obj;
	}

	/**
	 * Reads conn.getInputStream directly, so neither the wrap nor gzip decoding applies. With
	 * Content-Length 1000 and 1000 bytes copied, the bytes are returned; with 900 bytes copied,
	 * EMPTY_ARRAY_LIST is returned. A length of -1 (unknown) accepts any count.
	 */
	public byte[] getByteArray(HttpRequest httpReq) {
		HttpURLConnection conn = null;
		InputStream respStream;
		ByteArrayOutputStream outputStream = null;
		int len = 0;
		long contentLen = 0;
		try {
			conn = prepareConnection(httpReq);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				respStream = conn.getInputStream();
				outputStream = new ByteArrayOutputStream();
				contentLen = conn.getContentLength();
				
				if (mRequestInterceptor == null || !mRequestInterceptor.onBeforeRead(conn))
				{
					len = IOUtils.copy(respStream, outputStream);
					if (len == contentLen || contentLen == -1) {
						return outputStream.toByteArray();
					}
					return EMPTY_ARRAY_LIST;
				}else{
					respStream.close();
				}
				
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (conn != null) {
				readErrorStream(conn);
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
				}
			}

		}
		return EMPTY_ARRAY_LIST;
	}

	/**
	 * Returns null when there is no error stream and "" when reading it fails. Callers in this
	 * class ignore the result and use the call only to consume the body.
	 */
	protected String readErrorStream(HttpURLConnection conn) {
		String errMsg = null;
		InputStream errStream = null;

		try {
			errStream = getErrorInputStream(conn);
			if (errStream != null)
				errMsg = IOUtils.toString(errStream);

		} catch (IOException ignore) {
			errMsg = "";
		} finally {
			if (errStream != null) {
				try {
					errStream.close();
				} catch (IOException ignore) {
				}
			}
		}
		return errMsg;
	}

	/**
	 * Method codes 0 to 3 map to GET, POST, PUT and DELETE. Any other code throws
	 * IllegalArgumentException, which the callers' IOException handlers do not catch. GET
	 * parameters go into the query string, and POST and PUT parameters go into the body. PUT sets
	 * no Content-Type here.
	 */
	public HttpURLConnection prepareConnection(HttpRequest httpReq)
			throws IOException {
		HttpURLConnection conn = null;
		Proxy proxy = httpReq.getProxy();

		if (proxy != null)
			client.setProxy(proxy);

		try {
			switch (httpReq.getMethod()) {
			case 0: // GET
				URL url;
				if (httpReq.getParams() != null) {
					url = new URL(httpReq.getUrl() + "?" + httpReq.encodeParams());
				} else {
					url = new URL(httpReq.getUrl());
				}
				conn = client.open(url);
				conn.setRequestMethod("GET");
				break;
			case 1: // POST
				conn = client
						.open(new URL(httpReq.getUrl()));
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				break;
			case 2: // PUT
				conn = client
						.open(new URL(httpReq.getUrl()));
				conn.setRequestMethod("PUT");
				conn.setDoOutput(true);
				break;
			case 3: // DELETE
				conn = client
						.open(new URL(httpReq.getUrl()));
				conn.setRequestMethod("DELETE");
				break;
			default:
				throw new IllegalArgumentException("Unknown HTTP method");
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
			return null;
		}

		// Set before the custom headers, which use addRequestProperty and therefore add values
		// rather than replacing this one.
		conn.setRequestProperty(
				"User-Agent",
				"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)");
		conn.setConnectTimeout(httpReq.getConnectTimeOut());
		conn.setReadTimeout(httpReq.getReadTimeOut());

		// Set our special header
		Map<String, String> headerParams = httpReq.getHeaderParams();
		if (headerParams != null) {
			for (String key : headerParams.keySet()) {
				String value = headerParams.get(key);
				conn.addRequestProperty(key, value);
			}
		}

		// Set Referer
		if (!TextUtils.isEmpty(httpReq.getReferer()))
			conn.setRequestProperty("referer", httpReq.getReferer());

		// Write the request
		if (conn.getDoOutput() && httpReq.getParams() != null&&!httpReq.getParams().isEmpty()) {
			writeOutputStream(conn, httpReq.encodeParams());
		}

		return conn;
	}

	/**
	 * Sends enc as UTF-8 bytes. IOExceptions are printed rather than rethrown, so a failed write
	 * only shows up later when the response is read.
	 */
	protected void writeOutputStream(HttpURLConnection conn, String enc) {
		OutputStream out = null;
		try {
			boolean beReject = false;
			if (mRequestInterceptor != null)
			{
				beReject = mRequestInterceptor.onBeforeWrite(conn, enc);
			}
			
			if (!beReject)
			{
				out = conn.getOutputStream();
				out.write(enc.getBytes("UTF-8"));
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Joins pairs with "&" in the map's iteration order. A null value emits the bare key, and keys
	 * are not encoded, so {a:"x y", b:null} gives "a=x+y&b". The one-argument URLEncoder.encode
	 * uses the platform default charset.
	 */
	private String urlEncode(Map<String, String> params) {
		if (params != null) {
			StringBuilder sb = new StringBuilder();

			for (String key : params.keySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(key);
				String value = params.get(key);
				if (value != null) {
					sb.append("=");
					sb.append(URLEncoder.encode(value));
				}
			}
			return sb.toString();
		} else
			return null;

	}

	/**
	 * On an IOException the error body is read to its end and discarded, and the result is false.
	 */
	public boolean downloadFile(HttpRequest httpReq, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = prepareConnection(httpReq);
			return saveToFile(conn, file);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Drain the error stream so the connection can be released
			if (conn != null) {
				try {
					byte[] buf = new byte[8192];
					is = getErrorInputStream(conn);
					// getErrorInputStream may return null when there is no error body.
					if (is != null) {
						while (is.read(buf) > 0) {
							;
						}
						is.close();
					}
				} catch (IOException ignore) {
				}
			}
		}
		return false;
	}

	/**
	 * Returns the raw, undecoded response stream, or null on failure. The caller must close it,
	 * and the connection is left open.
	 */
	public InputStream getStream(HttpRequest httpReq) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = prepareConnection(httpReq);
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Try to read the error message helpful for debugging
			if (conn != null) {
				readErrorStream(conn);
			}
		}
		return is;
	}

	/**
	 * Creates missing parent directories before writing. Success depends on the number of bytes
	 * copied matching the declared length.
	 */
	public boolean saveToFile(HttpURLConnection conn, File file)
			throws IOException {

		boolean rst = false;
		if (file == null || conn == null) {
			return rst;
		}

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			int len = 0;
			long contentLen = conn.getContentLength();
			BufferedOutputStream os = null;
			InputStream is = getInputStream(conn);
			try {
				os = new BufferedOutputStream(new FileOutputStream(file));
				len = IOUtils.copy(is, os);
				os.flush();

			} finally {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			}
			// && binds tighter than ||, so an unknown length (-1) needs at least one byte, while a
			// known length must match exactly. With -1 and 0 bytes the result is false.
			if (contentLen == -1 && len > 0 || len == contentLen) {
				rst = true;
			}
		}

		return rst;
	}
	
	/**
	 * Writes the static field, so the interceptor replaces the one used by every HttpConnection.
	 */
	public void setRequestInterceptor(RequestInterceptor interceptor) {
		mRequestInterceptor = interceptor;
	}
	
}
