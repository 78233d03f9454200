/*
 * Gathers device, network, memory and disk details into a cached LogParams and sends logs to the
 * server on background tasks. collectDeviceInfo fills every field once; collectNetworkInfo
 * refreshes the changing part: network, carrier, memory, disk and Wi-Fi. getLogParams is what the
 * tasks call from their background threads. It builds the snapshot on first use and refreshes the
 * network part on each later call. The three task classes differ only in payload: plain event data
 * with an account, gzip-then-Base64 crash text, or a startup report.
 */
package com.evdavan.sdk.diagnostic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.DeviceUtil2;
import com.evdavan.sdk.util.NetworkUtil2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class DeviceInfoReporter
{
  /**
   * Eager singleton; context and logParams live on this one instance for the whole process.
   */
  private static final DeviceInfoReporter instance = new DeviceInfoReporter();
  private Context context;
  /**
   * Null until the first collection; after that it is reused and partly refreshed, never rebuilt.
   */
  private LogParams logParams;

  private DeviceInfoReporter()
  {
  }

  public static DeviceInfoReporter getInstance()
  {
    return instance;
  }

  /**
   * Full collection: builds a new LogParams, fills the identity and device fields, then delegates
   * the changing fields to collectNetworkInfo.
   */
  private void collectDeviceInfo(Context context)
  {
    this.logParams = new LogParams();
    this.logParams.setUniqueId(DeviceUtil2.getUniqueId(context));
    this.logParams.setAppVersion(getVersionName(context));
    this.logParams.setDeviceId(DeviceUtil2.getDeviceId(context));
    String subscriberId;
    try
    {
      // Without the phone permission this throws SecurityException, which is treated as an empty
      // id.
      subscriberId = ((TelephonyManager)context.getSystemService("phone")).getSubscriberId();
    }
    catch (SecurityException e)
    {
      subscriberId = "";
    }
    // Empty, fifteen zeros and "0" all become ""; any other value is lowercased. For example, "0"
    // gives "" and "ABC123" gives "abc123".
    this.logParams.setSubscriberId(!TextUtils.isEmpty(subscriberId) && !subscriberId.equals("000000000000000") && !subscriberId.equals("0") ? subscriberId.toLowerCase() : "");
    this.logParams.setMac(DeviceUtil2.getMacAddress(context));
    this.logParams.setExtid(DeviceUtil2.getAndroidId(context));
    this.logParams.setDeviceModel(Build.MODEL);
    this.logParams.setDeviceSys(Build.VERSION.RELEASE);
    this.logParams.resetBreakout();
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Stores width and height in pixels, e.g. "1080X1920", under the ppi field.
    this.logParams.setPpi(displayMetrics.widthPixels + "X" + displayMetrics.heightPixels);

    collectNetworkInfo(context);
  }

  /**
   * Returns "" when the package lookup fails. It can also return null if the package has no
   * versionName set.
   */
  private static String getVersionName(Context context)
  {
    String versionName = "";
    try
    {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // the version name stays empty
    }
    return versionName;
  }

  /**
   * Called on every getLogParams after the first, so everything it sets reflects the time of the
   * latest log rather than of startup.
   */
  private void collectNetworkInfo(Context context)
  {
    // The code treats 1 as Wi-Fi and 0 as cellular; other values only set network to "other".
    if (NetworkUtil2.getInstance(context).getNetworkType() == 1)
    {
      WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
      String ip;
      if (wifiManager != null && wifiManager.getConnectionInfo() != null)
      {
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
      }
      else
      {
        ip = "no wifi";
      }
      this.logParams.setIp(ip);
      this.logParams.setNetwork("wifi");
    }
    else if (NetworkUtil2.getInstance(context).getNetworkType() == 0)
    {
      this.logParams.setIp(NetworkUtil2.getLocalIpAddress());
      this.logParams.setNetwork("cell");
    }
    else {
      // No IP is set in this branch, so a value from an earlier call stays in place.
      this.logParams.setNetwork("other");
    }

    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
    // The SIM operator code is compared against fixed values; three of them map to "cm", and an
    // empty or unlisted code falls through to "other".
    if (telephonyManager.getSimOperator().equals("46000"))
      this.logParams.setDeviceCarrier("cm");
    else if (telephonyManager.getSimOperator().equals("46002"))
      this.logParams.setDeviceCarrier("cm");
    else if (telephonyManager.getSimOperator().equals("46007"))
      this.logParams.setDeviceCarrier("cm");
    else if (telephonyManager.getSimOperator().equals("46001"))
      this.logParams.setDeviceCarrier("cu");
    else if (telephonyManager.getSimOperator().equals("46003"))
      this.logParams.setDeviceCarrier("ct");
    else {
      this.logParams.setDeviceCarrier("other");
    }

    String phoneNum = DeviceUtil2.getPhoneNumber(context);

    // A null number leaves any earlier value unchanged.
    if (phoneNum != null) {
      this.logParams.setPhoneNum(phoneNum);
    }
    ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    // availMem is in bytes.
    this.logParams.setFreeMemory(memoryInfo.availMem);

    this.logParams.setTotalMemory(DeviceUtil2.getTotalMemory(context));

    File dataDirectory = Environment.getDataDirectory();
    StatFs statFs = new StatFs(dataDirectory.getPath());
    long freeDisk;
    // API 18 added the byte-count methods; older releases multiply block size by block count.
    if (Build.VERSION.SDK_INT >= 18)
    {
      freeDisk = statFs.getAvailableBytes();
    }
    else
    {
      long availableBlocks = statFs.getAvailableBlocks();
      // Block size is an int, but multiplying it by the long block count is done in long
      // arithmetic, so large disks do not overflow.
      freeDisk = statFs.getBlockSize() * availableBlocks;
    }
    this.logParams.setFreeDisk(freeDisk);

    File dataDirectory2 = Environment.getDataDirectory();
    StatFs statFs2 = new StatFs(dataDirectory2.getPath());
    long totalDisk;
    if (Build.VERSION.SDK_INT >= 18)
    {
      totalDisk = statFs2.getTotalBytes();
    }
    else
    {
      long blockCount = statFs2.getBlockCount();
      totalDisk = statFs2.getBlockSize() * blockCount;
    }
    this.logParams.setTotalDisk(totalDisk);

    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
    DeviceUtil2.WifiNetworkInfo wifiNetworkInfo = new DeviceUtil2.WifiNetworkInfo();

    // If there is no WifiManager or no connection info, ssid and bssid keep WifiNetworkInfo's
    // initial values.
    if (wifiManager != null)
    {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null)
      {
        wifiNetworkInfo.ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        if (!TextUtils.isEmpty(bssid))
        {
          // A BSSID of "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF"; null or empty becomes "".
          bssid = bssid.replace(":", "");
        }
        if (TextUtils.isEmpty(bssid))
        {
          bssid = "";
        }
        else
        {
          bssid = bssid.toUpperCase();
        }
        wifiNetworkInfo.bssid = bssid; } 
    }
    this.logParams.setSsid(wifiNetworkInfo.ssid);
    this.logParams.setBssid(wifiNetworkInfo.bssid);
    this.logParams.setDeviceName(DeviceUtil2.getDeviceName());
    // Read from a string resource by name; a missing resource makes getString3 throw.
    this.logParams.setSdkVersion(ResourceUtils.getString3(context, "lib_laohusdk_version"));
  }

  /**
   * Stores the context and does the full collection only when no snapshot exists yet. It must run
   * before getLogParams, which uses the stored context.
   */
  public final void init(Context context)
  {
    this.context = context;
    if (this.logParams == null)
      collectDeviceInfo(this.context);
  }

  public final void sendLog(Context context, String data)
  {
    sendLogForAccount(context, data, null);
  }

  /**
   * The task gets the application context, so it does not hold on to a caller's Activity while it
   * runs.
   */
  public final void sendLogForAccount(Context context, String data, Account account)
  {
    new EventLogTask(context.getApplicationContext(), data, account).start();
  }

  /**
   * synchronized because several tasks can call it from different background threads. All of them
   * share and mutate the same LogParams instance.
   */
  public final synchronized LogParams getLogParams()
  {
    if (this.logParams == null)
    {
      collectDeviceInfo(this.context);
    }
    else
    {
      collectNetworkInfo(this.context);
    }
    return this.logParams;
  }

  public final void sendStartupLog(Context context)
  {
    new StartupLogTask(context).start();
  }

  public final void uploadCompressedLog(Context context, String data)
  {
    new CompressedLogTask(context.getApplicationContext(), data).start();
  }

  /**
   * Sends crash text as Base64 of gzip. No account is attached, and the result is ignored.
   */
  private final class CompressedLogTask extends StandardResultTask
  {
    private Account account;
    private Context context;
    private String data;

    public CompressedLogTask(Context context, String data)
    {
      // The same super call with an empty string and false appears in all three tasks.
      super(context, "", false);
      this.context = context;
      this.data = data;
      this.account = null;
    }

    // gzip-compresses the UTF-8 bytes of the text; null for empty text or on failure
    private byte[] compress(String text) {
      byte[] compressed = null;
      if (!TextUtils.isEmpty(text))
      {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
          GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
          gzipOutputStream.write(text.getBytes("utf-8"));
          gzipOutputStream.close();
          compressed = byteArrayOutputStream.toByteArray();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      return compressed;
    }

    @Override
    protected final void handleResult(StandardBaseResult<?> result)
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      ApiClient apiClient = new ApiClient(this.context);
      // compress returns null for empty data or on failure; nothing is sent then.
      byte[] compressed = compress(this.data);
      if (compressed == null)
        return null;
      // Base64 flag 0 is DEFAULT, which inserts line breaks into the encoded text.
      String encoded = new String(Base64.encode(compressed, 0));
      // getLogParams runs here, on the task's background thread, so the network refresh happens
      // off the caller's thread.
      apiClient.logError(DeviceInfoReporter.this.getLogParams(), encoded, this.account);
      return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
    }
  }

  /**
   * Asks ApiClient to report an app start; it sends no LogParams of its own and ignores the
   * result.
   */
  private final class StartupLogTask extends StandardResultTask
  {
    private Context context;

    public StartupLogTask(Context context)
    {
      super(context, "", false);
      this.context = context;
    }

    @Override
    protected final void handleResult(StandardBaseResult<?> result)
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      ApiClient apiClient = new ApiClient(this.context);
      apiClient.reportStartLog();
      return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
    }
  }

  /**
   * Sends a plain event string, with an optional account, along with the current LogParams.
   */
  private final class EventLogTask extends StandardResultTask
  {
    private Account account;
    private Context context;
    private String data;


    public EventLogTask(Context context, String data, Account account)
    {
      super(context, "", false);
      this.context = context;
      this.data = data;
      this.account = account;
    }

    @Override
    protected final void handleResult(StandardBaseResult<?> result)
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      new ApiClient(this.context).logAction(DeviceInfoReporter.this.getLogParams(), this.data, this.account);
      return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
    }
  }
}
