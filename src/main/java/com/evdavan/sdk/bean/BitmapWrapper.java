/*
 * Pairs a Bitmap with a long last-update time. Both are plain fields set by callers, and nothing
 * here computes or checks the time.
 */
package com.evdavan.sdk.bean;

import android.graphics.Bitmap;

public class BitmapWrapper {
    private Bitmap bitmap;
    private long lastUpdateTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String toString() {
        return "BitmapWrapper{" +
                "bitmap=" + bitmap +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
