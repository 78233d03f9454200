/*
 * Gift-key record from the user's prize list; its constructor stamps TYPE_CDKEY into the inherited
 * welfareType so code holding a WelfareBase can tell it apart from physical items.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 我的礼包
 */
public class MyCdkeyInfo extends WelfareBase {

    @Expose
    public String icon;
    @Expose
    @SerializedName("welfare_id")
    public String welfareId;
    @Expose
    public String name;
    @Expose
    public String keycode;
    @Expose
    @SerializedName("time")
    public long time;
    @Expose
    @SerializedName("exchange_instruction")
    public String exchangeInstruction;

    public MyCdkeyInfo() {
        welfareType = TYPE_CDKEY;
    }

}
