/*
 * Holds one user's entry in a friend list. Gson fills the user id, nickname, head image and friend
 * flag from the JSON keys "userId", "nickname", "headImg" and "isFriends", and subclasses inherit
 * all of these fields.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class AbsFriend {
    @SerializedName("userId")
    @Expose
    private long userId;
    @SerializedName("nickname")
    @Expose
    private String nickname;
    @SerializedName("headImg")
    @Expose
    private String headImg;
    /**
     * The JSON key is the plural "isFriends", while the field and its accessors use the singular
     * name.
     */
    @SerializedName("isFriends")
    @Expose
    private boolean isFriend;

    private boolean isShowMark;

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isShowMark() {
        return isShowMark;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setShowMark(boolean showMark) {
        isShowMark = showMark;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "AbsFriend{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", isFriend=" + isFriend +
                ", isShowMark=" + isShowMark +
                '}';
    }
}
