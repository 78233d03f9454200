/*
 * Holds an application's id, key and channel id. appKey starts as an empty string and channelId as
 * -1 until set.
 */
package com.evdavan.sdk.bean;

public class AppInfo {
    private int appId;
    private String appKey = "";
    private int channelId = -1;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        // Appends Object.toString, which adds the class name and a hex hash code.
        return "AppInfo{" +
                "appId=" + appId +
                ", appKey='" + appKey + '\'' +
                ", channelId=" + channelId +
                "} " + super.toString();
    }
}
