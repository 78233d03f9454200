/*
 * Wraps a DefaultHttpClient behind the HttpClient interface, adding a default user agent, 5-second
 * timeouts, an APN proxy on older mobile networks, and an interceptor that rejects requests made
 * on the main looper thread. The factories build the wrapped client from caller-supplied parts,
 * from defaults, or with a pooled thread-safe connection manager, and the constructor then runs
 * init once. The synchronous execute overloads and most accessors pass straight through to the
 * wrapped client. The beginExecute overloads push the same calls onto a PriorityAsyncTask pool and
 * hand the results to an AsyncCallback. Static response handlers turn a 200 response into a
 * decoded string, a JSON object, a byte array or a file, and getContent, getJson and getArray wrap
 * them so that failures become empty or null results.
 */
package com.syvetro.net;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syvetro.io.IOUtils;
import com.syvetro.os.AsyncCallback;
import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.AuthenticationHandler;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpecRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidHttpClient implements HttpClient {

    private final static String TAG = AndroidHttpClient.class.getSimpleName();

    /**
     * Browser-like user agent that init writes into the params only when no user agent is already
     * set.
     */
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.10 (KHTML, like Gecko) Chrome/23.0.1262.0 Safari/537.10";

    /**
     * Charset used to decode text and JSON bodies whose Content-Type has no charset parameter. For
     * HTML and XML it is also the first-pass decoding in which a charset declared inside the body
     * is searched for.
     */
    private static final String DEFAULT_PAGE_CHARSET = "gbk";

    /**
     * Shared zero-length array that ARRAY_HANDLER and getArray return to mean no data, so callers
     * get an empty array rather than null.
     */
    private static final byte[] EMPTY_ARRAY_LIST = new byte[0];
    
    /**
     * Substrings, not full MIME types, matched by isContentTypeAllowed. Any Content-Type
     * containing one of them is decoded as text, for example application/json or
     * application/octet-stream.
     */
    private static String[] mAllowedTextTypes = { "text", "json", "xml", "octet-stream" };
    
    /**
     * The wrapped client; every request and nearly every accessor goes through it.
     */
    private final DefaultHttpClient mHttpClient;

    /**
     * Held as the application context and used only by prepareProxy to query the network state.
     */
    private final Context mContext;

    private AndroidHttpClient(Context context, ClientConnectionManager conman, HttpParams params) {

        // Taking the application context means the client keeps no reference to the component that
        // created it.
        this.mContext = context.getApplicationContext();
        this.mHttpClient = new DefaultHttpClient(conman, params);

        // init must run after the wrapped client exists, because it reads and writes that client's
        // params and adds an interceptor to it.
        init();
    }

    /**
     * Passes null for both the connection manager and the params, so the wrapped client creates
     * its own; init then fills its defaults into whatever params object that yields.
     */
    public static AndroidHttpClient getInstance(Context context) {
        return new AndroidHttpClient(context, null, null);
    }

    public static AndroidHttpClient getThreadSafeInstance(Context context) {
        return getThreadSafeInstance(context, null);
    }

    /**
     * Mutates the given params object rather than copying it, and hands that same object to both
     * the connection manager and the wrapped client.
     */
    public static AndroidHttpClient getThreadSafeInstance(Context context, HttpParams params) {
        if (params == null) {
            params = new BasicHttpParams();
        }

        // Caps the pool at 100 connections in total; no per-route limit is set here.
        ConnManagerParams.setMaxTotalConnections(params, 100);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        // Create and initialize scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // "http" on port 80 and "https" on port 443 are registered here.
        schemeRegistry
                .register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry
                .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        // The client receives the same params object, so init's defaults (user agent, timeouts,
        // proxy) are added to it as well.
        return new AndroidHttpClient(context, cm, params);
    }

    public static AndroidHttpClient getInstance(Context context,
            ClientConnectionManager conman, HttpParams params) {
        return new AndroidHttpClient(context, conman, params);
    }

    private void init() {

        // Each default is set only when its key is absent, so values the caller placed in the
        // params passed to a factory take precedence.
        HttpParams params = this.mHttpClient.getParams();

        if (params.getParameter(CoreProtocolPNames.USER_AGENT) == null) {
            params.setParameter(CoreProtocolPNames.USER_AGENT, DEFAULT_USER_AGENT);
        }

        if (params.getParameter(CoreConnectionPNames.SO_TIMEOUT) == null) {
            // Socket read timeout in milliseconds: with 5000, a read that sees no data for 5
            // seconds fails with an IOException.
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
        }

        if (params.getParameter(CoreConnectionPNames.CONNECTION_TIMEOUT) == null) {
            // Connect timeout in milliseconds, also 5 seconds.
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        }

        prepareProxy();

        // Index 0 places the main-thread check ahead of every interceptor already installed, so a
        // request from the main looper thread fails before any other request processing.
        this.mHttpClient.addRequestInterceptor(sThreadCheckInterceptor, 0);
    }

    /**
     * Can be called again at any time after construction. It only ever sets DEFAULT_PROXY and
     * never removes a proxy set earlier.
     */
    public void prepareProxy() {
        // 只适用于Android4.1及以下系统
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            HttpParams params = mHttpClient.getParams();
            NetworkUtil networkUtil = NetworkUtil.getInstance(mContext);
            // Only a mobile connection with an APN proxy configured gets a proxy. The proxy host
            // is the resolved IP address string, not a hostname.
            if (networkUtil.getNetworkType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                InetSocketAddress inetSocketAddress = networkUtil.getAPNProxy();
                if (inetSocketAddress != null) {
                    HttpHost proxy = new HttpHost(inetSocketAddress.getAddress().getHostAddress(),
                            inetSocketAddress.getPort());
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
        }
    }

    public final void beginExecute(final HttpHost target, final HttpRequest request,
            final AsyncCallback<HttpResponse> callback) throws IOException {
        // Same as the four-argument form, with no HttpContext.
        this.beginExecute(target, request, (HttpContext) null, callback);
    }

    public final void beginExecute(final HttpHost target, final HttpRequest request,
            final HttpContext context, final AsyncCallback<HttpResponse> callback) throws IOException {

        // The request runs on PriorityAsyncTask.THREAD_POOL_EXECUTOR rather than on the caller's
        // thread, and this method returns as soon as the task is queued.
        PriorityAsyncTask<Void, Void, HttpResponse> task = new PriorityAsyncTask<Void, Void, HttpResponse>() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                HttpResponse response = null;
                try {
                    // An IOException is swallowed, so the callback then receives null. Other
                    // exceptions are not caught here.
                    response = AndroidHttpClient.this.execute(target, request, context);
                } catch (IOException e) {
                }
                return response;
            }

            @Override
            protected void onPostExecute(HttpResponse result) {
                if (callback != null) {
                    // The callback receives the response with its entity unread; reading or
                    // consuming it is left to the callback.
                    callback.run(result);
                }
            }

        };
        // Each call creates a new task, so concurrent calls are independent and may finish in any
        // order.
        task.executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    public <T> void beginExecute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final AsyncCallback<T> callback)
            throws IOException {
        this.beginExecute(target, request, responseHandler, null, callback);
    }

    public <T> void beginExecute(final HttpHost target, final HttpRequest request,
            final ResponseHandler<? extends T> responseHandler, final HttpContext context,
            final AsyncCallback<T> callback) throws IOException {

        // Same pattern as above, but the handler runs inside execute on the pool thread. The
        // callback gets the handler's result, or null if the request or the handler threw an
        // IOException.
        PriorityAsyncTask<Void, Void, T> task = new PriorityAsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                T result = null;
                try {
                    result = AndroidHttpClient.this.execute(target, request, responseHandler, context);
                } catch (IOException e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.run(result);
                }
            }

        };
        task.executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    public final void beginExecute(final HttpUriRequest request) throws IOException {
        this.beginExecute(request, null);
    }

    /**
     * There is no callback here. The response is dropped once received, after its entity is
     * consumed so the connection is released.
     */
    public final void beginExecute(final HttpUriRequest request, final HttpContext context)
            throws IOException {

        PriorityAsyncTask<Void, Void, HttpResponse> task = new PriorityAsyncTask<Void, Void, HttpResponse>() {

            @Override
            protected HttpResponse doInBackground(Void... params) {
                HttpResponse response = null;
                try {
                    response = AndroidHttpClient.this.execute(request, context);
                    // Consuming inside the try means that a failure while draining the body is
                    // swallowed just like a failure of the request itself.
                    if (response != null && response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                } catch (IOException e) {
                }
                return response;
            }

        };
        task.executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    public final <T> void beginExecute(final HttpUriRequest request,
            final ResponseHandler<? extends T> responseHandler, final AsyncCallback<T> callback)
            throws IOException {
        this.beginExecute(request, responseHandler, null, callback);
    }

    public <T> void beginExecute(final HttpUriRequest request,
            final ResponseHandler<? extends T> responseHandler, final HttpContext context,
            final AsyncCallback<T> callback) throws IOException {

        // Same as the HttpHost form: the handler runs on the pool thread, and an IOException turns
        // into a null result for the callback.
        PriorityAsyncTask<Void, Void, T> task = new PriorityAsyncTask<Void, Void, T>() {

            @Override
            protected T doInBackground(Void... params) {
                T result = null;
                try {
                    result = AndroidHttpClient.this.execute(request, responseHandler, context);
                } catch (IOException e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.run(result);
                }
            }

        };
        task.executeOnExecutor(PriorityAsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    /**
     * 下载文件
     */
    public boolean downloadFile(HttpUriRequest request, File savePath) {

        // A new handler is made for each call because it holds the target file.
        DownloadResponseHandler downloadResponseHandler = new DownloadResponseHandler(savePath);
        try {
            // The handler's result is true only when the number of bytes written equals
            // Content-Length. Only IOException is caught, so the RuntimeException from the
            // main-thread check reaches the caller.
            return mHttpClient.execute(request, downloadResponseHandler);
        } catch (IOException e) {
            Log.d(TAG, "" + e.getMessage());
        }
        return false;
    }

    /**
     * This method and the accessors below forward to the wrapped client. setParams replaces the
     * params object that init filled, so the defaults and the proxy are not carried over to the
     * new object.
     */
    public HttpParams getParams() {
        return this.mHttpClient.getParams();
    }

    public void setParams(HttpParams params) {
        this.mHttpClient.setParams(params);
    }

    public ClientConnectionManager getConnectionManager() {
        return this.mHttpClient.getConnectionManager();
    }

    public final HttpRequestExecutor getRequestExecutor() {
        return this.mHttpClient.getRequestExecutor();
    }

    public final AuthSchemeRegistry getAuthSchemes() {
        return this.mHttpClient.getAuthSchemes();
    }

    public void setAuthSchemes(AuthSchemeRegistry registry) {
        this.mHttpClient.setAuthSchemes(registry);
    }

    public final CookieSpecRegistry getCookieSpecs() {
        return this.mHttpClient.getCookieSpecs();
    }

    public void setCookieSpecs(CookieSpecRegistry registry) {
        this.mHttpClient.setCookieSpecs(registry);
    }

    public final ConnectionReuseStrategy getConnectionReuseStrategy() {
        return this.mHttpClient.getConnectionReuseStrategy();
    }

    public void setReuseStrategy(ConnectionReuseStrategy strategy) {
        this.mHttpClient.setReuseStrategy(strategy);
    }

    public final ConnectionKeepAliveStrategy getConnectionKeepAliveStrategy() {
        return this.mHttpClient.getConnectionKeepAliveStrategy();
    }

    public void setKeepAliveStrategy(ConnectionKeepAliveStrategy strategy) {
        this.mHttpClient.setKeepAliveStrategy(strategy);
    }

    public final HttpRequestRetryHandler getHttpRequestRetryHandler() {
        return this.mHttpClient.getHttpRequestRetryHandler();
    }

    public void setHttpRequestRetryHandler(HttpRequestRetryHandler handler) {
        this.mHttpClient.setHttpRequestRetryHandler(handler);
    }

    public final RedirectHandler getRedirectHandler() {
        return this.mHttpClient.getRedirectHandler();
    }

    public void setRedirectHandler(RedirectHandler handler) {
        this.mHttpClient.setRedirectHandler(handler);
    }

    public final AuthenticationHandler getTargetAuthenticationHandler() {
        return this.mHttpClient.getTargetAuthenticationHandler();
    }

    public void setTargetAuthenticationHandler(AuthenticationHandler handler) {
        this.mHttpClient.setTargetAuthenticationHandler(handler);
    }

    public final AuthenticationHandler getProxyAuthenticationHandler() {
        return getTargetAuthenticationHandler();
    }

    public void setProxyAuthenticationHandler(AuthenticationHandler handler) {
        this.mHttpClient.setProxyAuthenticationHandler(handler);
    }

    public final CookieStore getCookieStore() {
        return this.mHttpClient.getCookieStore();
    }

    public void setCookieStore(CookieStore cookieStore) {
        this.mHttpClient.setCookieStore(cookieStore);
    }

    public final CredentialsProvider getCredentialsProvider() {
        return this.mHttpClient.getCredentialsProvider();
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.mHttpClient.setCredentialsProvider(credentialsProvider);
    }

    public final HttpRoutePlanner getRoutePlanner() {
        return this.mHttpClient.getRoutePlanner();
    }

    public void setRoutePlanner(HttpRoutePlanner routePlanner) {
        this.mHttpClient.setRoutePlanner(routePlanner);
    }

    public final UserTokenHandler getUserTokenHandler() {
        return this.mHttpClient.getUserTokenHandler();
    }

    public void setUserTokenHandler(UserTokenHandler handler) {
        this.mHttpClient.setUserTokenHandler(handler);
    }

    /**
     * The execute overloads run on the calling thread, where the interceptor installed by init
     * throws if that thread is the main looper thread.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        return mHttpClient.execute(request, (HttpContext) null);
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException,
            ClientProtocolException {
        return mHttpClient.execute(request, context);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException,
            ClientProtocolException {
        return this.mHttpClient.execute(target, request, (HttpContext) null);
    }

    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return this.mHttpClient.execute(target, request, context);
    }

    /**
     * With a ResponseHandler, the wrapped client passes the response to the handler and returns
     * whatever the handler produces.
     */
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        return mHttpClient.execute(request, responseHandler, null);
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
            HttpContext context) throws IOException, ClientProtocolException {
        return this.mHttpClient.execute(request, responseHandler, context);
    }

    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler) throws IOException,
            ClientProtocolException {
        return this.mHttpClient.execute(target, request, responseHandler, null);
    }

    public <T> T execute(HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException,
            ClientProtocolException {
        return this.mHttpClient.execute(target, request, responseHandler, context);
    }

    /**
     * Interceptors added without an index go after those already installed, including the
     * main-thread check.
     */
    public void addResponseInterceptor(HttpResponseInterceptor itcp) {
        this.mHttpClient.addResponseInterceptor(itcp);
    }

    public void addResponseInterceptor(HttpResponseInterceptor itcp, int index) {
        this.mHttpClient.addResponseInterceptor(itcp, index);
    }

    public void addRequestInterceptor(HttpRequestInterceptor itcp) {
        this.mHttpClient.addRequestInterceptor(itcp);
    }

    public void addRequestInterceptor(HttpRequestInterceptor itcp, int index) {
        this.mHttpClient.addRequestInterceptor(itcp, index);
    }

    public HttpResponseInterceptor getResponseInterceptor(int index) {
        return this.mHttpClient.getResponseInterceptor(index);
    }

    public int getResponseInterceptorCount() {
        return this.mHttpClient.getResponseInterceptorCount();
    }

    public void clearResponseInterceptors() {
        this.mHttpClient.clearResponseInterceptors();
    }

    public void removeResponseInterceptorByClass(
            Class<? extends HttpResponseInterceptor> clazz) {
        this.mHttpClient.removeResponseInterceptorByClass(clazz);
    }

    public HttpRequestInterceptor getRequestInterceptor(int index) {
        return this.mHttpClient.getRequestInterceptor(index);
    }

    public int getRequestInterceptorCount() {
        return this.mHttpClient.getRequestInterceptorCount();
    }

    /**
     * Clearing the request interceptors also removes the main-thread check added by init.
     */
    public void clearRequestInterceptors() {
        this.mHttpClient.clearRequestInterceptors();
    }

    public void removeRequestInterceptorByClass(Class<? extends HttpRequestInterceptor> clazz) {
        this.mHttpClient.removeRequestInterceptorByClass(clazz);
    }

    /**
     * Tests each entry in turn as a substring and stops at the first hit. Example: "text/html;
     * charset=utf-8" matches "text", while "image/png" matches none. An empty or null type returns
     * false before the loop.
     */
    private static boolean isContentTypeAllowed(String contentType, String[] types) {
        boolean result = false;
        if (TextUtils.isEmpty(contentType)) {
            return result;
        }
        for (String type : types) {
            if (contentType.contains(type)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Returns "" for any status other than 200, or for a Content-Type outside the allowed list.
     * Otherwise it reads the whole body into memory and picks a charset in up to three steps.
     */
    public static final ResponseHandler<String> CONTENT_HANDLER = new ResponseHandler<String>() {

        @Override
        public String handleResponse(HttpResponse response) throws IOException {

            String result = "";
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String contentType = response.getEntity().getContentType().getValue();
                if (contentType != null && isContentTypeAllowed(contentType, mAllowedTextTypes)) {

                    InputStream inputStream = response.getEntity().getContent();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The whole body is buffered first so it can be decoded a second time when the
                    // charset is only found inside the content.
                    IOUtils.copy(inputStream, baos);
                    byte[] datas = baos.toByteArray();

                    // find the header charset
                    String charset = StringUtil.findString(
                            "(?<=charset=)[\\w-]+", contentType);

                    // The lookbehind pattern takes the run of word characters and hyphens after
                    // charset=, so "text/html; charset=UTF-8" gives "UTF-8". A charset name the
                    // platform does not know makes new String throw UnsupportedEncodingException,
                    // which leaves the handler as an IOException.
                    if (!TextUtils.isEmpty(charset)) {
                        result = new String(datas, charset);
                    } else {
                        // With no charset in the header, the bytes are first decoded as gbk. That
                        // text is the result unless an HTML meta tag or an XML declaration names
                        // another charset.
                        result = new String(datas, DEFAULT_PAGE_CHARSET);

                        // find the meta charset
                        if (contentType.contains("html")) {
                            // Matches the start of a meta tag up to its charset value, for example
                            // <meta charset=utf-8 or <meta http-equiv="Content-Type"
                            // content="text/html; charset=utf-8. The second lookup then extracts
                            // "utf-8" from that match.
                            String meta = StringUtil.findString(
                                    "<meta[^>]*?charset=[a-zA-Z0-9-]+", result);
                            if (!TextUtils.isEmpty(meta)) {
                                charset = StringUtil.findString(
                                        "(?<=charset=)[\\w-]+", meta);
                                if (!TextUtils.isEmpty(charset)) {
                                    // The page was first decoded as gbk so the meta tag could be
                                    // found; the raw bytes are then decoded with the declared
                                    // charset, as the xml branch does.
                                    result = new String(datas, charset);
                                }
                            }
                        } else if (contentType.contains("xml")) {
                            // find the xml charset
                            charset = StringUtil.findString(
                                    "(?<=encoding=\")[\\w-]+", result);
                            // The pattern matches only a double-quoted declaration such as
                            // encoding="UTF-8". When nothing matches, the gbk text stands.
                            if (!TextUtils.isEmpty(charset)) {
                                result = new String(datas, charset);
                            }
                        }
                    }
                }
            }
            return result;
        }
    };
    
    /**
     * Returns null unless the status is 200, the Content-Type contains "json" and the body parses
     * as a JSON object. A body that is a JSON array or invalid JSON is printed as a stack trace
     * and gives null.
     */
    public static final ResponseHandler<JSONObject> JSON_HANDLER = new ResponseHandler<JSONObject>() {

        @Override
        public JSONObject handleResponse(HttpResponse response) throws IOException {

            JSONObject result = null;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String contentType = response.getEntity().getContentType().getValue();
                if (contentType != null && contentType.contains("json")) {

                    InputStream inputStream = response.getEntity().getContent();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    IOUtils.copy(inputStream, baos);
                    byte[] datas = baos.toByteArray();

                    try {
                        // find the header charset
                        String charset = StringUtil.findString(
                                "(?<=charset=)[\\w-]+", contentType);

                        // Uses the same header charset lookup as CONTENT_HANDLER and falls back to
                        // gbk; JSON bodies get no in-body charset search.
                        if (!TextUtils.isEmpty(charset)) {
                            result = new JSONObject(new String(datas, charset));
                        } else {
                            result = new JSONObject(new String(datas, DEFAULT_PAGE_CHARSET));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    };
    
    /**
     * Returns the body bytes for a complete 200 response, and the shared empty array otherwise.
     */
    public static final ResponseHandler<byte[]> ARRAY_HANDLER = new ResponseHandler<byte[]>() {

        @Override
        public byte[] handleResponse(HttpResponse response) throws IOException {

            final HttpEntity entity = response.getEntity();

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                int mHasRead = 0;
                // Reads 8 KB at a time; the running count feeds the length check below.
                byte[] buffer = new byte[8192];
                long size = entity.getContentLength();

                InputStream inputStream = null;
                inputStream = response.getEntity().getContent();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Thread.interrupted also clears the interrupt flag, so an interrupt ends the loop
                // early and the flag is not left set for the caller.
                while (!Thread.interrupted()) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    baos.write(buffer, 0, read);
                    mHasRead += read;
                }

                // Rejects a truncated body: with a Content-Length of 1000 and only 600 bytes read,
                // for example after an interrupt, the empty array is returned. A length of -1
                // means unknown, so whatever was read is accepted. mHasRead is an int, so the
                // count overflows for bodies longer than Integer.MAX_VALUE bytes.
                if (mHasRead == size || size == -1) {
                    return baos.toByteArray();
                }
            }
            return EMPTY_ARRAY_LIST;
        }
    };
    
    /**
     * Catches every Exception, including the main-thread RuntimeException, so any failure yields
     * an empty string, just as a non-200 response does.
     */
    public String getContent(HttpUriRequest request) {
        String content = "";
        try {
            content = execute(request, CONTENT_HANDLER);
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Null on any failure, and also for a non-200 or non-JSON response.
     */
    public JSONObject getJson(HttpUriRequest request) {
        JSONObject json = null;
        try {
            json = execute(request, JSON_HANDLER);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Starts from the shared empty array, so a thrown exception still leaves a non-null result.
     */
    public byte[] getArray(HttpUriRequest request) {
        byte[] array = EMPTY_ARRAY_LIST;
        try {
            array = execute(request, ARRAY_HANDLER);
        } catch (Exception e) {
        }
        return array;
    }

    /**
     * 默认字符集：utf-8
     */
    public HttpPost getHttpPost(String url, List<NameValuePair> pairs) {
        return getHttpPost(url, pairs, "utf-8");
    }

    public HttpPost getHttpPost(String url, List<NameValuePair> pairs,
            String charSet) {

        // HttpPost(String) throws IllegalArgumentException for a malformed URL; that exception is
        // not caught here.
        HttpPost request = new HttpPost(url);

        try {
            // pairs are form-encoded in the given charset. An unsupported charset is logged, and
            // the request is returned with no body.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, charSet);
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "" + e.getMessage());
        }
        return request;
    }

    /**
     * Rejects a request only when the current thread has a looper and that looper is the main one;
     * threads without a looper, and other looper threads, pass. Because it throws a
     * RuntimeException, callers that catch only IOException see it propagate.
     */
    private static final HttpRequestInterceptor sThreadCheckInterceptor = new HttpRequestInterceptor() {

        @Override
        public void process(HttpRequest request, HttpContext context) {

            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("This thread forbids HTTP requests");
            }
        }
    };

    /**
     * Streams a 200 response body into the given file and reports whether exactly Content-Length
     * bytes were written.
     */
    public static class DownloadResponseHandler implements ResponseHandler<Boolean> {

        private File mFile;

        public DownloadResponseHandler(File file) {
            mFile = file;
        }

        @Override
        public Boolean handleResponse(HttpResponse response) throws IOException {

            boolean result = false;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                // 如果文件夹不存在，则创建文件夹
                File parentFile = mFile.getParentFile();
                // Missing parent directories are created. The result of mkdirs is not checked, so
                // a failure surfaces as FileOutputStream throwing FileNotFoundException.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }

                int mHasRead = 0;
                byte[] buffer = new byte[8192];
                long size = response.getEntity().getContentLength();

                InputStream inputStream = null;
                BufferedOutputStream outputStream = null;

                inputStream = response.getEntity().getContent();
                try {
                    // The file is created or truncated before the first read, so a failed download
                    // leaves a partial or empty file in place.
                    outputStream = new BufferedOutputStream(new FileOutputStream(mFile));
                    while (!Thread.interrupted()) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        mHasRead += read;
                    }

                    outputStream.flush();
                    // Success requires the written count to equal Content-Length. An interrupt or
                    // a short body leaves the result false, and so does an unknown length of -1
                    // even when the whole body arrived.
                    if (mHasRead == size) {
                        result = true;
                    }
                } finally {
                    // Both streams are closed whether or not copying throws, the output stream
                    // first.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
            return result;
        }

    }
}
