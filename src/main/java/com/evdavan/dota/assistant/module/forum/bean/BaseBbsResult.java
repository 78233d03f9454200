package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 
 * 论坛返回值基类
 * 
 */
public class BaseBbsResult {

    /**
     * 一级板块ID
     */
    @Expose
    @SerializedName(value = "appfid")
    private String appfid;


}
