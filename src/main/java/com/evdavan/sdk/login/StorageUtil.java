/*
 * Builds and creates the directories the SDK writes files into. The base is a fixed folder on
 * external storage when it is mounted, otherwise under an app-private directory from
 * Context.getDir. Image and audio folders are subdirectories of that base.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtil {

    private static final String TAG = StorageUtil.class.getSimpleName();

    public static String getEvdavanDir(Context context) {
        String sdCardPath = null;
        // External storage is used only when its state is exactly MEDIA_MOUNTED; otherwise the
        // base goes under a private directory named after the package.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/laohulib/"
                    + (TextUtils.isEmpty(sdCardPath) ? "" : sdCardPath);
        } else {
            sdCardPath = context.getDir(context.getPackageName(), Context.MODE_PRIVATE).getAbsolutePath() + "/laohulib/"
                    + (TextUtils.isEmpty(sdCardPath) ? "" : sdCardPath);
        }
        createDir(sdCardPath);
        return sdCardPath;
    }

    /**
     * Throws IllegalArgumentException on null, then creates any missing parents and the directory;
     * mkdir results are not checked, so a failure goes unreported.
     */
    public static void createDir(String dirPath) {
        if (dirPath == null) {
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        }
        File f = new File(dirPath);
        if (!f.exists()) {
            File parentFile = f.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            f.mkdir();
        }
    }

    public static String getImageDir(Context context) {
        // 照片与剪裁后的图片存在这里，先建好目录
        createDir(getEvdavanDir(context) + "images/");
        return getEvdavanDir(context) + "images/";
    }

    public static boolean fileExists(String path) {
        // Counts as present only when the path is non-empty and the file has a non-zero length;
        // File.length gives 0 for a missing file, so an existing empty file also counts as absent.
        return !TextUtils.isEmpty(path) && new File(path).length() != 0l;
    }

    public static String getAudioDir(Context context) {
        return getEvdavanDir(context) + "audio/";
    }
}
