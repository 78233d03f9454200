/*
 * Turns UpgradeManager callbacks into dialogs, toasts and host notifications. Calling start
 * registers four listeners and launches a version check. A found version produces a confirmation
 * dialog, and its positive button starts the download and a progress dialog that progress
 * callbacks keep updating. On completion the progress dialog closes and the installer is launched.
 * Two state fields tie the callbacks together: mIsManual decides whether the checking dialog and
 * the informational toasts appear, and isForceUpgrade, set when a version is found, makes the
 * download and error paths call onForceClose on the host.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.syvetro.net.NetworkUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.R;

public class UpgradeHelper {

    private Context mContext;

    private UpgradeManager mUpgradeManager;

    /**
     * True when the current check was requested by the user. It gates the checking dialog and the
     * "latest" and "no update" toasts.
     */
    private boolean mIsManual;

    private UpgradeProgressDialog mUpgradeProgressDialog;

    private UpgradeProgressDialog mCheckingProgressDialog;

    private OnApkUpgradeChecked monApkUpgradChecked;

    /**
     * Written in onNeedUpgradeFound and read later by the download-complete and error handlers to
     * decide whether the host must close.
     */
    private boolean isForceUpgrade;

    /**
     * These values equal UpgradeManager's ERROR_CANCEL_UPGRADE and ERROR_NO_NETWORK (3 and 4), so
     * locally raised codes and service codes can go through the same onError switch.
     */
    public static final int ERROR_CANCEL_UPGRADE = 3;
    public static final int ERROR_NO_NETWORK = 4;

    /**
     * The manager is built here, but its listeners are only attached in start.
     */
    public UpgradeHelper(Context context, OnApkUpgradeChecked onApkUpgradeChecked) {
        mContext = context;
        monApkUpgradChecked = onApkUpgradeChecked;
        mUpgradeManager = new UpgradeManager(context);
    }

    /**
     * 设置监听器
     */
    private void setUpgradeServiceListener() {
        mUpgradeManager.setOnCheckVersionListener(onCheckVersionListener);
        mUpgradeManager.setOnProgressListener(onProgressListener);
        mUpgradeManager.setOnFileDownloadedListener(onFileDownloadedListener);
        mUpgradeManager.setOnErrorListener(onErrorListener);
    }

    /**
     * mIsManual and the listeners must be set before mUpgradeManager.start. That method calls
     * onCheckStart on the registered listener right away, and onCheckStart reads mIsManual.
     */
    public void start(boolean isManual) {
        mIsManual = isManual;
        setUpgradeServiceListener();
        mUpgradeManager.start(isManual);
    }

    /**
     * 创建升级版本对话框
     */
    private void buildVersionFoundDialog(final Context context, final Upgrade upgrade,
                                         boolean isForceUpgrade) {
        // Builds HTML markup: the version name in bold, then a red warning line that is filled
        // only for forced upgrades (an empty string otherwise), the upgrade text and the
        // description. For a non-forced "2.1" the red font tag is empty but its line break
        // remains.
        String message = String.format(context.getResources().getString(R.string.upgrade_dialog_version)
                        + "<b>%s</b><br/><font color='#af1e18'>%s</font><br/>%s<br/>%s",
                upgrade.getNewVersionName(),
                isForceUpgrade ? context.getResources().getString(R.string.upgrade_dialog_badversion) : "",
                context.getResources().getString(R.string.upgrade_text),
                upgrade.getDescription());
        UpgradeDialog.Builder dialogBuilder = new UpgradeDialog.Builder(context)
                .setTitle(R.string.upgrade_title_versionfound)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade_button_upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                        // A network type of -1 is treated as no connection. Routing it through
                        // onErrorListener reuses the network toast and the forced-close handling.
                        if (NetworkUtil.getInstance(context).getNetworkType() == -1) {
                            onErrorListener.onError(ERROR_NO_NETWORK);
                        } else {
                            // The download intent goes out before the progress dialog exists.
                            // showDownloadProgress ignores any update that arrives while the
                            // dialog is null or not showing.
                            mUpgradeManager.downloadFile(upgrade.getApkUrl());
                            setProgressDialog(context);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No case in the error switch handles ERROR_CANCEL_UPGRADE, so its only
                        // effect is the forced-close branch.
                        onErrorListener.onError(ERROR_CANCEL_UPGRADE);
                        dialog.dismiss();
                    }
                });
        Dialog dialog = dialogBuilder.create();
        // Back cannot dismiss the dialog, so the two buttons are the only ways out and each one
        // reports a result.
        dialog.setCancelable(false);
        //由于程序在异步执行，检测完版本之后，如果在dialog弹出的空档如果对应Activity被destroy，会抛出异常
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 创建下载进度对话框
     */
    private void setProgressDialog(final Context context) {
        // A new progress dialog is created on each download and replaces the previous reference.
        mUpgradeProgressDialog = new UpgradeProgressDialog(context);
        // 1: 水平进度条样式
        mUpgradeProgressDialog.setProgressStyle(1);
        // Starts indeterminate with the "connecting" message and stays that way until a progress
        // call reports a known total.
        mUpgradeProgressDialog.setIndeterminate(true);
        mUpgradeProgressDialog.setMessage(context.getResources().getString(R.string.upgrade_title_connecting));
        mUpgradeProgressDialog.setCancelable(false);
        mUpgradeProgressDialog.setProgressNumberFormatter(new UpgradeProgressDialog.Formatter() {
            @Override
            public String format(int current, int max) {
                // Converts bytes to megabytes with two decimals. For example, current 1572864 and
                // max 5242880 give "1.50MB/5.00MB".
                return String.format("%.2fMB/%.2fMB", current / (1024.0 * 1024.0), max / (1024.0 * 1024.0));
            }
        });
        mUpgradeProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.upgrade_stop), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        // Stops the service and then reports a cancel, so a forced upgrade still
                        // ends in onForceClose.
                        mUpgradeManager.stop();
                        onErrorListener.onError(ERROR_CANCEL_UPGRADE);
                    }
                });
        mUpgradeProgressDialog.show();
    }

    /**
     * 显示下载进度
     *
     * @param count      总大小
     * @param size       当前大小
     */
    private void showDownloadProgress(final Context context,
                                      int count, int size) {

        // count is the total size, with -1 meaning unknown, and size is the number of bytes read
        // so far; this matches the OnProgress(total, current) call.
        if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
            if (count == -1) {
                mUpgradeProgressDialog.setIndeterminate(true);
                //此处加上这句，确保进入下载进度时total能大于current，否则会出现current>total的现象
                mUpgradeProgressDialog.setMax(size);
            } else {
                // The switch to determinate mode happens only on the first call with a known
                // total: the message changes and max is set once, and later calls only move the
                // progress. For example, (-1, 2048) keeps the bar indeterminate with max 2048,
                // then (10485760, 4096) switches it to max 10485760 with progress 4096.
                if (mUpgradeProgressDialog.isIndeterminate()) {
                    mUpgradeProgressDialog.setIndeterminate(false);
                    mUpgradeProgressDialog.setMessage(context.getResources().getString(
                            R.string.upgrade_title_downloading));
                    mUpgradeProgressDialog.setMax(count);
                }
            }
            mUpgradeProgressDialog.setProgress(size);
        }
    }

    /**
     * 版本检测进度对话框
     */
    private void showCheckingDialog() {
        // Uses the helper's stored context. This dialog is not made non-cancelable.
        mCheckingProgressDialog = new UpgradeProgressDialog(mContext);
        mCheckingProgressDialog.setMessage(mContext.getResources().getString(R.string.upgrade_checking));
        mCheckingProgressDialog.show();
    }

    private void dismissCheckingDialog() {
        // Relies on showCheckingDialog having run. Both calls are gated by the same mIsManual
        // check in the listener, so they pair up.
        mCheckingProgressDialog.dismiss();
    }

    /**
     * 下载进度对话框
     */
    private void dismissUpgradeDialog() {
        if (mUpgradeProgressDialog != null && mUpgradeProgressDialog.isShowing()) {
            mUpgradeProgressDialog.dismiss();
        }
    }

    /**
     * onCheckStart and onCheckStop both test mIsManual, so the checking dialog is only shown and
     * dismissed for manual checks.
     */
    private UpgradeManager.OnCheckVersionListener onCheckVersionListener
            = new UpgradeManager.OnCheckVersionListener() {
        public void onCheckStart() {
            if (mIsManual) {
                showCheckingDialog();
            }
        }

        @Override
        public void onCheckStop() {
            if (mIsManual) {
                dismissCheckingDialog();
            }
        }

        public void onNeedUpgradeFound(Upgrade upgrade, boolean isForce) {
            // The flag is stored before the dialog is built so that the later download and error
            // handlers can read it.
            isForceUpgrade = isForce;
            buildVersionFoundDialog(mContext, upgrade, isForce);
        }

        public void onNewest() {
            if (mIsManual) {
                ToastManager.getInstance(mContext).makeToast(
                        mContext.getResources().getString(R.string.upgrade_latest), false, false);
            }
            // The host is told about the newest version on both manual and automatic checks.
            // onNotFound does not notify the host.
            monApkUpgradChecked.onNewestVersion();
        }

        public void onNotFound() {
            if (mIsManual) {
                ToastManager.getInstance(mContext).makeToast(
                        mContext.getResources().getString(R.string.upgrade_noupdate), false, false);
            }
        }
    };

    private UpgradeManager.OnProgressListener onProgressListener = new UpgradeManager.OnProgressListener() {
        public void OnProgress(int total, int current) {
            // The argument order (total, current) matches showDownloadProgress's (count, size).
            showDownloadProgress(mContext, total, current);
        }
    };

    private UpgradeManager.OnFileDownloadedListener onFileDownloadedListener
            = new UpgradeManager.OnFileDownloadedListener() {
        public void OnFileDownloaded(String apkPath) {
            // Closes the progress dialog, launches the installer for the downloaded file, and only
            // then asks the host to close if the upgrade was forced.
            dismissUpgradeDialog();
            mUpgradeManager.upgrade(apkPath);
            if (isForceUpgrade) {
                monApkUpgradChecked.onForceClose();
            }
        }
    };

    private UpgradeManager.OnErrorListener onErrorListener = new UpgradeManager.OnErrorListener() {
        public void onError(int errorCode) {
            // Only ERROR_UPGRADE and ERROR_NO_NETWORK show a toast. Other codes, such as cancel
            // (3) or check failure (1), go straight to the forced-close check.
            switch (errorCode) {
                case UpgradeManager.ERROR_UPGRADE:
                    ToastManager.getInstance(mContext).makeToast(
                            mContext.getResources().getString(R.string.upgrade_fail), false, false);
                    dismissUpgradeDialog();
                    break;
                case ERROR_NO_NETWORK:
                    String msg = mContext.getResources().getString(R.string.network_error);
                    ToastManager.getInstance(mContext).makeToast(msg, false, false);
                    break;
            }
            //判断是否强制关闭应用
            if (isForceUpgrade) {
                // new Handler() binds to the current thread's looper, so onForceClose runs there
                // 500 ms later instead of immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        monApkUpgradChecked.onForceClose();
                    }
                }, 500L);
            }
        }
    };


    /**
     * 更新后的回调接口
     */
    public interface OnApkUpgradeChecked {
        public void onNewestVersion();

        public void onForceClose();
    }
}
