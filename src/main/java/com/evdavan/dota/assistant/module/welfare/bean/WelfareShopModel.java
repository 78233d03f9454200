/*
 * Gson-mapped welfare shop item that is also Serializable, so it can travel through Java
 * serialization, for example inside a Bundle. Its fields are public. name, picUrl, left, isOver
 * and isExchanged have setters only and are read through the fields directly, while the rest also
 * have getters. Keys missing from the JSON leave left and exchangePrice at 0 and both flags false.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 福利商城里的一件实物，用虎符兑换
 */
public class WelfareShopModel implements Serializable {
    /**
     * Fixed at 1 so serialized copies still load after compatible field changes; changing it makes
     * previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("welfare_id")
    public String welfareId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("pic_url")
    public String picUrl;

    /**
     * 剩余数量
     */
    @Expose
    @SerializedName("left")
    public int left;

    /**
     * 活动是否已结束
     */
    @Expose
    @SerializedName("is_over")
    public boolean isOver;

    /**
     * 兑换所需虎符
     */
    @Expose
    @SerializedName("exchange_price")
    public int exchangePrice;

    @Expose
    @SerializedName("description")
    public String description;

    /**
     * 兑换规则
     */
    @Expose
    @SerializedName("rule")
    public String rule;

    /**
     * 当前用户是否已兑换过
     */
    @Expose
    @SerializedName("is_exchanged")
    public boolean isExchanged;

    public String getWelfareId() {
        return welfareId;
    }

    public void setWelfareId(String welfareId) {
        this.welfareId = welfareId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setOver(boolean isOver) {
        this.isOver = isOver;
    }

    public int getExchangePrice() {
        return exchangePrice;
    }

    public void setExchangePrice(int exchangePrice) {
        this.exchangePrice = exchangePrice;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setExchanged(boolean isExchanged) {
        this.isExchanged = isExchanged;
    }
}
