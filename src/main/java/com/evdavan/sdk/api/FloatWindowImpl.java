/*
 * Stores full-screen and orientation choices in preferences and forwards them, along with the
 * debug flag, to the pay manager, and starts or stops the floating view through FloatManager.
 * Starting requires a logged-in account and an Activity context; onResume and onPause simply start
 * and stop without forcing. The instance shares adsorb state between setCanAdsorbMove and the
 * four-argument startFloatView, so a value set at runtime overrides the one passed at start.
 */
package com.evdavan.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.floatwindow.FloatManager;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

public final class FloatWindowImpl implements FloatWindowApi {

    /**
     * Counts setCanAdsorbMove calls; once nonzero, the stored canAdsorbMove replaces the
     * enableAdsorbMove argument. For example setCanAdsorbMove(false) followed by a start with true
     * runs without adsorb movement.
     */
    private int adsorbSetCount;
    private boolean canAdsorbMove;

    @Override
    public void setFullScreen(Context context, boolean isFullScreen) {
        PreferenceStore.getInstance().saveBooleanPref(context, "isFullScreen", isFullScreen);
        SdkCore.getInstance().getPayManager(context).setFullScreen(isFullScreen);
    }

    @Override
    public void setScreenOrientation(Context context, int orientation) {
        PreferenceStore.getInstance().saveInt(context, "screenOrientation", orientation);
        SdkCore.getInstance().getPayManager(context).setScreenOrientation(orientation);
    }

    @Override
    public int getScreenOrientation(Context context) {
        return PreferenceStore.getInstance().getIntPref(context, "screenOrientation");
    }

    @Override
    public boolean isFullScreen(Context context) {
        // Defaults to true when the preference was never saved.
        return PreferenceStore.getInstance().getBooleanPref(context, "isFullScreen", true);
    }

    @Override
    public void setDebugMode(Context context, boolean enableDebugLog) {
        Logger.setDebug(enableDebugLog);
        SdkCore.getInstance().getPayManager(context).setDebugLog(enableDebugLog);
    }

    @Override
    public void onResume(Context context) {
        startFloatView(context);
    }

    @Override
    public void onPause(Context context) {
        stopFloatView(context, false);
    }

    /**
     * Returns silently without an account; a non-Activity context gets a toast from
     * warnIfNotActivity and also stops here.
     */
    @Override
    public void startFloatView(Context context) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            return;
        } else if (FloatWindowImpl.warnIfNotActivity(context)) {
            return;
        }
        FloatManager.getInstance().startService(context);
    }

    @Override
    public void setCanAdsorbMove(boolean canAdsorb) {
        this.canAdsorbMove = canAdsorb;
        adsorbSetCount++;
    }

    @Override
    public boolean getCanAdsorbMove() {
        return canAdsorbMove;
    }

    /**
     * Returns true after showing a toast when the context is not an Activity, which callers treat
     * as a signal to return.
     */
    private static boolean warnIfNotActivity(Context context) {
        if (!(context instanceof Activity)) {
            ToastUtil.show(context, "startFloatView接口传递Context参数错误！");
            return true;
        }
        return false;
    }

    @Override
    public void startFloatView(final Context context, FloatView.Direction gravity, float positionRatio, boolean enableAdsorbMove) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            return;
        } else if (FloatWindowImpl.warnIfNotActivity(context)) {
            // 防止用户给传递了ApplicationContext，以至于后续弹出Dialog出错
            return;
        }

        boolean alertState = PreferenceStore.getInstance().getBooleanPref(context,
                "preference_floatview_setting_alert_state", false);
        // The floating-window reminder shows only while the flag is unsaved: it is saved as soon
        // as the dialog is shown, whichever button is pressed later.
        if (!alertState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtils.getResourceId(context,
                    "LibDialog", "style"));
            builder.setAlertMessage("是否已开启悬浮窗？\n[系统设置->应用程序->当前应用]").setPositiveButton("设置", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings button opens this app's details page in system settings.
                    startInstalledAppDetails(context, context.getPackageName());
                }
            }).setNegativeButton("关闭", null);
            builder.create().show();
            PreferenceStore.getInstance().saveBooleanPref(context, "preference_floatview_setting_alert_state",
                    true);
        }

        boolean isEnabledAdsorbMove = enableAdsorbMove;
        if (adsorbSetCount == 0) {
            // 启动的时候
            isEnabledAdsorbMove = enableAdsorbMove;
        } else {
            // 运行时候设置
            isEnabledAdsorbMove = canAdsorbMove;
        }

        FloatManager.getInstance().start(context, gravity, positionRatio, isEnabledAdsorbMove);
    }

    /**
     * On API 9 and later it uses the public details action with a package URI; below that it
     * targets the settings component directly, naming the package in an extra whose key depends on
     * whether the level is 8.
     */
    private static void startInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;  
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) ;  
            Uri uri = Uri.fromParts("package", packageName, null);  
            intent.setData(uri);  
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）  
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。  
            String appPkgName = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";  
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");  
            intent.putExtra(appPkgName, packageName);
        }
        // Started from the caller's Context, which startFloatView has already checked to be an
        // Activity.
        context.startActivity(intent);
    }

    @Override
    public void stopFloatView(Context context, boolean forceStop) {
        // forceStop is passed through unchanged; onPause passes false.
        FloatManager.getInstance().stop(context, forceStop);
    }

}
