/*
 * Runs the version check and the APK download through UpgradeService and interprets the replies.
 * Requests go out as Intents carrying an action code and, for check and download, this object
 * under RECEIVER. Replies arrive in onReceiveResult as result codes and are sent to four
 * listeners. A static IS_RUNNING flag shared by every instance blocks a second check while one is
 * active. When a version is found, its code is compared with the installed one: a bad-version
 * match or a minimum code above the installed one forces the upgrade, and optional prompts on
 * automatic checks are shown at most once per stored date.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.syvetro.net.NetworkUtil;
import com.syvetro.os.ResultClient;
import com.syvetro.ui.ToastManager;
import com.syvetro.util.LogUtils;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventListener;

public class UpgradeManager extends ResultClient {

    private static final String TAG = "UpgradeManager";

    /**
     * extra:动作代号
     */
    public static final String ACTION = "action";

    public static final int ACTION_CHECK_VERSION = 1;

    public static final int ACTION_STOP = 2;

    public static final int ACTION_PERFORM_UPGRADE = 3;

    /**
     * Passed to the ResultClient constructor together with a new Handler.
     */
    public static final int[] ACTIONS = {
            ACTION_CHECK_VERSION,
            ACTION_STOP,
            ACTION_PERFORM_UPGRADE
    };

    /**
     * extra:下载新版本的url
     */
    public static final String UPGRADE_URL = "url";

    /**
     * Preference key under which the date of the last handled version result is stored.
     */
    public static final String UPGRADE_CHECKDATE = "CheckDate";

    /**
     * extra:代表result receiver
     */
    public static final String RECEIVER = "receiver";

    /**
     * extra:下载完成的客户端存储路径
     */
    public static final String APK_PATH = "apkPath";

    public static final String UPGRADE = "upgrade";

    /**
     * Codes read from the ERRORCODE key of RESULT_ERROR bundles. Values 3 and 4 are shared with
     * UpgradeHelper's constants.
     */
    public static final int ERROR_CHECK_VERSION = 1;

    public static final String ERRORCODE = "error";

    public static final int ERROR_UPGRADE = 2;

    public static final int ERROR_CANCEL_UPGRADE = 3;

    public static final int ERROR_NO_NETWORK = 4;

    public static final String TOTAL = "total";

    public static final String READ = "read";

    /**
     * Result codes handled in onReceiveResult. Any other code falls through the switch with no
     * effect.
     */
    public static final int RESULT_VERSION_FOUND = 1;

    public static final int RESULT_ERROR = 2;

    public static final int RESULT_FILE_DOWNLOADED = 3;

    public static final int RESULT_PROGRESS = 4;

    private Context mContext;

    private OnCheckVersionListener mOnVersionFoundListener;

    /**
     * Static, so shared across instances. start and downloadFile set it, and stop plus the found,
     * error and downloaded results clear it.
     */
    private static volatile boolean IS_RUNNING = false;

    private SharedPreferences mPreference;

    private OnErrorListener mOnErrorListener;

    private OnFileDownloadedListener mOnFileDownloadedListener;

    private OnProgressListener mOnProgressListener;

    /**
     * Formatted once when the class is initialized, so it holds the date the class was loaded
     * rather than the date of each check.
     */
    private static final String CHECKDATE = new SimpleDateFormat("yyyy-MM-dd")
            .format(new Date());

    /**
     * Copied in start and read only when deciding whether an optional upgrade prompt is
     * suppressed.
     */
    private boolean mIsManual = false;

    public UpgradeManager(Context context) {
        // new Handler() binds to the looper of the thread that constructs the manager.
        super(new Handler(), ACTIONS);
        // The field is always null at this point, so the application context is always stored.
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
        mPreference = mContext.getSharedPreferences(Upgrade.UPGRADE_PREFER, Context.MODE_PRIVATE);
    }

    /**
     * 开始版本检测
     */
    public boolean start(boolean isManual) {
        boolean result = false;
        // With no network, the method shows a toast and returns false without changing IS_RUNNING
        // or mIsManual.
        if (NetworkUtil.getInstance(mContext).getNetworkType() == -1) {
            ToastManager.getInstance(mContext).makeToast(mContext.getResources()
                    .getString(R.string.network_error), false, false);
        } else {
            mIsManual = isManual;
            // The test and the set happen under the class lock, so only one caller across all
            // instances launches a check. The method returns true only for that caller.
            // onCheckStart is called synchronously and needs a listener already set.
            synchronized (UpgradeManager.class) {
                if (!IS_RUNNING) {
                    IS_RUNNING = true;
                    mContext.startService(obtainIntent(UpgradeManager.ACTION_CHECK_VERSION, true));
                    mOnVersionFoundListener.onCheckStart();
                    result = true;
                }
            }
        }
        return result;
    }

    public void stop() {
        // The stop intent is sent only while running, and it carries no receiver.
        if (IS_RUNNING) {
            IS_RUNNING = false;
            mContext.startService(obtainIntent(UpgradeManager.ACTION_STOP, false));
        }
    }

    private Intent obtainIntent(int action, boolean needReceiver) {
        Intent intent = new Intent(mContext, UpgradeService.class);
        intent.putExtra(UpgradeManager.ACTION, action);
        if (needReceiver) {
            // Attaches this object as the result receiver so replies reach onReceiveResult.
            intent.putExtra(UpgradeManager.RECEIVER, this);
        }
        return intent;
    }

    /**
     * 下载文件
     */
    public void downloadFile(String url) {
        // A null or empty URL throws before any state changes or the service starts.
        if (StringUtil.isNullOrEmpty(url)) {
            throw new RuntimeException("empty remote url");
        }

        // Marks the manager running, so start refuses new checks until a result clears the flag.
        IS_RUNNING = true;
        Intent intent = obtainIntent(UpgradeManager.ACTION_PERFORM_UPGRADE, true);
        intent.putExtra(UpgradeManager.UPGRADE_URL, url);
        mContext.startService(intent);
    }

    /**
     * 安装下载好的apk
     */
    public void upgrade(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            throw new RuntimeException("empty storage url");
        }
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context, not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 实现此方法，对版本检测Service返回的结果进行处理
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case RESULT_VERSION_FOUND:
                IS_RUNNING = false;
                mOnVersionFoundListener.onCheckStop();
                Upgrade upgrade = resultData.getParcelable(UPGRADE);
                boolean isForceUpgrade;
                // Returns 0 when the package lookup fails, so any positive server code then counts
                // as newer.
                int versionCode = getAppVersionCode();

                if (upgrade.getNewVersionCode() > versionCode) {
                    // String.split drops trailing empty strings and the length check skips inner
                    // ones; Integer.parseInt throws on non-numeric entries. Example: installed 10,
                    // new 12, bad "9,10," gives ["9","10"], which matches 10 and forces the
                    // upgrade.
                    String[] badVersions = upgrade.getBadVersion().split(",");
                    boolean isBadVersion = false;

                    for (String bad : badVersions) {
                        if (bad.length() > 0 && versionCode == Integer.parseInt(bad)) {
                            isBadVersion = true;
                            break;
                        }
                    }
                    if (mOnVersionFoundListener != null) {
                        if (isBadVersion || (upgrade.getMinVersionCode() > versionCode)) {
                            isForceUpgrade = true;
                            mOnVersionFoundListener.onNeedUpgradeFound(upgrade, isForceUpgrade);
                        } else {
                            isForceUpgrade = false;
                            // An optional upgrade found by an automatic check is reported as
                            // onNotFound when the stored date equals CHECKDATE; manual checks
                            // always prompt. Example: installed 10, new 12, min 8, automatic,
                            // stored date matching: the prompt is suppressed.
                            if (!mIsManual && CHECKDATE.equals(mPreference.getString(UPGRADE_CHECKDATE, ""))) {
                                mOnVersionFoundListener.onNotFound();
                            } else {
                                mOnVersionFoundListener.onNeedUpgradeFound(upgrade, isForceUpgrade);
                            }
                        }
                    }
                } else {
                    // Not newer: a stop intent is sent, then equal codes give onNewest and an
                    // installed code above the server's gives onNotFound.
                    mContext.startService(obtainIntent(UpgradeManager.ACTION_STOP, false));
                    if (mOnVersionFoundListener != null) {
                        if (upgrade.getNewVersionCode() == versionCode) {
                            mOnVersionFoundListener.onNewest();
                        } else {
                            mOnVersionFoundListener.onNotFound();
                        }
                    }
                }
                // Runs after every version-found result, whichever branch was taken. commit writes
                // synchronously.
                mPreference.edit().putString(UPGRADE_CHECKDATE, CHECKDATE).commit();
                break;

            case RESULT_ERROR:
                IS_RUNNING = false;
                mOnVersionFoundListener.onCheckStop();
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(resultData.getInt(ERRORCODE));
                }
                break;

            case RESULT_FILE_DOWNLOADED:
                IS_RUNNING = false;
                // Download completion also calls onCheckStop, and UpgradeHelper dismisses the
                // checking dialog only for manual checks.
                mOnVersionFoundListener.onCheckStop();
                if (mOnFileDownloadedListener != null) {
                    mOnFileDownloadedListener.OnFileDownloaded(resultData.getString(APK_PATH));
                }
                break;
            case RESULT_PROGRESS:
                // Progress results leave IS_RUNNING unchanged and are forwarded as (total, read).
                if (mOnProgressListener != null) {
                    mOnProgressListener.OnProgress(resultData.getInt(UpgradeManager.TOTAL),
                            resultData.getInt(UpgradeManager.READ));
                }
                break;
        }
    }

    /**
     * 版本检测回调接口
     */
    public static interface OnCheckVersionListener extends EventListener {

        public void onCheckStart();

        public void onCheckStop();

        /**
         * @param isForce 代表是否必须升级
         */
        public void onNeedUpgradeFound(Upgrade upgrade, boolean isForce);

        public void onNewest();

        public void onNotFound();
    }

    public void setOnCheckVersionListener(OnCheckVersionListener listener) {
        mOnVersionFoundListener = listener;
    }

    /**
     * 文件下载完成回调接口
     */
    public static interface OnFileDownloadedListener extends EventListener {
        public void OnFileDownloaded(String apkPath);
    }

    /**
     * 异常回调接口
     */
    public static interface OnErrorListener extends EventListener {
        public void onError(int errorCode);
    }

    /**
     * 下载进度回调接口
     */
    public static interface OnProgressListener extends EventListener {
        public void OnProgress(int total, int read);
    }

    public void setOnFileDownloadedListener(OnFileDownloadedListener listener) {
        mOnFileDownloadedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    /**
     * 获取本地版本号
     */
    public int getAppVersionCode() {
        int version = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage() + "");
        }
        return version;
    }
}
