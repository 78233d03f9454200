/*
 * Wraps ConnectivityManager, WifiManager and the system proxy settings behind one per-application
 * instance. activeNetwork is the single source for both availability and type, and the check,
 * isConnected and isAvailable variants all funnel into checkNetwork. The instance also owns a
 * lazily made Wi-Fi lock and an optional connectivity receiver, each handled in synchronized
 * methods.
 */
package com.evdavan.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.evdavan.sdk.common.ResourceUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络状态。check*、无参的 isConnected 以及参数为 true 时，无网络会提示 NetworkUtil_1；
 * isNetworkAvailable 只查询不提示。
 */
public final class NetworkUtil2 {
	private static NetworkUtil2 instance;
	private final Context context;
	private WifiManager.WifiLock wifiLock;
	private BroadcastReceiver receiver;

	private NetworkUtil2(Context context) {
		this.context = context;
	}

	public static synchronized NetworkUtil2 getInstance(Context context) {
		// The application context is kept so no activity is held; a call with a different
		// application context replaces the instance.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new NetworkUtil2(app);
		}
		return instance;
	}

	private NetworkInfo activeNetwork() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that exists but is not connected counts as none.
		return info != null && info.isConnected() ? info : null;
	}

	public boolean isNetworkAvailable() {
		return activeNetwork() != null;
	}

	/**
	 * 无网络时返回 -1，否则为 ConnectivityManager.TYPE_MOBILE(0)、TYPE_WIFI(1) 等
	 */
	public int getNetworkType() {
		NetworkInfo info = activeNetwork();
		return info == null ? -1 : info.getType();
	}

	public boolean checkNetwork(boolean showTip) {
		boolean available = isNetworkAvailable();
		if (!available && showTip) {
			ToastUtil.show(context, ResourceUtils.getString3(context, "NetworkUtil_1"));
		}
		return available;
	}

	public boolean checkNetwork() {
		return checkNetwork(true);
	}

	public boolean checkConnected() {
		return checkNetwork(true);
	}

	public boolean isConnected() {
		return checkNetwork(true);
	}

	public boolean isConnected(boolean showTip) {
		return checkNetwork(showTip);
	}

	public boolean isAvailable(boolean showTip) {
		return checkNetwork(showTip);
	}

	/**
	 * 系统设置的 HTTP 代理（移动网络的 APN 代理），没有时返回 null
	 */
	@SuppressWarnings("deprecation")
	public InetSocketAddress getProxyAddress() {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// Android reports -1 when no proxy port is set, which the port <= 0 check treats as no
		// proxy.
		return TextUtils.isEmpty(host) || port <= 0 ? null : new InetSocketAddress(host, port);
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses are taken in system enumeration order, so which address
			// comes first depends on the device; IPv6 addresses are skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is printed and ends in null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 打开时持有 WifiLock，使屏幕关闭后 Wi-Fi 仍保持连接
	 */
	public synchronized void setWifiPowerLock(boolean isOpen) {
		if (wifiLock == null) {
			wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.createWifiLock(WifiManager.WIFI_MODE_FULL, "sdk");
			// Without reference counting, one release undoes any number of acquires.
			wifiLock.setReferenceCounted(false);
		}
		if (isOpen) {
			wifiLock.acquire();
		} else {
			wifiLock.release();
		}
	}

	/**
	 * 监听网络变化，断网时提示
	 */
	public synchronized void startListening() {
		if (receiver == null) {
			// Each connectivity broadcast runs checkNetwork(true), which toasts only when no
			// network is connected.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					checkNetwork(true);
				}
			};
			// Registered on the application context kept by getInstance; stopListening unregisters
			// it from the same context.
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stopListening() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Cleared so startListening can register a fresh receiver; the null checks make
			// repeated calls harmless.
			receiver = null;
		}
	}
}
