/*
 * Holds one snapshot of device and network details that DeviceInfoReporter fills through the
 * setters and ApiClient reads when sending logs. It holds only values and does no work of its own.
 * deviceName starts as "", breakout starts at 0, numbers start at 0, and the other strings stay
 * null until set. subscriberId and totalDisk have setters but no getters, so toString is the only
 * place in this class that reads them.
 */
package com.evdavan.sdk.diagnostic;

public final class LogParams
{
		/**
		 * Nothing but its initial value and resetBreakout write this field, so it stays 0.
		 */
		private int breakout = 0;
		private String deviceName = "";
		/**
		 * Set from StatFs in bytes; totalDisk is filled the same way.
		 */
		private long freeDisk;
		/**
		 * Set from ActivityManager.MemoryInfo.availMem, which is in bytes.
		 */
		private long freeMemory;
		/**
		 * Dotted IPv4 text from Wi-Fi, the value from NetworkUtil2 on cellular, or "no wifi".
		 */
		private String ip;
		private long totalDisk;
		private long totalMemory;
		private String appVersion;
		private String bssid;
		/**
		 * One of "cm", "cu", "ct" or "other" as DeviceInfoReporter assigns it.
		 */
		private String deviceCarrier;

		private String deviceId;

		private String deviceModel;

		private String deviceSys;

		private String extid;

		private String mac;

		/**
		 * "wifi", "cell" or "other".
		 */
		private String network;

		private String phoneNum;

		/**
		 * Holds the screen size as width "X" height in pixels, not a density.
		 */
		private String ppi;

		private String sdkVersion;

		private String ssid;
		/**
		 * Either "" or a lowercased id, after DeviceInfoReporter's filtering.
		 */
		private String subscriberId;
		private String uniqueId;

		public final String getAppVersion()
		{
			return this.appVersion;
		}

		public final int getBreakout()
		{
			return this.breakout;
		}

		public final String getBssid()
		{
			return this.bssid;
		}

		public final String getDeviceCarrier()
		{
			return this.deviceCarrier;
		}

		public final String getDeviceId()
		{
			return this.deviceId;
		}

		public final String getDeviceName()
		{
			return this.deviceName;
		}

		public final String getDeviceModel()
		{
			return this.deviceModel;
		}

		public final String getDeviceSys()
		{
			return this.deviceSys;
		}

		public final String getExtid()
		{
			return this.extid;
		}

		public final long getFreeDisk()
		{
			return this.freeDisk;
		}

		public final long getFreeMemory()
		{
			return this.freeMemory;
		}

		public final String getIp()
		{
			return this.ip;
		}

		public final String getMac()
		{
			return this.mac;
		}

		public final String getNetwork()
		{
			return this.network;
		}

		public final String getPhoneNum()
		{
			return this.phoneNum;
		}

		public final String getPpi()
		{
			return this.ppi;
		}

		public final String getSdkVersion()
		{
			return this.sdkVersion;
		}

		public final String getSsid()
		{
			return this.ssid;
		}

		public final long getTotalMemory()
		{
			return this.totalMemory;
		}

		public final String getUniqueId()
		{
			return this.uniqueId;
		}

		/**
		 * Sets the field back to 0; this is the only method besides the initialiser that writes
		 * it.
		 */
		public final void resetBreakout()
		{
			this.breakout = 0;
		}

		public final void setAppVersion(String appVersion)
		{
			this.appVersion = appVersion;
		}

		public final void setBssid(String bssid)
		{
			this.bssid = bssid;
		}

		public final void setDeviceCarrier(String deviceCarrier)
		{
			this.deviceCarrier = deviceCarrier;
		}

		public final void setDeviceId(String deviceId)
		{
			this.deviceId = deviceId;
		}

		public final void setDeviceModel(String deviceModel)
		{
			this.deviceModel = deviceModel;
		}

		public final void setDeviceName(String deviceName)
		{
			this.deviceName = deviceName;
		}

		public final void setDeviceSys(String deviceSys)
		{
			this.deviceSys = deviceSys;
		}

		public final void setExtid(String extid)
		{
			this.extid = extid;
		}

		public final void setFreeDisk(long freeDisk)
		{
			this.freeDisk = freeDisk;
		}

		public final void setFreeMemory(long freeMemory)
		{
			this.freeMemory = freeMemory;
		}

		public final void setIp(String ip)
		{
			this.ip = ip;
		}

		public final void setMac(String mac)
		{
			this.mac = mac;
		}

		public final void setNetwork(String network)
		{
			this.network = network;
		}

		public final void setPhoneNum(String phoneNum)
		{
			this.phoneNum = phoneNum;
		}

		public final void setPpi(String ppi)
		{
			this.ppi = ppi;
		}

		public final void setSdkVersion(String sdkVersion)
		{
			this.sdkVersion = sdkVersion;
		}

		public final void setSsid(String ssid)
		{
			this.ssid = ssid;
		}

		public final void setSubscriberId(String subscriberId)
		{
			this.subscriberId = subscriberId;
		}

		public final void setTotalDisk(long totalDisk)
		{
			this.totalDisk = totalDisk;
		}

		public final void setTotalMemory(long totalMemory)
		{
			this.totalMemory = totalMemory;
		}

		public final void setUniqueId(String uniqueId)
		{
			this.uniqueId = uniqueId;
		}

		/**
		 * Lists every field, with the labels PPI, SSID and BSSID in capitals. A null field prints
		 * as the text null inside the quotes.
		 */
		@Override
		public final String toString()
		{
			return "LogParams{ip='" + this.ip + '\'' + ", appVersion='" + this.appVersion + '\'' + ", deviceId='" + this.deviceId + '\'' + ", subscriberId='" + this.subscriberId + '\'' + ", mac='" + this.mac + '\'' + ", extid='" + this.extid + '\'' + ", deviceModel='" + this.deviceModel + '\'' + ", deviceSys='" + this.deviceSys + '\'' + ", deviceCarrier='" + this.deviceCarrier + '\'' + ", breakout=" + this.breakout + ", freeMemory=" + this.freeMemory + ", totalMemory=" + this.totalMemory + ", freeDisk=" + this.freeDisk + ", totalDisk=" + this.totalDisk + ", PPI='" + this.ppi + '\'' + ", network='" + this.network + '\'' + ", phoneNum='" + this.phoneNum + '\'' + ", uniqueId='" + this.uniqueId + '\'' + ", sdkVersion='" + this.sdkVersion + '\'' + ", SSID='" + this.ssid + '\'' + ", BSSID='" + this.bssid + '\'' + ", deviceName='" + this.deviceName + '\'' + '}';
		}
}
