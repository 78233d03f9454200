/*
 * Checks for, installs and launches other apps through PackageManager and intents. checkApkExist
 * treats a successful ApplicationInfo lookup as present and NameNotFoundException as absent;
 * installAPK hands an existing file to the system installer, otherwise shows a toast; launchAPK
 * starts a package's launcher intent when it has one. The methods share no state.
 */
package com.evdavan.dota.assistant.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;

import java.io.File;

public class ApkManager {

    /**
     * 通过包名查看手机上是否存在相关的apk
     *
     * @param context     Context
     * @param packageName 包名
     * @return 若存在true, 否则false
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // When StringUtil.isNullOrEmpty accepts the name, false is returned without querying
        // PackageManager.
        if (!com.syvetro.util.StringUtil.isNullOrEmpty(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 安装一个APK文件
     *
     * @param context Context
     */
    public static void installAPK(Context context, String apkPath) {
        //执行应用安装
        File file = new File(apkPath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //Set the MIME type of the intent parameter to "application/vnd.android.package-archive".
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // The intent is started from the application context, which is not an Activity, so it
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } else {
            Toast.makeText(context, R.string.get_file_fail, Toast.LENGTH_LONG).show();
        }
    }


    public static void launchAPK(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();

//检索目标包下所定义的与android.intent.category.LAUNCHER action相对应的activity。

        intent = packageManager.getLaunchIntentForPackage(packageName);
        // Packages without a launcher activity give null, and the method then returns without
        // starting anything or reporting it.
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

}
