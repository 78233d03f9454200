/*
 * Background service that handles intents keyed by an "action" extra and reports back through a
 * ResultClient. A registering intent stores the receiver in mClient. onHandleIntent then does one
 * of two jobs: it checks for a new version, trying the network first and falling back to the copy
 * cached by UpgradeUtil, or it downloads the APK to storage. Results go out through send with code
 * 1 (upgrade info), 2 (error, with "error" 1 for the check and 2 for the download), 3 (download
 * finished) or 4 (progress). The download thread, the progress timer and the cancel path share
 * mTimer, mHasRead and mStopped.
 */
package com.evdavan.dota.assistant.module.upgrade;

import com.syvetro.net.ServerSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.syvetro.net.NetworkUtil;
import com.syvetro.os.ConcurrentIntentService;
import com.syvetro.os.ResultClient;
import com.syvetro.util.LogUtils;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.util.FileManager;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class UpgradeService extends ConcurrentIntentService {

    /**
     * Fires the once-per-second progress reports during a download; both stop and downloadFile's
     * cleanup cancel it and set it to null, so each checks for null because either may run first.
     */
    private Timer mTimer;

    /**
     * Running count of bytes written to the APK, read by the timer thread for progress and
     * compared with the content length at the end.
     */
    private int mHasRead = 0;

    /**
     * Written by the cancel action and read on the thread running the download; volatile so that
     * thread sees the write.
     */
    private volatile boolean mStopped = false;

    /**
     * Set by action 1; until then send drops every message.
     */
    private ResultClient mClient;

    public UpgradeService() {
        super("UpgradeManager", false);
        mTimer = new Timer();
    }

    /**
     * Action 1 stores the receiver, and action 2 marks the service stopped and tears it down; the
     * method returns false only for cancel, and that value goes back to ConcurrentIntentService.
     */
    @Override
    protected boolean onPreHandleIntent(Intent msg) {
        boolean result = false;
        switch (msg.getIntExtra("action", 0)) {
        case 1: { // register the result receiver
            mClient = msg.getParcelableExtra("receiver");
            result = true;
            break;
        }
        case 2: { // cancel
            mStopped = true;
            stop();
            break;
        }
        default: {
            result = true;
            break;
        }
        }
        return result;
    }

    /**
     * A fresh answer from Downloader overwrites the cached copy, while a null answer falls back to
     * the cache; the method returns false only when neither source has anything, and otherwise
     * puts the info under "upgrade".
     */
    private boolean checkVersion(Bundle data) {
        boolean result = false;
        Downloader downloader = new Downloader(getApplicationContext());
        Upgrade info = downloader.checkSoftUpdate();
        if (info != null) {
            UpgradeUtil.updateUpgradeInfo(UpgradeService.this, info);
        } else {
            info = UpgradeUtil.getUpgradeInfo(UpgradeService.this);
        }
        if (info == null) {
            result = false;
        } else {
            data.putParcelable("upgrade", info);
            result = true;
        }
        return result;
    }

    @Override
    protected void onHandleIntent(Intent msg) {
        switch (msg.getIntExtra("action", 0)) {
        case 1: { // check version
            Bundle data = new Bundle();
            try {
                if (checkVersion(data)) {
                    send(1, data);
                } else {
                    data.putInt("error", 1);
                    send(2, data);
                }
            } catch (Exception e) {
                data.putInt("error", 1);
                send(2, data);
                LogUtils.e("ConcurrentIntentService", e.getMessage() + "");
                stop();
            }

            break;
        }
        case 3: { // download
            Bundle data = new Bundle();
            try {
                // Keeps the device awake for the whole transfer; the finally block releases the
                // wake lock whether the download succeeds, fails or throws.
                NetworkUtil.getInstance(UpgradeService.this).acquireWakeLock(false);
                if (downloadFile(msg.getStringExtra("url"), data)) {
                    send(3, data);
                } else if (!mStopped) {
                    data.putInt("error", 2);
                    send(2, data);
                }
            } catch (IOException ex) {
                data.putInt("error", 2);
                send(2, data);
                LogUtils.e("ConcurrentIntentService", ex.getMessage() + "");
            } finally {
                NetworkUtil.getInstance(UpgradeService.this).releaseWakeLock();
                stop();
            }
            break;
        }
        default: {
            LogUtils.e("ConcurrentIntentService", "Unsupported action");
            stop();
            break;
        }
        }
    }

    /**
     * The null check is needed because downloadFile's finally block may already have cancelled and
     * cleared mTimer.
     */
    private void stop() {
        cancel();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        stopSelf();
    }

    private void send(int what, Bundle data) {
        if (mClient != null) {
            mClient.send(what, data);
        }
    }

    /**
     * Applies ServerSetting.rewrite to the URL and fetches it with a 10 s connect timeout and a 20
     * s read timeout. A 200 response is streamed into laohudota.apk, while any other status
     * returns false with nothing written. An IOException propagates to onHandleIntent.
     */
    private boolean downloadFile(String url, final Bundle data) throws IOException {
        HttpClient httpClient=new DefaultHttpClient();
        HttpParams params=httpClient.getParams();
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        HttpGet get=new HttpGet(ServerSetting.rewrite(url));
        boolean result=httpClient.execute(get, new ResponseHandler<Boolean>() {

            @Override
            public Boolean handleResponse(HttpResponse response) throws IOException {
                Boolean result = false;
                if(response.getStatusLine().getStatusCode()!= HttpStatus.SC_OK){
                    result = false;
                }else {
                    BufferedOutputStream outputStream = null;
                    InputStream inputStream = null;
                    // getContentLength is -1 when the server sends no length, and then the final
                    // comparison fails.
                    long size = response.getEntity().getContentLength();
                    try {
                        inputStream = response.getEntity().getContent();

                        String path;
                        // External storage is used when it is mounted, after the APK directory is
                        // created; otherwise the file goes to the app's files directory, opened
                        // world-readable.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果有sdcard
                            path = FileManager.APK_PATH + "laohudota.apk";
                            FileManager.makeDirs(FileManager.APK_PATH);
                            outputStream = new BufferedOutputStream(new FileOutputStream(path));
                        } else {// 用当前app的私用目录
                            path = getFilesDir() + "/laohudota.apk";
                            outputStream = new BufferedOutputStream(openFileOutput("laohudota.apk", Context.MODE_WORLD_READABLE));
                        }
                        // Stored before any bytes arrive, so every progress message and the final
                        // code 3 message carry the path.
                        data.putString("apkPath", path);

                        byte[] buffer = new byte[8 * 1024];
                        int len;
                        data.putInt("total", (int) size);

                        // report download progress every second
                        mTimer.schedule(new TimerTask() {
                            // Runs on the Timer thread, first at once and then every 1000 ms,
                            // reusing the shared bundle; a four-second download therefore sends
                            // about five code 4 messages.
                            @Override
                            public void run() {
                                data.putInt("read", mHasRead);
                                send(4, data);
                            }
                        }, 0, 1000);

                        // Thread.interrupted also clears the interrupt flag, and an interrupted
                        // copy leaves mHasRead short of size, so the result is false; a
                        // 3,145,728-byte file needs at least 384 reads of 8 KB.
                        while (!Thread.interrupted()) {
                            if ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                                mHasRead += len;
                            } else {
                                break;
                            }
                        }
                        // 共读取的字节数与文件大小相等
                        result = (mHasRead == size);
                    } finally {
                        // Closing the output flushes the buffered tail, and stopping the timer
                        // here ends progress reports along with the transfer.
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }

                return result;
            }
        });
        return result;
    }

}
