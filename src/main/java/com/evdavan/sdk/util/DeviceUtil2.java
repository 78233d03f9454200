/*
 * Collects device identifiers from Android system services: the Bluetooth adapter name, telephony
 * device ID and line number, Wi-Fi MAC address, ANDROID_ID and total memory. getUniqueId hashes
 * the ANDROID_ID, device ID and MAC joined together. On the first call, createDeviceId stores that
 * hash in shared preferences; later calls return the stored value. Most getters turn missing or
 * failing data into an empty string rather than null.
 */
package com.evdavan.sdk.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public final class DeviceUtil2 {

	public static final class WifiNetworkInfo {
		public String ssid = "";
		public String bssid = "";
	}

	public static String getDeviceName() {
		String brandName = "";
		// Any failure, such as getDefaultAdapter returning null on a device without Bluetooth,
		// yields an empty name.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			brandName = adapter.getName();
			if (brandName == null) {
				brandName = "";
			}
		}catch (Exception e) {
			brandName = "";
		}
		return brandName;
	}

	/**
	 * 获取DeviceId
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			deviceId = "";
		}
		if (!TextUtils.isEmpty(deviceId)) {
			// These two values count as no ID; any other ID is lower-cased so the string is the
			// same on every call.
			if (deviceId.equals("000000000000000") || deviceId.equals("0")) {
				deviceId = "";
			} else {
				deviceId = deviceId.toLowerCase();
			}
		} else {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * 获取硬件Mac地址
	 */
	public static String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return "";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String hardwareAddress = wifiInfo.getMacAddress();
		String mac = "";
		if (!TextUtils.isEmpty(hardwareAddress)) {
			// Colons are stripped and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
			// "AABBCCDDEEFF".
			mac = hardwareAddress.replace(":", "");
			if (TextUtils.isEmpty(mac)) {
				mac = "";
			} else {
				mac = mac.toUpperCase();
			}
		}
		return mac;
	}

	/**
	 * 获取android_id
	 */
	public static String getAndroidId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		/*
		 * android_id 为空、为 9774d56d682e549c 或长度不足 15 时，生成随机 ID
		 */
		if (android_id == null || android_id.equals("9774d56d682e549c")
				|| android_id.length() < 15) {
			// This fallback is not stored, so each call that reaches it returns a new 64-bit
			// random value in hex, which is shorter than 16 digits when it has leading zeros.
			SecureRandom sr = new SecureRandom();
			String seed = new BigInteger(64, sr).toString(16);
			android_id = seed;
		}
		return android_id;
	}
	/**
	 * 获取手机号（后11位）
	 */
	public static String getPhoneNumber(Context context) {
		String phoneNum = null;
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumString = teleManager.getLine1Number();
		// A missing number or one shorter than 11 characters gives null; a longer number keeps
		// only its last 11 characters.
		if (!TextUtils.isEmpty(phoneNumString) && phoneNumString.length() >= 11) {
			phoneNum = phoneNumString.substring(phoneNumString.length() - 11);
		}
		return phoneNum;
	}
	public static long getTotalMemory(Context context) {
		long size = 0;
		// From API 16 the total comes from ActivityManager in bytes. Older versions split the
		// first line of /proc/meminfo on whitespace and take field 1, which is in kB, hence the
		// multiplication by 1024.
		if (Build.VERSION.SDK_INT >= 16) {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			size = mi.totalMem;
		} else {
			String meminfoPath = "/proc/meminfo";
			try {
				FileReader fr = new FileReader(meminfoPath);
				BufferedReader reader = new BufferedReader(fr);
				String firstLine = reader.readLine();
				size = Integer.valueOf(firstLine.split("\\s+")[1]).intValue() * 1024;
				reader.close();
			} catch (FileNotFoundException e) {
				// If the file can't be read, the size stays 0.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 获取唯一设备标识
	 */
	public static String getUniqueId(Context ctx) {
		// An empty device ID or MAC adds nothing, so the hash rests on whichever parts are
		// present.
		return HashUtils.hash(getAndroidId(ctx)
				+ getDeviceId(ctx)
				+ getMacAddress(ctx));
	}

	/**
	 * 读不到 IMEI 时生成设备标识并保存，之后每次返回同一个值
	 */
	public static String createDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("lib_device", Context.MODE_PRIVATE);
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = getUniqueId(context);
			// commit writes synchronously, so the ID is saved before it is returned.
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
