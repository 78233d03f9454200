/*
 * Reports the device's connection state and system HTTP proxy, and keeps one partial wake lock for
 * long network work. One instance is kept per application context, and a call with a different
 * application context replaces it. The wake lock is created on the first acquire and reused
 * afterwards. When reference counting is on, every acquire needs its own release; when it is off,
 * one release frees the lock.
 */
package com.syvetro.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import java.net.InetSocketAddress;

public class NetworkUtil {
	private static NetworkUtil sInstance;
	private final Context mContext;
	private PowerManager.WakeLock mWakeLock;

	private NetworkUtil(Context context) {
		mContext = context;
	}

	public static synchronized NetworkUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Comparing the application context rebuilds the instance when the process gets a new
		// Application, so the instance never keeps an outdated context.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new NetworkUtil(app);
		}
		return sInstance;
	}

	/**
	 * @return 当前连接的网络类型 ConnectivityManager.TYPE_MOBILE、TYPE_WIFI 等；没有网络时返回 -1
	 */
	public int getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is present but not connected, such as one still connecting, also counts
		// as no network.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	public boolean isNetworkOK() {
		return getNetworkType() != -1;
	}

	/**
	 * @return 系统设置的 HTTP 代理（移动网络的 APN 代理），没有时返回 null
	 */
	@SuppressWarnings("deprecation")
	public InetSocketAddress getAPNProxy() {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// A missing proxy gives an empty host or a non-positive port, so both must be usable
		// before an address is built.
		return TextUtils.isEmpty(host) || port <= 0 ? null : new InetSocketAddress(host, port);
	}

	/**
	 * 长时间的网络操作（如下载）期间让 CPU 保持运行，直到 releaseWakeLock
	 * 
	 * @param referenceCounted 为 true 时每次 acquire 都要对应一次 release；为 false 时一次 release 即释放
	 */
	public synchronized void acquireWakeLock(boolean referenceCounted) {
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NetworkUtil");
		}
		// The mode is set again before every acquire, so the latest caller's choice applies to the
		// shared lock.
		mWakeLock.setReferenceCounted(referenceCounted);
		mWakeLock.acquire();
	}

	public synchronized void releaseWakeLock() {
		// The isHeld check makes a release with nothing held do nothing.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
