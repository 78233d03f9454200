/*
 * Sends HTTP requests with HttpURLConnection and returns their responses as strings or byte
 * arrays. The static postMultipart path builds a multipart/form-data body by hand: first the form
 * fields, then an optional file part, then the closing boundary, all sharing one process-wide
 * boundary string. The instance path runs fetchString → fetchBytes → openResponseStream →
 * openConnection2, taking every setting from an HttpRequest2. openResponseStream writes the
 * response content type back into that request, and fetchString then reads it to choose a charset.
 * The static cancelChecker, when set, can suppress the body write inside openConnection2.
 */
package com.evdavan.sdk.api2;

import com.syvetro.net.ServerSetting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.IoUtils;
import com.evdavan.sdk.util.StringUtil2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpClient2 {

    /**
     * Asked just before a form body is written; a true result skips the write, but the request is
     * still sent and its response code still read.
     */
    public interface CancelChecker {
        boolean isCancelled() throws IOException;
    }

    /**
     * One shared zero-length array, so fetchBytes can return it for every failed or empty response
     * and never returns null.
     */
    private static final byte[] emptyBytes = new byte[0];

    /**
     * Generated once when the class loads, so every multipart request in the process uses the same
     * boundary.
     */
    private static String boundary = UUID.randomUUID().toString();

    /**
     * With boundary these build each part delimiter "--boundary\r\n" and the final
     * "--boundary--\r\n"; multipart framing requires CRLF line ends.
     */
    private static String dashes = "--";
    private static String lineEnd = "\r\n";

    private static String multipartType = "multipart/form-data";

    private static String acceptHeader = "image/gif, image/x-xbitmap, image/jpeg, "
            + "image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, "
            + "application/msword, application/x-shockwave-flash, "
            + "application/x-quickviewplus, */*";

    /**
     * Static and shared by all instances; while it is null, openConnection2 treats a request as
     * never cancelled.
     */
    private static CancelChecker cancelChecker;

    /**
     * The https flag only rewrites a leading "http:" to "https:"; a URL with any other scheme, or
     * https already set, is passed on unchanged.
     */
    public static String postMultipart(String url, Map<String, String> postParams, boolean https,
            String fileParamName, String filePath) {
        if (https) {
            if (!url.startsWith("https:")) {
                if (url.startsWith("http:")) {
                    url = url.replaceFirst("http:", "https:");
                }
            }
        }

        return postMultipart(url, postParams, fileParamName, filePath);
    }

    /**
     * 以 multipart/form-data 方式提交参数和文件。
     *
     * @param filePath      文件路径
     * @return 响应内容，失败或内容为空时返回 null
     */
    public static String postMultipart(String url, Map<String, String> postParams,
            String fileParamName, String filePath) {
        // Returns the response body only for status 200 with non-empty content, and null in every
        // other case, including I/O errors.
        Logger.debug("AndroidHttpConnection", "-------->url:\n" + url);
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        try {
            // The URL passes through ServerSetting.rewrite before it is opened, so the host
            // actually contacted can differ from the argument.
            URL url2 = new URL(ServerSetting.rewrite(url));
            conn = (HttpURLConnection) url2.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // This boundary must match the one written between the parts below, or the server
            // cannot split the body.
            conn.setRequestProperty("Content-Type", multipartType + ";boundary=" + boundary);
            conn.setRequestProperty("Accept", acceptHeader);

            conn.connect();
            // The stream comes from the open connection, so each write below goes straight into
            // the request body.
            dos = new DataOutputStream(conn.getOutputStream());

            // 普通参数
            writeFormFields(postParams, dos);
            // 写文件
            if (!TextUtils.isEmpty(filePath)) {
                // Only the path suffix decides which branch runs; the file contents are never
                // inspected here.
                boolean isImage = filePath.endsWith(".png") || filePath.endsWith(".jpg")
                        || filePath.endsWith(".png") || filePath.endsWith(".gif")
                        || filePath.endsWith(".bmp") || filePath.endsWith(".jepg")
                        || filePath.endsWith(".ico") || filePath.endsWith(".jpe");
                if (isImage) {
                    writeImageFilePart(fileParamName, filePath, dos);
                } else {
                    writeFilePart(fileParamName, filePath, dos);
                }
            }

            // The closing delimiter carries trailing dashes; it is written even when there are no
            // fields and no file.
            dos.writeBytes(dashes + boundary + dashes + lineEnd);
            dos.flush();

            // Reading the status code completes the request, which is why the body must be fully
            // written and flushed before this point.
            int responseCode = conn.getResponseCode();
            Logger.debug("AndroidHttpConnection", "-- response code =" + responseCode);
            if (responseCode == 200) {
                InputStream responseStream = conn.getInputStream();
                InputStreamReader responseStreamReader = new InputStreamReader(responseStream);
                BufferedReader responseRead = new BufferedReader(responseStreamReader);
                StringBuilder buffer = new StringBuilder();
                String line = null;
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // separators.
                while ((line = responseRead.readLine()) != null) {
                    buffer.append(line);
                }
                responseRead.close();

                String result = buffer.toString();
                Logger.debug("AndroidHttpConnection", "Response content:\n" + result);
                // An empty 200 body is reported as null, the same value callers get for a failure.
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                return result;
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns above, so the stream is closed and
            // the connection released.
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends an image as a file part, re-encoding it as JPEG first when it is larger than 1572864
     * bytes (1.5 MiB).
     */
    @SuppressWarnings("resource")
    private static void writeImageFilePart(String paramName, String fileName, DataOutputStream dos)
            throws IOException {

        File sourceFile = new File(fileName);
        byte[] data = null;
        // jpg 不超过 1.5M  ,取一个百分比压缩
        if (sourceFile.length() > 1572864) {
            // The quality is scaled to the size ratio: a 3145728-byte file gives 1572864.0 /
            // 3145728 * 100 = 50, so the image is re-encoded at JPEG quality 50.
            int per = (int) (1572864.0 / sourceFile.length()
                    * 100);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // decodeFile returns null for data it cannot decode; the compress step is then skipped
            // and data stays empty.
            Bitmap bitmap = BitmapFactory.decodeFile(fileName);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, per, bos);
            }
            // data remains null for files at or under the limit, and is empty when decoding
            // failed; both cases use the raw-file branch below.
            data = bos.toByteArray();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            bos.close();
        }

        // File.length is 0 for a missing or empty file, so such a file adds no part at all.
        if (sourceFile.length() > 0) {
            StringBuilder s = new StringBuilder();
            s.append(dashes);
            s.append(boundary);
            s.append(lineEnd);
            s.append("Content-Disposition: form-data; name=\"").append(paramName)
                    .append("\"; filename=\"").append(sourceFile.getName()).append("\"")
                    .append(lineEnd);
            // The part is labelled octet-stream even when the bytes sent are the re-encoded JPEG.
            s.append("Content-Type: application/octet-stream; charset=UTF-8").append(lineEnd);
            s.append(lineEnd);
            dos.writeBytes(s.toString());

            // Streams the file unchanged in 1024-byte chunks when no compressed bytes were
            // produced.
            if (data == null || data.length <= 0) {
                FileInputStream fileInputStream = new FileInputStream(fileName);
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = fileInputStream.read(buffer)) != -1) {
                    dos.write(buffer, 0, count);
                }
                fileInputStream.close();
            } else {
                dos.write(data, 0, data.length);
            }
            dos.writeBytes(lineEnd);
        }
    }

    /**
     * Writes every map entry as a text/plain part; an empty map writes nothing, and a null map
     * throws when entrySet is called.
     */
    private static void writeFormFields(Map<String, String> postParams, DataOutputStream dos)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : postParams.entrySet()) {
            sb.append(dashes);
            sb.append(boundary);
            sb.append(lineEnd);
            sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                    .append(lineEnd);
            sb.append("Content-Type: text/plain; charset=UTF-8").append(lineEnd);
            sb.append("Content-Transfer-Encoding: 8bit").append(lineEnd);
            sb.append(lineEnd);
            sb.append(entry.getValue());
            sb.append(lineEnd);
        }
        // All fields are encoded to UTF-8 and written in one call, unlike the file headers, which
        // use writeBytes.
        byte[] bytes = sb.toString().getBytes("UTF-8");
        dos.write(bytes);
    }

    /**
     * Same part layout as the image variant, but always copies the file bytes unchanged; a missing
     * or empty file writes no part.
     */
    private static void writeFilePart(String paramName, String fileName, DataOutputStream dos)
            throws IOException {

        File sourceFile = new File(fileName);

        if (sourceFile.length() > 0) {
            StringBuilder s = new StringBuilder();
            s.append(dashes);
            s.append(boundary);
            s.append(lineEnd);
            s.append("Content-Disposition: form-data; name=\"").append(paramName)
                    .append("\"; filename=\"").append(sourceFile.getName()).append("\"")
                    .append(lineEnd);
            s.append("Content-Type: application/octet-stream; charset=UTF-8").append(lineEnd);
            s.append(lineEnd);
            dos.writeBytes(s.toString());

            // 写文件内容
            FileInputStream fileInputStream = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = fileInputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            fileInputStream.close();
            dos.writeBytes(lineEnd);
        }
    }

    /**
     * Builds and sends the request described by r and returns the connection after the status code
     * has been read; it returns null when the method cannot be set.
     */
    private HttpURLConnection openConnection2(HttpRequest2 r) throws IOException {
        OutputStream os = null;
        URL url;
        Proxy proxy = null;
        // The proxy prepared by HttpRequest2 is used only on API level 16 and below; newer devices
        // always connect directly.
        if (android.os.Build.VERSION.SDK_INT <= 16) {
            proxy = r.getProxy();
        }
        HttpURLConnection conn;

        try {
            // Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE; any other value throws
            // IllegalArgumentException.
            switch (r.getMethod()) {
                case 0:
                    if (r.getParams() != null) {
                        // For GET the encoded parameters go into the query string, because no body
                        // is written when doOutput is false.
                        url = new URL(r.getUrl() + "?" + r.getEncodedParams());
                    } else {
                        url = new URL(r.getUrl());
                    }
                    if (proxy == null) {
                        conn = (HttpURLConnection) url.openConnection();
                    } else {
                        conn = (HttpURLConnection) url.openConnection(proxy);
                    }
                    conn.setRequestMethod("GET");
                    break;
                case 1:
                    if (proxy == null) {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection(proxy);
                    }
                    conn.setRequestMethod("POST");
                    // Enabling output is what allows the parameter body to be written further
                    // down; GET and DELETE leave it off.
                    conn.setDoOutput(true);
                    conn.setRequestProperty(
                            "Content-Type",
                            "application/x-www-form-urlencoded;charset=UTF-8");
                    break;
                case 2:
                    if (proxy == null) {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection(proxy);
                    }
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    break;
                case 3:
                    if (proxy == null) {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection();
                    } else {
                        conn = (HttpURLConnection) new URL(r.getUrl()).openConnection(proxy);
                    }
                    conn.setRequestMethod("DELETE");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown HTTP method");
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            // A ProtocolException from setRequestMethod is caught and logged, and the caller
            // receives null in place of a connection.
            return null;
        }
        Logger.debug("AndroidHttpConnection", "\n\n-- url:" + conn.getRequestMethod() + "\n"
                + conn.getURL());

        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; "
                + "Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; "
                + ".NET CLR 3.5.30729; .NET CLR 3.0.30729; .NET4.0C; .NET4.0E)");
        // Both timeouts are in milliseconds and default to 25000 in HttpRequest2 unless it has
        // been shortened to 5000.
        conn.setConnectTimeout(r.getConnectTimeout());
        conn.setReadTimeout(r.getReadTimeout());
        conn.setInstanceFollowRedirects(true);
        // This static setter changes redirect handling for every HttpURLConnection created
        // afterwards in the process.
        HttpURLConnection.setFollowRedirects(true);

        // https 请求使用系统默认的证书与主机名校验
        if (r.isHttps()) {
            SSLContext sslcontext = null;
            try {
                // Passing null managers to init uses the platform default key and trust managers.
                sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, new SecureRandom());
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

            if (sslcontext != null) {
                SSLSocketFactory factory = sslcontext.getSocketFactory();
                // This sets the process-wide default factory for HttpsURLConnection, not a setting
                // on this connection only.
                HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            }
        }

        HashMap<String, String> hs = r.getHeaders();
        Logger.debug("AndroidHttpConnection", "-- Request head");
        if (hs != null) {
            for (String key : hs.keySet()) {
                String header = hs.get(key);
                // addRequestProperty appends, so a key already set above, such as User-Agent, can
                // be sent twice.
                conn.addRequestProperty(key, header);
                Logger.debug("AndroidHttpConnection", "--------> " + key + " : " + header);
            }
        }

        if (!StringUtil2.isEmpty(r.getReferer())) {
            conn.addRequestProperty("referer", r.getReferer());
        }
        String param;
        // A body is written only for POST or PUT with a non-empty parameter map; otherwise param
        // stays null for the log line.
        if (conn.getDoOutput() && r.getParams() != null && !r.getParams().isEmpty()) {
            param = r.getEncodedParams();

            try {
                // When the checker reports a cancel, the body is left empty but the request still
                // goes out on getResponseCode below.
                if (cancelChecker == null ? false : cancelChecker.isCancelled()) {
                } else {
                    os = conn.getOutputStream();
                    os.write(param.getBytes("UTF-8"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed body write is only logged; the response code is still read, so the
                // caller sees whatever the server answers.
                Log.e("AndroidHttpConnection", "error when writeOutputStream" + e.getMessage());
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            param = null;
        }
        Logger.debug("AndroidHttpConnection", "-- Request content：\n" + param);
        // For GET and DELETE this call is what actually connects and sends the request.
        int respCode = conn.getResponseCode();
        Logger.debug("AndroidHttpConnection", "-- responseCode = " + respCode + "\n");
        Map<String, List<String>> hfs = conn.getHeaderFields();
        if (hfs != null) {
            for (String key : hfs.keySet()) {
                // Logs each response header value; the status line arrives under a null key, which
                // the loop also visits.
                List<String> headers = conn.getHeaderFields().get(key);
                for (String header : headers) {
                    Logger.debug("AndroidHttpConnection", "--------> " + key + " : " + header);
                }
            }
        }

        return conn;
    }

    /**
     * Returns the error body as a string, null when the server sent none, and "" when reading it
     * failed.
     */
    private static String readErrorStream(HttpURLConnection conn) {
        InputStream errorStream = conn.getErrorStream();
        String errorStr = null;
        try {
            if (errorStream != null) {
                errorStr = IoUtils.readToString(errorStream);
            }
        } catch (IOException e) {
            errorStr = "";
        } finally {
            try {
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException e) {
            }
        }
        return errorStr;
    }

    /**
     * Returns the decoded body stream for a 200, follows 301 and 302 redirects, and returns null
     * for any other outcome.
     */
    private InputStream openResponseStream(HttpRequest2 r) {
        HttpURLConnection conn = null;

        try {
            conn = openConnection2(r);
            int responseCode = conn.getResponseCode();
            InputStream is;

            // The content type is stored on the request only for a 200, so fetchString later sees
            // the real value only for successful responses.
            if (responseCode == 200) {
                r.setResponseContentType(conn.getContentType());
                String contentEncoding = conn.getContentEncoding();
                // Only a Content-Encoding of exactly "gzip" is unwrapped; any other encoding is
                // passed through as raw bytes.
                if (StringUtil2.isEmpty(contentEncoding) || !contentEncoding.equals("gzip")) {
                    is = conn.getInputStream();
                } else {
                    is = new GZIPInputStream(conn.getInputStream());
                }
            } else if (responseCode == 301 || responseCode == 302) {
                // The Location header replaces the request URL and the method recurses, so a chain
                // of redirects is followed step by step.
                if (r != null) {
                    r.setUrl(conn.getHeaderField("location"));
                    return openResponseStream(r);
                }
                is = null;
            } else {
                is = null;
            }
            // Reached with null for non-200, non-redirect codes, which falls through to the final
            // return null.
            if (is != null) {
                return is;
            }
        } catch (IOException e1) {
            // The error body is read and closed but its text is discarded; only the URL and
            // message are logged.
            readErrorStream(conn);
            Logger.error("AndroidHttpConnection", "error when getStream:" + r.getUrl() + "\n"
                    + e1.getMessage());
        }
        return null;
    }

    /**
     * Never returns null: any failure, non-200 status or empty body yields the shared emptyBytes
     * array.
     */
    public final byte[] fetchBytes(HttpRequest2 r) {
        try {
            InputStream is = openResponseStream(r);
            if (is == null) {
                return emptyBytes;
            }
            // Reads the whole body into memory before the stream is closed.
            byte[] byteResult = IoUtils.toByteArray(is);
            is.close();
            // An empty read is swapped for the shared array so callers can test length == 0 in
            // every empty case.
            if (byteResult.length == 0) {
                byteResult = emptyBytes;
            }
            return byteResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyBytes;
    }

    /**
     * Returns "" unless the body is non-empty and the stored content type contains "text" or
     * "json"; other types, such as image data, are never decoded.
     */
    public final String fetchString(HttpRequest2 r) {
        byte[] bytes = fetchBytes(r);
        String strResult = "";
        if (bytes == null || bytes.length == 0) {
            strResult = "";
        } else {
            String type = r.getResponseContentType();
            // The type comes from the 200 response in openResponseStream; for any other status it
            // keeps the request's initial "".
            if (type != null && (type.contains("text") || type.contains("json"))) {
                try {
                    // An explicit charset in the header wins: "application/json;
                    // charset=ISO-8859-1" yields "ISO-8859-1".
                    String charset = StringUtil2.matchFirst("(?<=charset=)[\\w-]+", type);
                    if (!StringUtil2.isEmpty(charset)) {
                        strResult = new String(bytes, charset);
                    } else {
                        // Without a header charset the body is first decoded as UTF-8, and that
                        // text is then searched for an embedded charset.
                        strResult = new String(bytes, "UTF-8");
                        if (type.contains("html")) {
                            // Matches a meta tag such as content="text/html; charset=GBK", then
                            // pulls "GBK" from it; a quoted value like charset="GBK" does not
                            // match.
                            String charsetString = StringUtil2.matchFirst("<meta[^>]*?charset=[a-zA-Z0-9-]+", strResult);
                            if (!StringUtil2.isEmpty(charsetString)) {
                                charset = StringUtil2.matchFirst("(?<=charset=)[\\w-]+", charsetString);
                                if (!StringUtil2.isEmpty(charset)) {
                                    strResult = new String(bytes, charset);
                                }
                            }
                        } else if (type.contains("xml")) {
                            // Reads an XML declaration such as encoding="ISO-8859-1"; this applies
                            // only to types like "text/xml" that also passed the text/json check.
                            String charsetString = StringUtil2.matchFirst("(?<=encoding=\")[\\w-]+", strResult);
                            if (!StringUtil2.isEmpty(charsetString)) {
                                strResult = new String(bytes, charsetString);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An unknown charset name throws here and strResult keeps its previous value:
                    // "" if the header charset failed, or the UTF-8 text if the fallback failed.
                    e.printStackTrace();
                }
            }
            Logger.debug("AndroidHttpConnection", "Response content-- \n" + strResult);
        }
        // Never null; "" stands for every empty, failed or non-text response.
        return strResult;
    }
}
