/*
 * Gson target for the reply after a new thread is published. All three ids are read as ints,
 * unlike ReplyPostResult, which reads them as strings.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublishPostResult {

    @Expose
    @SerializedName("appfid")
    public int appfid;

    @Expose
    @SerializedName("tid")
    public int tid;

    /**
     * 发布帖子的id
     */
    @Expose
    @SerializedName("pid")
    public int pid;

    @Override
    public String toString() {
        return "PublishPostResult [appfid=" + appfid + ", tid=" + tid + ", pid=" + pid + "]";
    }
}
