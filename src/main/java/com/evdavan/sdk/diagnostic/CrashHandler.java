/*
 * Installs itself as the process-wide uncaught-exception handler and turns a crash into a report.
 * When an exception arrives, it shows a toast on a separate Looper thread. It then adds the
 * package version and every static Build field to a shared Properties map, and writes that map
 * plus the stack trace as key=value lines. The text is handed to DeviceInfoReporter for upload and
 * is also written to a file on external storage. After a three-second pause the process kills
 * itself. init must run first, because the handler reads the stored context.
 */
package com.evdavan.sdk.diagnostic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
   */
  private static final CrashHandler instance = new CrashHandler();
  Context context;
  /**
   * Shared between uncaughtException, which fills it, and saveCrashReport, which adds time and
   * trace and then serialises it. Entries persist on the singleton across calls.
   */
  private Properties crashInfo = new Properties();

  private Thread.UncaughtExceptionHandler defaultHandler;

  private CrashHandler()
  {
  }

  public static CrashHandler getInstance()
  {
    return instance;
  }

  /**
   * Used only for logging; a null throwable yields the text "No Exception".
   */
  private static String getStackTraceString(Throwable throwable)
  {
    String str;
    if (throwable != null)
    {
      StringWriter stringWriter = new StringWriter();
      throwable.printStackTrace(new PrintWriter(stringWriter));
      str = stringWriter.toString();
    }
    else
    {
      str = "No Exception";
    }
    return str;
  }

  /**
   * Builds the report text, starts its upload, and writes it to a file. Returns the file path, or
   * null if the write failed.
   */
  private String saveCrashReport(Throwable throwable)
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    throwable.printStackTrace(printWriter);

    Throwable cause = throwable.getCause();
    // Appends every cause in the chain after the top-level trace.
    while (cause != null)
    {
      cause.printStackTrace(printWriter);
      cause = cause.getCause();
    }

    String stackTrace = stringWriter.toString();
    printWriter.close();
    // Hyphens instead of colons keep the timestamp usable as a file name, e.g. 2024-01-05
    // 13-07-42.txt.
    String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
    this.crashInfo.put("CURRENT_TIME", time);
    this.crashInfo.put("STACK_TRACE", stackTrace);

    String path = null;
    StringBuilder report = new StringBuilder();

    // Properties is a hash table, so the report lines come out in no fixed order.
    Iterator<Map.Entry<Object, Object>> iterator = this.crashInfo.entrySet().iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // The upload is started before the file write, so it is attempted even when the write
        // fails.
        DeviceInfoReporter.getInstance().uploadCompressedLog(this.context, report.toString());
        try
        {
          File storageDirectory = Environment.getExternalStorageDirectory();
          // Resulting path: external storage root, then the package name as a folder, then the
          // timestamp with .txt.
          File reportFile = new File(storageDirectory + "/" + this.context.getPackageName() + "/" + time + ".txt");
          if (!reportFile.getParentFile().exists())
            reportFile.getParentFile().mkdirs();
          // The default platform charset is used to encode the report bytes.
          FileOutputStream outputStream = new FileOutputStream(reportFile);
          outputStream.write(report.toString().getBytes());
          outputStream.close();
          path = reportFile.getPath();
        }
        catch (Exception e)
        {
          Logger.error("CrashHandler", "an error occured while writing report file...", e);
        }
        return path;
      }

      Map.Entry<Object, Object> entry = iterator.next();
      report.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
    }
  }

  /**
   * Must be called before any crash; it stores the context and records the previous default
   * handler before replacing it.
   */
  public final void init(Context context)
  {
    this.context = context;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable)
  {
    if (throwable != null)
    {
      Logger.info("CrashHandler", getStackTraceString(throwable));

      // Toast needs a thread with a prepared Looper. Looper.loop() never returns here, so this
      // thread runs until the process is killed.
      new Thread()
      {
        @Override
        public final void run()
        {
          Looper.prepare();
          ToastUtil.show(CrashHandler.this.context, "对不起，程序出错了，请重试。");
          Looper.loop();
        }
      }
      .start();

      Logger.info("CrashHandler", getStackTraceString(throwable));
      Context context = this.context;
      try
      {
        // Failure to find the package only skips the two version entries; collection goes on.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
        if (packageInfo != null)
        {
          this.crashInfo.put("versionName", packageInfo.versionName == null ? "not set" : packageInfo.versionName);
          // versionCode is stored as an Integer object because Properties holds Objects.
          this.crashInfo.put("versionCode", Integer.valueOf(packageInfo.versionCode));
        }
      }
      catch (PackageManager.NameNotFoundException e)
      {
        Logger.error("CrashHandler", "Error while collect package info", e);
      }
      // Reads every declared field of Build through reflection with a null receiver, which works
      // because they are static. A field that fails is logged and skipped.
      for (Field field : Build.class.getDeclaredFields())
      {
        try
        {
          field.setAccessible(true);
          this.crashInfo.put(field.getName(), field.get(null));
          Logger.debug("CrashHandler", field.getName() + " : " + field.get(null));
        }
        catch (Exception e)
        {
          Logger.error("CrashHandler", "Error while collect crash info", e);
        }
      }
      // These three keys are added explicitly on top of the Build fields.
      this.crashInfo.put("VERSION_CODES.BASE", Integer.valueOf(1));
      this.crashInfo.put("SDK", Build.VERSION.SDK);
      this.crashInfo.put("VERSION.RELEASE", Build.VERSION.RELEASE);
      // saveCrashReport runs inside the log call, so its path (or null) is what gets logged.
      Logger.debug("CrashHandler", "lib project crashed, message saved to:" + saveCrashReport(throwable));
    }
    // The sleep also runs for a null throwable, so the process still dies without a report.
    try
    {
      // Gives the toast thread and the upload task three seconds before the process ends.
      Thread.sleep(3000L);
    }
    catch (InterruptedException e)
    {
      Logger.error("CrashHandler", "Error : ", e);
    }
    // killProcess normally ends the process at once; System.exit with status 10 follows as a
    // second way out.
    Process.killProcess(Process.myPid());
    System.exit(10);
  }
}
