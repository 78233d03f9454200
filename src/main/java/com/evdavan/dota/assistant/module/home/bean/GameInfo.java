/*
 * Read-only Gson model of one game entry: name, icon address and a status code, where STATUS_SHOW
 * marks normal display.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 游戏列表里的一个游戏
 */
public class GameInfo {
    /**
     * 正常显示；其他状态显示提示标签
     */
    public static final int STATUS_SHOW = 1;

    @Expose
    @SerializedName("app_name")
    private String appName;

    @Expose
    @SerializedName("icon")
    private String icon;

    /**
     * Any value other than STATUS_SHOW calls for a hint label.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public String getAppName() {
        return appName;
    }

    public String getIcon() {
        return icon;
    }

    public int getStatus() {
        return status;
    }
}
