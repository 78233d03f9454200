/*
 * Describes one entry in a message summary: a category code, title, content and time, all read
 * from JSON. TypeValue names the category codes. These codes are separate from Message.TypeValue:
 * alerts are 0 here but 3 there, so the two should not be compared directly.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Description :消息类型
 */
public class MessageType {

    @Expose
    @SerializedName("type")
    private int mType;  // 消息类型,0:提醒，1:好友，2:系统消息 3:私信

    @Expose
    @SerializedName("title")
    private String mTitle; // 标题

    @Expose
    @SerializedName("content")
    private String mContent; // 内容

    @Expose
    @SerializedName("time")
    private long mTime; // 内容时间

    /**
     * 消息提醒类型
     */
    public interface TypeValue {
        int ALERT = 0; // 提醒
        int FRIEND = 1; // 好友消息
        int SYSTEM_MESSAGE = 2; // 系统消息
        int CHAT_MESSAGE = 3; // 私信消息
    }

    public String getContent() {
        return mContent;
    }

    public long getTime() {
        return mTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mType = type;
    }
}
