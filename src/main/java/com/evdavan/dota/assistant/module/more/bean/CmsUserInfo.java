/*
 * Serializable profile bean filled by Gson from the app server's user-info replies, with setters
 * for local edits. Gender is stored as a numeric code and shown as a Chinese label, and both
 * tiger-ticket accessors work on coin_count.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 更多模块/cms用户信息
 */
public class CmsUserInfo implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * 可以签到
     */
    @Expose
    @SerializedName("can_signed_in")
    private boolean canSignedIn;

    /**
     * 姓名
     */
    @Expose
    @SerializedName("family_name")
    private String familyName;

    /**
     * 手机号
     */
    @Expose
    private String mobile;
    /**
     * qq号
     */
    @Expose
    private String qq;


    /**
     * 老虎币
     */
    @Expose
    @SerializedName("tiger_ticket_count")
    private int tigerTicketCount;

    /**
     * 老虎币
     */
    @Expose
    @SerializedName("coin_count")
    private int coin_count;

    /**
     * 地址
     */
    @Expose
    private String address;

    /**
     * 0代表男，1代表女
     */
    @Expose
    private int gender;

    /**
     * 是否有新消息 0没有 1有
     */
    @Expose
    @SerializedName("has_new_msg")
    private int has_new_msg;

    public void setCoin_count(int coin_count) {
        this.coin_count = coin_count;
    }

    /**
     * Adds the given amount to coin_count; a negative amount lowers it, and no bound or overflow
     * check is made.
     */
    public void addCoin_count(int coin_count) {
        this.coin_count += coin_count;
    }

    public int getCoin_count() {
        return coin_count;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getHas_new_msg() {
        return has_new_msg;
    }

    public void setHas_new_msg(int has_new_msg) {
        this.has_new_msg = has_new_msg;
    }

    /**
     * Maps code 0 to "男" and any other value, not just 1, to "女".
     */
    public String getGender() {
        return (gender == 0 ? "男" : "女");
    }

    /**
     * Turns a label back into a request code: "男" gives 0, while "女", null or any other text gives
     * 1.
     */
    public static int convertGenderStringToGenderCode(String genderStr) {
        return (null != genderStr && "男".equals(genderStr) ? 0 : 1);
    }

    /**
     * Returns coin_count, so this and getCoin_count report the same number.
     */
    public int getTigerTicketCount() {
        return coin_count;
    }

    /**
     * Writes coin_count, so it overrides any value set through setCoin_count or addCoin_count.
     */
    public void setTigerTicketCount(int tigerTicketCount) {
        this.coin_count = tigerTicketCount;
    }

    public boolean isCanSignedIn() {
        return canSignedIn;
    }

    public void setCanSignedIn(boolean canSignedIn) {
        this.canSignedIn = canSignedIn;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

}
