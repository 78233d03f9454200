/*
 * Gson bean for a welfare exchange reply, holding "appfid" and "welfare_left" as public int
 * fields.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExchangeResult {
    
    @Expose
    @SerializedName(value = "appfid")
    public int appfid;
    @Expose
    @SerializedName(value = "welfare_left")
    public int welfareLeft;
}
