/*
 * Holds the settings of one HTTP call for an executor to read through its getters: URL, method,
 * parameters, timeouts, headers, proxy and a parameter encoder. The constructor chooses a proxy
 * from the network checker. encodeParams turns params into a query string through the replaceable
 * encoder. upgradeToHttps rewrites an http: URL in place, and getUrl passes the stored URL through
 * ServerSetting.rewrite on every call.
 */
package com.evdavan.pay.http;

import com.syvetro.net.ServerSetting;

import android.content.Context;
import android.os.Build;

import com.evdavan.pay.util.NetworkChecker;
import com.evdavan.pay.util.RegexUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装一次http请求的url、方法、参数等信息
 */
public final class HttpRequest2 {
    /**
     * 发送给服务器端的参数，包括应用参数
     * 系统参数以及用户参数，GET方式需要构建URL
     */
    private Map<String, String> params;
    //请求http的url
    private String url;
    //请求的http的方法，
    private short method;

    private String charset = "UTF-8";

    private int connectTimeout = 25000;
    private int readTimeout = 25000;
    private String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
    private String userAgent = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; "
            + ".NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)";

    private HashMap<String, String> headers;

    private String response;
    //POST对应的body
    private String postBody = "";
    /**
     * 是否使用https请求
     */
    private boolean useHttps = true;
    private Proxy proxy;
    /**
     * 默认编码参数对的类
     */
    private static ParamEncoder defaultEncoder = new ParamEncoder() {
        @Override
        public final String encode(Map<String, String> params) {
            if (params == null)
                return null;
            StringBuilder query = new StringBuilder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (RegexUtils.isEmpty(value))
                    continue;
                query.append(key).append("=").append(URLEncoder.encode(value)).append("&");
            }
            // Drops the '&' left after the last pair; when nothing was appended the builder stays
            // empty.
            if (query.length() > 1) {
                query.deleteCharAt(query.length() - 1);
            }
            return query.toString();
        }
    };
    //各个请求的编码方式
    private ParamEncoder encoder = defaultEncoder;


    public final String getResponse() {
        return response;
    }


    public final void setEncoder(ParamEncoder encoder) {
        this.encoder = encoder;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public final HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public final void setPostBody(String postBody) {
        this.postBody = postBody;
    }

    /**
     * A proxy is considered only when the checker reports network type 0. Above JELLY_BEAN it
     * stays null; otherwise an HTTP proxy is built from the checker's address if there is one. For
     * any other type, proxy stays null.
     */
    public HttpRequest2(Context context, String url, short method, Map<String, String> params) {
        this.url = url;
        this.method = method;
        this.params = params;
        NetworkChecker syncNetworkChecker = NetworkChecker.getInstance(context);
        if (syncNetworkChecker.getNetworkType() == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                this.proxy = null;
            } else {
                InetSocketAddress inetSocketAddress = syncNetworkChecker.getProxyAddress();
                if (inetSocketAddress != null)
                    this.proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
            }
        }
    }

    /**
     * Returns the rewritten form without storing it, so the url field keeps the value that was
     * set.
     */
    public final String getUrl() {
        return ServerSetting.rewrite(this.url);
    }

    public final short getMethod() {
        return this.method;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }

    public final int getConnectTimeout() {
        return this.connectTimeout;
    }

    public final int getReadTimeout() {
        return this.readTimeout;
    }

    public final Proxy getProxy() {
        return this.proxy;
    }

    public final String getPostBody() {
        return this.postBody;
    }

    public final String encodeParams() {
        return this.encoder.encode(this.params);
    }

    public interface ParamEncoder {
        /**
         * 把参数编码为请求字符串
         */
        String encode(Map<String, String> params);
    }

    public final boolean isUseHttps() {
        return this.useHttps;
    }

    /**
     * Only a URL starting with http: changes, with its first http: becoming https:. A URL already
     * on https:, or with any other scheme, is left as it is.
     */
    public final void upgradeToHttps() {
        if (!this.url.startsWith("https:")) {
            if (this.url.startsWith("http:")) {
                this.url = this.url.replaceFirst("http:", "https:");   //将http变为https
                this.useHttps = true;
            }
        }
    }

}
