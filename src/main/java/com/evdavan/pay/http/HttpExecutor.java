/*
 * Sends one HttpRequest2 over HttpURLConnection and returns the response body as text. execute
 * reads the request's method, encoded params, proxy, timeouts and headers, then builds either a
 * GET with a query string or a form POST. Any non-200 status or IOException becomes an empty
 * string. As a side effect, the request object gets its post body set.
 */
package com.evdavan.pay.http;

import android.text.TextUtils;

import com.evdavan.pay.util.IoUtils;
import com.evdavan.pay.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 执行HttpRequest2：method 0 为GET（参数拼在URL后），其他为POST表单。
 */
public final class HttpExecutor {
    private static final String TAG = HttpExecutor.class.getSimpleName();

    /**
     * @return 200响应的内容；其他响应码或网络异常时返回""
     */
    public final String execute(HttpRequest2 request) {
        HttpURLConnection conn = null;
        try {
            String query = request.encodeParams();
            boolean isGet = request.getMethod() == 0;
            // The query is appended only for a GET with a non-empty query, so "a=1&b=2" gives
            // url?a=1&b=2. Every other case uses the bare URL.
            URL url = new URL(isGet && !TextUtils.isEmpty(query) ? request.getUrl() + "?" + query : request.getUrl());
            conn = (HttpURLConnection) (request.getProxy() == null ? url.openConnection() : url.openConnection(request.getProxy()));
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setReadTimeout(request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (!isGet) {
                request.setPostBody(query);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // This runs after the request's own headers, so it replaces any Content-Type the
                // request carried.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // The body must be written before getResponseCode, because that call sends the
                // request and later writes cannot reach the server.
                OutputStream os = conn.getOutputStream();
                os.write(request.getPostBody().getBytes("UTF-8"));
                os.close();
            }
            Logger.debug(TAG, conn.getRequestMethod() + " " + url + " -> " + conn.getResponseCode());
            // A 204 or 500 yields "" just like a network error, so callers cannot tell an empty
            // 200 body from a failure.
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            try {
                return IoUtils.readString(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "execute " + request.getUrl() + " " + e.getMessage());
            return "";
        } finally {
            // This runs after the return value is computed, so the connection is released on
            // success, on a non-200 status and on IOException.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
