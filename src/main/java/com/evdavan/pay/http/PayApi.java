/*
 * Builds and sends the payment server requests. Each public call fills a fresh parameter map, and
 * common fields and a sign are then added to it. Those fields are user, time, app and channel ids,
 * and a hashed device id. The map is then either sent through HttpExecutor, with the JSON reply
 * parsed into a StandardBaseResult, or turned into a signed https GET URL for the caller. The sign
 * is a hash over the values sorted by key plus the app key, so fields put in after computeSign are
 * not covered by it. Parameter maps are changed in place.
 */
package com.evdavan.pay.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.UserInfo;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.PayRecordList;
import com.evdavan.pay.bean.StandardBaseResult;
import com.evdavan.pay.util.HashUtils;
import com.evdavan.pay.util.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayApi {

    private static final String TAG = PayApi.class.getSimpleName();

    //执行HttpRequest2
    private HttpExecutor executor;
    //当前上下文对象
    private Context context;


    /**
     * 入口类，使用默认参数
     *
     * @param context 外部传入的context对象，当前为ApplicationContext
     */
    public PayApi(Context context) {
        this.context = context.getApplicationContext(); //获取全局的ApplicationContext
        this.executor = new HttpExecutor();
    }


    /**
     * 完成实体的POST请求返回实体
     */
    private <T> StandardBaseResult<T> postStandard(String url, UserInfo user, Map<String, String> params, TypeToken<StandardBaseResult<T>> typeToken) {
        // The result starts as an empty object, so an empty reply or a parse failure returns this
        // default rather than null; the exception is only logged.
        StandardBaseResult<T> resultVO = new StandardBaseResult<T>();
        //公共参数添加
        addCommonParams(params, user);
        //发送请求
        String rawResponse = executeRequest(url, params, "UTF-8", (short) 1, false);
        if (!TextUtils.isEmpty(rawResponse)) {
            try {
                resultVO = ResponseParser.fromJson2(rawResponse, typeToken);
            } catch (Exception e) {
                Logger.error(TAG, "sendStandardPostRequest " + e.getMessage());
            }
        }
        return resultVO;
    }

    /**
     * 完成实体的GET请求返回实体，额外参数不参与签名
     */
    private <T> StandardBaseResult<T> getStandard(String url, UserInfo user, Map<String, String> params, Map<String, String> paramsExt, TypeToken<StandardBaseResult<T>> typeToken) {

        StandardBaseResult<T> resultVO = new StandardBaseResult<T>();
        addCommonParamsWithExtras(params, paramsExt, user);
        // Method 0 with isGet true: an http: URL is switched to https: before the executor reads
        // it.
        String rawResponse = executeRequest(url, params, "UTF-8", (short) 0, true);
        if (!TextUtils.isEmpty(rawResponse)) {
            try {
                resultVO = ResponseParser.fromJson2(rawResponse, typeToken);
            } catch (Exception e) {
                Logger.error(TAG, "sendStandardGetRequest " + e.getMessage());
            }
        }
        return resultVO;
    }

    /**
     * 生成最终的URL字符串
     */
    private String buildSignedUrl(String url, UserInfo user, HashMap<String, String> params) {
        // Adds the common fields and the sign to params in place, then appends them as a query to
        // url.
        addCommonParamsWithExtras(params, null, user);
        return buildGetUrl(url, params);
    }


    private static String buildGetUrl(String url, Map<String, String> paramsMap) {
        // An http: address is switched to https:, so the returned link uses https whenever it
        // starts with either scheme.
        if (!url.startsWith("https:") && url.startsWith("http:"))
            url = url.replaceFirst("http:", "https:");
        StringBuilder urlString = new StringBuilder(url);
        // The '?' is added only when there is at least one parameter. If encoding throws, the URL
        // is returned ending in a bare '?'.
        if (paramsMap.entrySet().iterator().hasNext()) {
            urlString.append("?");
            try {
                urlString.append(buildQueryString(paramsMap, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Logger.error(TAG, "generateGetUrlWithParams error");
            }
        }
        return urlString.toString();
    }

    /**
     * 执行HTTP请求
     */
    private String executeRequest(String url, Map<String, String> params, final String charset, short method, boolean isGet) {
        HttpRequest2 httpRequest = new HttpRequest2(context, url, method, params);
        if (isGet) {
            // For GET calls the stored URL is upgraded here, before the executor reads it.
            httpRequest.upgradeToHttps();
            httpRequest.getUrl();
        }
        httpRequest.setHeaders(new HashMap<String, String>());
        // Replaces the default encoder so that values are encoded with the given charset instead
        // of the platform default, keeping the same skip-empty and join rules.
        httpRequest.setEncoder(new HttpRequest2.ParamEncoder() {
            @Override
            public final String encode(Map<String, String> paramsMap) {
                String resultUrl = "";
                try {
                    resultUrl = buildQueryString(paramsMap, charset);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return resultUrl;
            }
        });
        // Returns what the executor reports as the response body; the callers treat an empty
        // string as no result.
        return this.executor.execute(httpRequest);
    }

    /**
     * 生成签名：按key排序后拼接所有的value，再加上应用key做哈希
     */
    private String computeSign(Map<String, String> params) {
        // Sorts a copy of the entries by key in natural String order, then concatenates the values
        // only, with no keys or separators. For {t=5, appId=7} the order is appId then t, so the
        // hashed input is "75" followed by the app key. An entry already named sign is hashed like
        // any other, so getChargeV2Url removes it before signing again.
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                return a.getKey().compareTo(b.getKey());
            }
        });
        StringBuilder keyValues = new StringBuilder("");
        for (Map.Entry<String, String> entry : list) {
            keyValues.append(entry.getValue());
        }
        keyValues.append(PayManager.getInstance(context).getAppKey());
        return HashUtils.hash(keyValues.toString());
    }


    /**
     * 增加公共参数
     */
    private void addCommonParams(Map<String, String> params, UserInfo user) {
        addCommonParamsWithExtras(params, null, user);
    }

    /**
     * 增加公共参数和签名，再加入不参与签名的额外参数
     */
    private void addCommonParamsWithExtras(Map<String, String> params, Map<String, String> extras, UserInfo user) {
        // userId and token are sent only when user is non-null; with a null user the request
        // carries just the app-level fields.
        String userId = "";
        String token = "";
        if (user != null) {
            userId = Long.toString(user.getUserId());
            token = user.getUserToken();
            params.put("userId", userId);
            params.put("token", token);
        }

        // Because t changes each second, two requests with otherwise equal fields get different
        // signs.
        params.put("t", Long.toString(System.currentTimeMillis() / 1000L));  //当前时间，单位秒
        params.put("appId", Integer.toString(PayManager.getInstance(context).getAppId()));  //应用唯一id号
        params.put("channelId", Integer.toString(PayManager.getInstance(context).getChannelId())); //渠道id，分渠道用
        //设置deviceid参数
        StringBuilder deviceIdSource = new StringBuilder();
        String android_id = getDeviceEid(context);  // 获取android_id
        deviceIdSource.append(android_id);
        String imei = getDeviceImei(context);  //获取imei号
        if (!TextUtils.isEmpty(imei))
            if (!"000000000000000".equals(imei))
                if (!"0".equals(imei))
                    deviceIdSource.append(imei.toLowerCase());
        String mac = getMacAddr(context);  //获取mac地址
        if (!TextUtils.isEmpty(mac))
            deviceIdSource.append(mac);

        params.put("deviceId", HashUtils.hash(deviceIdSource.toString())); //三者组成的deviceId
        // The sign must come after every signed field is in params and before the extras are
        // merged, since computeSign hashes whatever the map holds at that moment.
        String sign = computeSign(params);//根据以上参数生成签名
        params.put("sign", sign);
        // Extras are put in after signing, so they travel with the request without entering the
        // sign, and they replace any signed field with the same key.
        if (extras != null)
            for (Map.Entry<String, String> entry : extras.entrySet())
                params.put(entry.getKey(), entry.getValue());
    }

    /**
     * 生成StandardBaseResult
     */
    private <T> StandardBaseResult<T> postStandardRequest(String url, UserInfo user, Map<String, String> params, TypeToken<StandardBaseResult<T>> typeToken) {
        return postStandard(url, user, params, typeToken);
    }


    /**
     *  把Map转化为发送到网络的字符串
     */
    private static String buildQueryString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // Follows the same join rules as the default encoder, but with an explicit charset that
        // falls back to UTF-8 when empty. For {pageNo=2, pageSize=10} iterated in that order, the
        // result is "pageNo=2&pageSize=10".
        if (params == null) {
            return null;
        }
        StringBuilder query = new StringBuilder();
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(value)) {
                query.append(key).append("=").append(URLEncoder.encode(value, charset)).append("&");
            }
        }
        if (query.length() > 1) {
            query.deleteCharAt(query.length() - 1);
        }
        return query.toString();
    }


    /**
     * 获取用户bill的相关信息
     */
    public final StandardBaseResult<Integer> getUserBillInfo(UserInfo user) {
        // Sends only the common fields; the reply's payload is parsed as an Integer.
        HashMap<String, String> params = new HashMap<String, String>(10);
        return postStandardRequest(ApiUrls.userBillUrl, user, params, new TypeToken<StandardBaseResult<Integer>>() {
        });
    }

    /**
     * 获取支付记录信息
     */
    public final StandardBaseResult<PayRecordList> getPayRecords(UserInfo user, int pageNum) {
        return getPayRecordPage(user, pageNum);
    }

    /**
     * 生成带签名的chargeV2 url
     */
    public final String getChargeV2Url(UserInfo user, long orderId) {

        // After the common fields are added, sign, t and channelId are removed and the sign is
        // recomputed over what remains: orderId, appId, deviceId, and userId and token when there
        // is a user. The URL therefore carries no timestamp, and its sign does not depend on when
        // it was built.
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("orderId", String.valueOf(orderId));
        addCommonParams(params, user);
        params.remove("sign");
        params.remove("t");
        params.remove("channelId");

        String sign = computeSign(params);
        params.put("sign", sign);
        // buildGetUrl switches this address to https before appending the query.
        return buildGetUrl(ApiUrls.chargeV2Url, params);

    }

    /**
     * 获取订单号，与第三方的订单号区分开
     */
    public final StandardBaseResult<OrderResult> createOrder(UserInfo user) {
        final HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("platform", "2");
        // Amount, order number and server id come from the PayManager singleton; the "" + prefix
        // turns each into a string.
        params.put("amount", "" + PayManager.getInstance(context).getPrice());
        params.put("appOrder", "" + PayManager.getInstance(context).getOrderNo());
        params.put("callType", "1");
        params.put("serverId", "" + PayManager.getInstance(context).getServerId());

        //额外的信息
        String ext = PayManager.getInstance(context).getExt();
        // ext and desc are sent, and so signed, only when non-empty.
        if (!TextUtils.isEmpty(ext)) {
            params.put("ext", ext);
        }

        //描述信息
        String orderDesc = PayManager.getInstance(context).getDescription();
        if (!TextUtils.isEmpty(orderDesc)) {
            params.put("desc", orderDesc);
        }

        // Device model and OS release go into extras, so they are appended after signing and do
        // not enter the sign.
        final Map<String, String> extras = new HashMap<String, String>();
        extras.put("deviceType", android.os.Build.MODEL);
        extras.put("systemType", Build.VERSION.RELEASE);
        //请求url，获取订单信息
        return getStandard(ApiUrls.chargeV1Url, user, params, extras, new TypeToken<StandardBaseResult<OrderResult>>() {
        });
    }


    /**
     * 获取支付记录信息
     */
    public final StandardBaseResult<PayRecordList> getPayRecordPage(UserInfo user, int pageNo) {
        // Page size is fixed at 10, and pageNo is sent as given with no range check.
        HashMap<String, String> params = new HashMap<String, String>(20);
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", "10");
        return postStandardRequest(ApiUrls.orderListUrl, user, params, new TypeToken<StandardBaseResult<PayRecordList>>() {
        });
    }

    /**
     * 获取带签名的充值url
     */
    public final String getAlipayChargeUrl(UserInfo user) {
        // The returned URL is signed and includes the current timestamp, so its sign depends on
        // when it was built.
        HashMap<String, String> params = new HashMap<String, String>(10);
        params.put("platform", "2");
        params.put("callType", "1");
        return buildSignedUrl(ApiUrls.alipayChargeUrl, user, params);
    }

    private static String getDeviceEid(Context context) {
        // When the setting is null, equals the listed constant, or is shorter than 15 characters,
        // a random 64-bit number in hex is used instead. That value is made afresh on every call,
        // so the derived deviceId then differs between requests.
        String str = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if ((str == null) || (str.equals("9774d56d682e549c")) || (str.length() < 15))
            str = new BigInteger(64, new SecureRandom()).toString(16);
        return str;
    }

    private static String getDeviceImei(Context context) {
        // A SecurityException from getDeviceId yields an empty string. The all-zero and "0" values
        // also become empty, and anything else is lower-cased.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            imei = "";
        }
        if (TextUtils.isEmpty(imei) || imei.equals("000000000000000") || imei.equals("0")) {
            imei = "";
        } else {
            imei = imei.toLowerCase();
        }
        return imei;
    }

    private static String getMacAddr(Context context) {
        String macAddr = "";
        // Returns "" when there is no Wi-Fi service or no address. Otherwise colons are removed
        // and letters upper-cased, so aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return macAddr;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        macAddr = wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(macAddr))
            return "";
        macAddr = macAddr.replace(":", "");
        if (TextUtils.isEmpty(macAddr))
            return "";
        macAddr = macAddr.toUpperCase();
        return macAddr;
    }
}
