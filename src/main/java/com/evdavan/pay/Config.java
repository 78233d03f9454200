/*
 * Plain settings bean that BasePayManager turns into JSON with Gson, stores in shared preferences
 * and reads back; it holds no logic beyond getters, setters and toString.
 */
package com.evdavan.pay;

public class Config {
    /**
     * Gson matches JSON keys to these field names, so renaming a field makes values stored under
     * the old name read back as defaults.
     */
    private boolean isDebugLog;
    private int appId;
    private String appKey;
    private int channelId;
    private int screenOrientation;
    private boolean isFullScreen;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebugLog() {
        return isDebugLog;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * The no-argument constructor lets Gson build an instance when parsing stored JSON.
     */
    public Config() {
    }

    public void setAppId(final int appId) {
        this.appId = appId;
    }

    public void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(final int channelId) {
        this.channelId = channelId;
    }

    public void setDebugLog(final boolean debugLog) {
        isDebugLog = debugLog;
    }

    public void setFullScreen(final boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public void setScreenOrientation(final int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Lists every field, appKey included, in declaration order.
     */
    @Override
    public String toString() {
        return "Config{" +
                "isDebugLog=" + isDebugLog +
                ", appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                ", screenOrientation=" + screenOrientation +
                ", isFullScreen=" + isFullScreen +
                '}';
    }
}
