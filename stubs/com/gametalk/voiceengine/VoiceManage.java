// Stand-in for the GameTalk voice engine class com.gametalk.voiceengine.VoiceManage.
package com.gametalk.voiceengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A silent device. Recording (Open(true, path), Start, Stop) writes 16-bit mono silence at the sample rate for
 * as long as it ran; playing (Open(false, path), Start) lasts as long as the file holds and then calls
 * PlayingIsAutoStop. Lengths are in ms; the volume is always 0.
 */
public class VoiceManage {
    private int samplerate = 8000;
    private boolean recording;
    private File file;
    private long startedAt;
    private PlayEventCallBack callBack;
    private Timer playTimer;

    public boolean SetSamplerate(int samplerate) {
        this.samplerate = samplerate;
        return true;
    }

    public boolean Open(boolean record, String path) {
        recording = record;
        file = new File(path);
        startedAt = 0;
        try {
            return record ? file.createNewFile() || file.isFile() : file.isFile();
        } catch (IOException e) {
            file = null;
            return false;
        }
    }

    public void SetPlayEventCallBack(PlayEventCallBack callBack) {
        this.callBack = callBack;
    }

    public synchronized boolean Start() {
        if (file == null) {
            return false;
        }
        startedAt = System.currentTimeMillis();
        if (!recording) {
            final PlayEventCallBack cb = callBack;
            playTimer = new Timer();
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Stop();
                    if (cb != null) {
                        cb.PlayingIsAutoStop();
                    }
                }
            }, GetFileLength());
        }
        return true;
    }

    public synchronized int GetFileLength() {
        if (file == null) {
            return 0;
        }
        if (recording) {
            return startedAt == 0 ? 0 : (int) (System.currentTimeMillis() - startedAt);
        }
        return (int) (file.length() * 1000 / (samplerate * 2));
    }

    public int GetVolume() {
        return 0;
    }

    public synchronized void Stop() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (recording && startedAt != 0) {
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(new byte[(int) ((System.currentTimeMillis() - startedAt) * samplerate * 2 / 1000)]);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = null;
        startedAt = 0;
    }
}
