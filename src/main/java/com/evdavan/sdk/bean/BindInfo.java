/*
 * Records whether an account is bound to Sina and to QQ, plus the nickname on each service, read
 * from the JSON keys "sina", "sina_name", "qq" and "qq_name". Account stores this object as JSON
 * text in its bindRelation column.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BindInfo {
    /**
     * Each nickname is independent of its flag; nothing here clears a nickname when its bind flag
     * is false.
     */
    @SerializedName("sina")
    @Expose
    private boolean isSinaBind;
    @SerializedName("sina_name")
    @Expose
    private String sinaNickname;
    @SerializedName("qq")
    @Expose
    private boolean isQQBind;
    @SerializedName("qq_name")
    @Expose
    private String qqNickName;

    public String getQQNickName() {
        return qqNickName;
    }

    public String getSinaNickname() {
        return sinaNickname;
    }

    public boolean isQQBind() {
        return isQQBind;
    }

    public boolean isSinaBind() {
        return isSinaBind;
    }

    public void setQQBind(boolean QQBind) {
        isQQBind = QQBind;
    }

    public void setQQNickName(String qqNickName) {
        this.qqNickName = qqNickName;
    }

    public void setSinaBind(boolean sinaBind) {
        isSinaBind = sinaBind;
    }

    public void setSinaNickname(String sinaNickname) {
        this.sinaNickname = sinaNickname;
    }

    @Override
    public String toString() {
        return "BindInfo{" +
                "isSinaBind=" + isSinaBind +
                ", sinaNickname='" + sinaNickname + '\'' +
                ", isQQBind=" + isQQBind +
                ", qqNickName='" + qqNickName + '\'' +
                '}';
    }
}
