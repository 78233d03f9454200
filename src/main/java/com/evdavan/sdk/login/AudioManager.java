package com.evdavan.sdk.login;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.gametalk.voiceengine.PlayEventCallBack;
import com.gametalk.voiceengine.VoiceManage;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.util.ByteArrayStream;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * <p>语音管理类</p>
 */
public final class AudioManager {

    public interface AudioSaveCallback {

        void onSaved();
    }

    public interface AudioPlayerListener {

        void onLoadingAudio();

        void onPlayAudio();

        void onStopAudio();
    }

    private static final AudioManager INSTANCE = new AudioManager();
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, so
     * getInstance must first be called on a thread with a Looper (normally the main thread);
     * auto-stop callbacks are posted there.
     */
    private Handler handler = new Handler();
    private VoiceManage voiceManager = new VoiceManage();
    /**
     * Set only after the engine starts successfully and cleared by every stopPlaying; compared by
     * reference in playAudio.
     */
    private Message playingMessage;
    AudioPlayerListener listener;

    private AudioManager() {
    }

    public static AudioManager getInstance() {

        return INSTANCE;
    }

    private synchronized void saveAudioFile(Context context, String path, Message message) {

        try {
            // If the message already has a cached file the copy is skipped, so saving the same
            // message twice keeps the first file.
            String cachedPath = CacheManager.getInstance(context).getAudioCache().getFilePath("audio", String.valueOf((message).getMessageId()));
            if (TextUtils.isEmpty(cachedPath)) {
            } else {
                return;
            }
            final InputStream input = new FileInputStream(new File(path));
            final ByteArrayStream output = new ByteArrayStream();
            int len;
            // The source file is read one byte at a time into memory and stored as one array; any
            // exception during the copy only shows a toast.
            while ((len = input.read()) != (-1)) {
                output.write(len);
            }
            byte[] audio = output.toByteArray();
            output.close();
            input.close();
            CacheManager.getInstance(context).getAudioCache().put("audio", String.valueOf((message).getMessageId()), audio);
        } catch (Exception e) {
            ToastUtil.show(context, "存储语音文件失败！");
        }
    }

    final void stopPlaying(AudioPlayerListener listener) {

        voiceManager.Stop();
        if (listener != null) {
            listener.onStopAudio();
        }
        this.playingMessage = null;
    }

