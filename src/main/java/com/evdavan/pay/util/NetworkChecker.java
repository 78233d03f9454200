/*
 * Answers connectivity and proxy questions. getInstance builds a new checker on every call, each
 * holding the ConnectivityManager taken from the application context. The two network methods read
 * the active network afresh each time they run.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.InetSocketAddress;

/**
 * 查询当前网络状态。每次都向ConnectivityManager询问，不缓存结果。
 */
public final class NetworkChecker {
    private final ConnectivityManager connectivityManager;

    private NetworkChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkChecker getInstance(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network can be active yet not connected, for example while it is still connecting, and
        // that counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的ConnectivityManager.TYPE_*（0 移动网络，1 WiFi），没有网络时为-1。
     */
    public int getNetworkType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * 系统设置的HTTP代理（如移动网络的wap网关），没有时为null。
     */
    public InetSocketAddress getProxyAddress() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The port falls back to 80 when only the host is set. A non-numeric port throws
        // NumberFormatException, and the InetSocketAddress constructor tries to resolve the host.
        return new InetSocketAddress(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
    }
}
