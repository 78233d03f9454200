/*
 * Holds everything HttpClient2 needs to send one request: URL, method code, parameters, headers,
 * timeouts, proxy and the HTTPS flag. The constructor decides once whether a proxy is used.
 * Parameters are serialized lazily through a replaceable ParamEncoder, and HttpClient2 writes the
 * response content type back into the request for later decoding.
 */
package com.evdavan.sdk.api2;

import com.syvetro.net.ServerSetting;

import android.content.Context;
import android.os.Build;

import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequest2 {

    /**
     * Turns the parameter map into the string used as a GET query or a form body.
     */
    public static interface ParamEncoder {
        String encode(Map<String, String> map);
    }

    /**
     * Joins entries as key=value with "&", URL-encoding only the values; {a="1 2", b=""} gives
     * "a=1+2", because entries whose value StringUtil2.isEmpty rejects are dropped.
     */
    private static ParamEncoder defaultEncoder = new ParamEncoder() {

        @Override
        public final String encode(Map<String, String> map) {
            if (map == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!StringUtil2.isEmpty(value)) {
                    // The one-argument URLEncoder.encode uses the platform default charset, and
                    // spaces become "+".
                    sb.append(key).append("=").append(URLEncoder.encode(value)).append("&");
                }
            }
            // Removes the trailing "&"; when every value was skipped the result is "", and a null
            // map yields null.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }
    };

    private String url;
    /**
     * The codes 0 to 3 are matched by the switch in HttpClient2.openConnection2.
     */
    private short method;
    private Map<String, String> params;
    private String encoding = "UTF-8";
    // http param
    private String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    private String responseContentType = "";
    private String userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";
    private HashMap<String, String> headers;
    /**
     * Both timeouts are in milliseconds; the shorten methods lower each one to 5000.
     */
    private int connectTimeout = 25 * 1000;
    private int readTimeout = 25 * 1000;
    /**
     * Non-null only when the constructor found a proxy address; HttpClient2 also uses it only on
     * API level 16 and below.
     */
    private Proxy proxy;

    private ParamEncoder paramEncoder = defaultEncoder;

    private String referer;
    /**
     * Set only by upgradeToHttps; it controls whether HttpClient2 installs a default TLS socket
     * factory.
     */
    private boolean https;

    /**
     * The params map is stored as given, so later changes to it by the caller show up in the
     * encoded output.
     */
    public HttpRequest2(Context context, String url, short httpMethod, Map<String, String> params) {
        super();
        this.url = url;
        this.method = httpMethod;
        this.params = params;

        NetworkUtil2 n = NetworkUtil2.getInstance(context);
        // A proxy is built only when the network type is 0, the API level is 16 or lower and
        // NetworkUtil2 returns an address; every other case leaves proxy null.
        if (n.getNetworkType() == 0) {
            if (Build.VERSION.SDK_INT <= 16) {
                InetSocketAddress addr = n.getProxyAddress();
                if (addr != null) {
                    // API 16 及以下通过代理访问网络
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }
            } else {
                proxy = null;
            }
        } else {
            proxy = null;
        }
    }

    public final String getReferer() {
        return referer;
    }

    public final void setParamEncoder(ParamEncoder paramEncoder) {
        this.paramEncoder = paramEncoder;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public final HashMap<String, String> getHeaders() {
        return headers;
    }

    public final void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    /**
     * The stored URL stays as given; the rewrite is applied on every read, including the redirect
     * target that HttpClient2 stores with setUrl.
     */
    public final String getUrl() {
        return ServerSetting.rewrite(url);
    }

    public final short getMethod() {
        return method;
    }

    public final Map<String, String> getParams() {
        return params;
    }

    public final int getConnectTimeout() {
        return connectTimeout;
    }

    public final void shortenConnectTimeout() {
        connectTimeout = 5000;
    }

    public final int getReadTimeout() {
        return readTimeout;
    }

    public final void shortenReadTimeout() {
        readTimeout = 5000;
    }

    public final Proxy getProxy() {
        return proxy;
    }

    public final String getResponseContentType() {
        return responseContentType;
    }

    /**
     * Encodes on each call with the current encoder, so a setParamEncoder call takes effect for
     * later requests.
     */
    public final String getEncodedParams() {
        return paramEncoder.encode(params);
    }

    public final boolean isHttps() {
        return https;
    }

    /**
     * isHttps becomes true only when an "http:" prefix is replaced; a URL that already starts with
     * "https:" leaves the flag false.
     */
    public final void upgradeToHttps() {
        if (!url.startsWith("https:")) {
            if (url.startsWith("http:")) {
                url = url.replaceFirst("http:", "https:");
                https = true;
            }
        }
    }
}