    /**
     * 开始播放，若该消息正在播放则停止
     */
    public final void playAudio(final Context context, final Message msg, final AudioPlayerListener listener) {

        this.listener = listener;
        // This is a reference comparison, so a different Message object with the same id counts as
        // a new request and restarts playback instead of stopping it.
        if (this.playingMessage != null && this.playingMessage == msg) {
            this.stopPlaying(listener);
        } else {
            String audioPath = CacheManager.getInstance(context).getAudioCache()
                    .getFilePath("audio", String.valueOf((msg).getMessageId()));
            if (TextUtils.isEmpty(audioPath)) {
                this.listener = listener;
                RequestExecutor.getInstance().sendRequest(context, new ApiRequest.Builder().setOperation(new RequestExecutor.NetworkOperation() {

                    @Override
                    public final StandardBaseResult onExecuteEvdavanNetworkInterface() {

                        StandardBaseResult result = new ApiClient(context).downloadVoice(SdkCore.getInstance().getAccount(context), msg);
                        byte[] audioData = (byte[]) result.getResult();
                        // Null or empty bytes give code 1 with a download message, and a failed
                        // cache write gives code 1 with a storage message; only a successful write
                        // returns the server result unchanged.
                        if (audioData != null && audioData.length != 0) {
                            if (CacheManager.getInstance(context).getAudioCache().put("audio", String.valueOf((msg).getMessageId()), audioData)) {
                                return result;
                            }
                            result.setMessage("存储语音文件失败！");
                        } else {
                            result.setMessage("下载语音文件失败！");
                        }
                        result.setCode(1);
                        return result;
                    }
                }).setCallback(new RequestExecutor.DefaultResultCallback() {

                    @Override
                    public final void onFail(StandardBaseResult result) {
                        super.onFail(result);
                        stopPlaying(listener);
                    }

                    @Override
                    public final void onNetworkError() {
                        super.onNetworkError();
                        stopPlaying(listener);
                    }

                    @Override
                    public final void onNoNetwork() {
                        super.onNoNetwork();
                        stopPlaying(listener);
                    }

                    @Override
                    public final void onStart() {
                        super.onStart();
                        AudioManager.this.listener = listener;
                        if (listener != null) {
                            listener.onLoadingAudio();
                        }
                    }

                    @Override
                    public final void onSuccess(StandardBaseResult result) {
                        super.onSuccess(result);

                        // After a successful download the cache now has a path, so this call takes
                        // the play branch.
                        playAudio(context, msg, listener);
                    }
                }).build());
            } else {
                // The engine plays one file at a time, so current playback is stopped (and this
                // listener gets onStopAudio) before the new file is opened.
                this.stopPlaying(listener);
                if (voiceManager.Open(false, audioPath)) {
                    this.voiceManager.SetPlayEventCallBack(new PlayEventCallBack() {

                        @Override
                        public final void PlayingIsAutoStop() {

                            // The engine's auto-stop callback is posted to the handler so that
                            // stopPlaying and the listener's UI updates run on the handler's
                            // thread.
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {

                                    stopPlaying(listener);
                                }
                            });
                        }
                    });
                    // If Open or Start fails, playingMessage stays null from the stop above and
                    // the listener receives no onPlayAudio.
                    if (voiceManager.Start()) {
                        this.listener = listener;
                        this.playingMessage = msg;
                        if (listener != null) {
                            listener.onPlayAudio();
                        }
                    }
                }
            }
        }
    }

    /**
     * 开始录制
     */
    public final void startRecording(Context context, String audio, BaseAdapter audioListAdapter) {

        this.stopPlaying(null);
        if (audioListAdapter != null) {
            audioListAdapter.notifyDataSetChanged();
        }
        // The sample rate is 16000 on Wi‑Fi and 8000 on any other network type; if the engine
        // rejects the rate it is stopped.
        if (NetworkUtil2.getInstance(context).getNetworkType() == ConnectivityManager.TYPE_WIFI ? !this.voiceManager.SetSamplerate(16000) :
                !this.voiceManager.SetSamplerate(8000)) {
            this.voiceManager.Stop();
        }
        // With an empty path nothing is recorded; a failed open is followed by a stop.
        if (!TextUtils.isEmpty(audio)) {

            boolean openSuccess = this.voiceManager.Open(true, audio);
            this.voiceManager.Start();
            if (!openSuccess) {
                this.voiceManager.Stop();
            }
        }
    }

    /**
     * 异步存储语音数据，存储结束后回调
     */
    public final void saveAudioAsync(final Context context, final String path, final Message message, final AudioSaveCallback callback) {
        // doInBackground runs the synchronized save off the main thread; onPostExecute calls back
        // on the main thread even when the save was skipped or failed.
        new android.os.AsyncTask() {

            @Override
            protected final Object doInBackground(Object[] params) {
                saveAudioFile(context, path, message);
                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onSaved();
                }
            }
        }.execute();
    }

    /**
     * @return the playingMessage
     */
    public final Message getPlayingMessage() {

        return this.playingMessage;
    }

    /**
     * 关闭已经打开的文件并停止播放
     */
    public final void stopCurrent() {
        // Uses the listener from the most recent playAudio call.
        stopPlaying(listener);

    }

    /**
     * 取得播放音频文件时长
     */
    public final int getFileLength() {
        return voiceManager.GetFileLength();
    }

    /**
     * 取得录音的时候音量大小
     */
    public final int getVolume() {
        return voiceManager.GetVolume();
    }
}
