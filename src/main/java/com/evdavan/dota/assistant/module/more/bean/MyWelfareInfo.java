/*
 * Physical-reward record parsed from the forum's welfare list, carrying the item, its exchange
 * details and the contact fields; the constructor marks it TYPE_SHOP in the shared welfareType.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 我的实物信息
 */
public class MyWelfareInfo extends WelfareBase {

    @Expose
    @SerializedName("welfare_id")
    public String welfareId;
    @Expose
    public String name;
    @Expose
    public String icon;
    @Expose
    public String description;
    @Expose
    @SerializedName("exchange_time")
    public long exchangeTime;

    @Expose
    @SerializedName("family_name")
    public String familyName;

    @Expose
    public String rule;
    @Expose
    public String mobile;
    @Expose
    public String qq;
    @Expose
    public String address;

    @Expose
    @SerializedName("exchange_price")
    public int exchangePrice;

    @Expose
    @SerializedName("store_id")
    public long storeId;

    @Expose
    public boolean is_over;
    @Expose
    public int left;

    /**
     * Gson calls this no-argument constructor when it builds each list entry, so parsed records
     * also get TYPE_SHOP rather than the default 0.
     */
    public MyWelfareInfo() {
        welfareType = TYPE_SHOP;
    }

    @Override
    public String toString() {
        return "MyWelfareInfo [goodsId=" + welfareId + ", name="
                + name + ", icon=" + icon + ", welfare_type=" + welfareType
                + "]";
    }

}
