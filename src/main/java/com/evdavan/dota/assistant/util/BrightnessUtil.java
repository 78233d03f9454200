/*
 * Reads and writes screen brightness: system-wide values in Settings.System through the
 * ContentResolver, and the brightness of one Activity's window. Failed reads are printed and give
 * defaults (false, 0). Failed writes, such as when the app may not write system settings, are
 * printed and otherwise ignored. setScreenBrightness changes only the given window, while
 * saveScreenBrightness changes the system setting.
 */
package com.evdavan.dota.assistant.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtil {

    /**
     * 判断是否开启了自动亮度调节
     *
     * @param context
     * @return
     */
    public static boolean isAutoBrightness(Context context) {
        // Stays false when the brightness mode setting cannot be found.
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * 获取当前屏幕亮度值
     *
     * @param context
     * @return
     */
    public static int getScreenBrightness(Context context) {
        // Returned unchanged when the read fails, so a failure looks the same as a stored
        // brightness of 0.
        int nowBrightnessValue = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置屏幕亮度模式
     *
     * @param context
     * @param mode    0 手动模式，1 自动模式
     */
    public static void setScreenMode(Context context, int mode) {
        try {
            // The mode is written unchecked; per the javadoc, 0 is manual and 1 is automatic.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置当前屏幕亮度
     *
     * @param activity
     * @param screenBrightness
     */
    public static void setScreenBrightness(Context activity, int screenBrightness) {
        // The context must really be an Activity, or this cast throws ClassCastException.
        WindowManager.LayoutParams lp = ((Activity) activity).getWindow().getAttributes();
        // Maps the system 0–255 scale to the window's 0.0–1.0 scale, e.g. 128 gives 128/255 ≈
        // 0.502; inputs outside 0–255 give values outside that range.
        float f = screenBrightness / 255.0f;
        lp.screenBrightness = f;
        ((Activity) activity).getWindow().setAttributes(lp);
    }

    /**
     * 保存当前屏幕亮度值到系统设置
     *
     * @param context
     * @param brightness
     */
    public static void saveScreenBrightness(Context context, int brightness) {
        try {
            // The value is stored as given, with no range check.
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
