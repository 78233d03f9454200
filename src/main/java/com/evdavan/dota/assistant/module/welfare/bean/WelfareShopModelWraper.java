/*
 * Gson wrapper for the shop list reply: "welfarelist" fills a list of WelfareShopModel items and
 * "appfid" fills an int, each with a getter and setter.
 */
package com.evdavan.dota.assistant.module.welfare.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelfareShopModelWraper {
    /**
     * Public as well as exposed through the getter and setter, so callers can use either.
     */
    @Expose
    @SerializedName(value = "welfarelist")
    public List<WelfareShopModel> welfareShopModel;
    @Expose
    @SerializedName(value = "appfid")
    private int appfid;
    
    public List<WelfareShopModel> getWelfareShopModel() {
        return welfareShopModel;
    }
    public void setWelfareShopModel(List<WelfareShopModel> welfareShopModel) {
        this.welfareShopModel = welfareShopModel;
    }
    public int getAppfid() {
        return appfid;
    }
    public void setAppfid(int appfid) {
        this.appfid = appfid;
    }
    
}
