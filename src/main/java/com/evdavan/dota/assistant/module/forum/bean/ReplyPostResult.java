/*
 * Gson and Serializable target for the reply after a comment is posted. The forum, thread and post
 * ids come as strings. It also carries the returned comment list and the thread's new total reply
 * count from "threadreplies".
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ReplyPostResult implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("appfid")
    public String appFid;

    @Expose
    @SerializedName("tid")
    public String tid;

    @Expose
    @SerializedName("postlist")
    public List<Comment> comments;

    /**
     * 发布回复帖子的id
     */
    @Expose
    @SerializedName("pid")
    public String pid;

    /**
     * 帖子的总回复数量
     */
    @Expose
    @SerializedName("threadreplies")
    public int replyNumber;
}
