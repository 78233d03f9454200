/*
 * Gson target for a thread's favourite status. The "favid" value is kept private and read through
 * isCollected and getCollectId.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostCollector {

    @Expose
    @SerializedName("favid")
    private int collectId;

    @Expose
    @SerializedName("appfid")
    public int appFid;

    public boolean isCollected() {
        // Any non-zero favid, even a negative one, means the thread is in favourites. 0 means it
        // is not.
        return collectId != 0;
    }

    public int getCollectId() {
        return collectId;
    }

    @Override
    public String toString() {
        return "CheckCollect [appFid=" + appFid + ", collectId=" + collectId + "]";
    }


}
