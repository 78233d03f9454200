/*
 * Reply body for the welfare-list request: appfid plus the entries parsed from the "welfarelist"
 * key, read and replaced through the accessors.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的实物信息数据
 */
public class MyWelfateInfoWraper {

    @Expose
    @SerializedName("appfid")
    private int appfid;

    /**
     * The field shares the element type's name; the fully qualified type in the accessors is that
     * same bean class.
     */
    @Expose
    @SerializedName("welfarelist")
    public List<MyWelfareInfo> MyWelfareInfo;

    public List<com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo> getMyWelfareInfo() {
        return MyWelfareInfo;
    }

    public void setMyWelfareInfo(
            List<com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo> myWelfareInfo) {
        MyWelfareInfo = myWelfareInfo;
    }

    public int getAppfid() {
        return appfid;
    }

    public void setAppfid(int appfid) {
        this.appfid = appfid;
    }
}
