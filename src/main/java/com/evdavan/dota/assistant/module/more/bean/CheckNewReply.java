/*
 * Gson bean for the forum's new-reply check: newreplay holds the flag, appfid is read alongside
 * it, and toString prints only the flag.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 检查是否有新回复
 */
public class CheckNewReply {

    @Expose
    @SerializedName("newreplay")
    public boolean newreplay;

    @Expose
    @SerializedName("appfid")
    public int appfid;

    @Override
    public String toString() {
        return "UserPostFriends [hasNewReply=" + newreplay + "]";
    }


}
