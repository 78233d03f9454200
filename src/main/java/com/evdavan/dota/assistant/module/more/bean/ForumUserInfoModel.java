/*
 * Serializable result of the forum login, holding the two identifiers appfid and fid that Gson
 * fills from the exposed fields and callers read through plain accessors.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 论坛用户信息
 */
public class ForumUserInfoModel implements Serializable {

    @Expose
    private int appfid;

    @Expose
    private int fid;

    public int getAppfid() {
        return appfid;
    }

    public void setAppfid(int appfid) {
        this.appfid = appfid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    
}
