/*
 * Static helpers that read this app's version code and name, read and switch the system's
 * automatic brightness and auto-rotate settings through a ContentResolver, and check free space on
 * external storage. The methods hold no state and are independent of each other; the version reads
 * fall back to 0 or "", and the setting reads fall back to false when the setting is missing.
 */
package com.syvetro.util;

import android.content.ContentResolver;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;

/**
 * <p>
 * 系统工具类
 * </p>
 * 
 */
public class SystemUtil {

	/**
	 * 本应用的版本号，读取失败时为 0
	 */
	public static int getVersionCode(android.content.Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 本应用的版本名，读取失败时为 ""
	 */
	public static String getVersionName(android.content.Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	
	public static boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automicBrightness = false;
        try {
            // True only when the mode equals the automatic constant; a missing setting is printed
            // and reported as false, the same as manual mode.
            automicBrightness = Settings.System.getInt(aContentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public static void enableAutoBrightness(ContentResolver aContentResolver) {
        // Writing to Settings.System needs the app to hold permission to change system settings;
        // without it the platform throws.
        Settings.System.putInt(aContentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static boolean isAutoScreenOrientation(ContentResolver aContentResolver) {
        boolean isAuto = false;
        try {
            // Auto-rotate is stored as 1 for on and 0 for off, and any value other than 1 counts
            // as off, matching what the enable and disable methods below write.
            isAuto = Settings.System.getInt(aContentResolver,
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return isAuto;
    }

    public static void enableAutoOrientation(ContentResolver contentResolver) {
        Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    public static void disableAutoOrientation(ContentResolver contentResolver) {
        Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    public static void disableAutoBrightness(ContentResolver aContentResolver) {
        Settings.System.putInt(aContentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
	
	
	
	/**
	 * <p>
	 * 是否有足够的SD内存空间
	 * </p>
	 * 
	 * @param mSizeMb 存储卡剩余空间大小(兆)
	 * @return boolean 有足够空间返回true
	 */
	public static boolean isAvaiableSpace(int mSizeMb) {
		// Stays false when external storage is not mounted, so no space check is done in that
		// case.
		boolean mIsHasSpace = false; // 是否有足够的空间
		
		String mSdcard = Environment.getExternalStorageState();
		if (mSdcard.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			long mBlockSize = statfs.getBlockSize();
			long mBlocks = statfs.getAvailableBlocks();
			// Both factors are long, so the product cannot overflow int; e.g. 1,000,000 blocks of
			// 4096 bytes give 4,096,000,000 bytes, which integer division by 1,048,576 truncates
			// to 3906 MB.
			long mAvailableSpace = mBlocks * mBlockSize / (1024 * 1024); // 文件系统可用容量
			// The comparison is strict, so asking for exactly the free amount fails; e.g. with
			// 3906 MB free, mSizeMb 3906 returns false and 3905 returns true.
			if (mAvailableSpace > mSizeMb) {
				mIsHasSpace = true;
			}
		}
		return mIsHasSpace;
	}
	
	
	

}
