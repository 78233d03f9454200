/*
 * Carries one user entry parsed by Gson, with id, nickname, headImg, sex, distance, game info and
 * update time bound to JSON keys, plus a local ifSayHello flag; accessors and toString expose the
 * values.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLbsView {

    @SerializedName("userId")
    @Expose
    private long userId;

    @SerializedName("nickname")
    @Expose
    private String nickname;

    @SerializedName("headImg")
    @Expose
    private String headImg;

    @SerializedName("sex")
    @Expose
    private String sex;

    /**
     * distance is an int, so a fractional JSON number here makes parsing fail.
     */
    @SerializedName("distance")
    @Expose
    private int distance;

    @SerializedName("gameInfo")
    @Expose
    private String gameInfo;

    @SerializedName("updateTime")
    @Expose
    private long updateTime;

    private boolean ifSayHello = false;

    public int getDistance() {
        return distance;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }


    public boolean isIfSayHello() {
        return ifSayHello;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setIfSayHello(boolean ifSayHello) {
        this.ifSayHello = ifSayHello;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * toString leaves out ifSayHello and prints updateTime in quotes although it is a long.
     */
    @Override
    public String toString() {
        return "UserLbsView{" +
                "userId=" + userId +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", sex=" + sex +
                ", distance=" + distance +
                ", gameInfo='" + gameInfo + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
