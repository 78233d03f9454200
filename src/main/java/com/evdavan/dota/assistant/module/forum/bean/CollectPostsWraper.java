/*
 * Gson target for a page of favourite threads. The list comes from "forum_threadlist",
 * collectTotalNumber from "perpage" and pageNumber from "tpp".
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectPostsWraper {

    @Expose
    @SerializedName("forum_threadlist")
    public List<CollectPost> collectPosts;

    /**
     * 一页收藏数
     */
    @Expose
    @SerializedName("perpage")
    public int collectTotalNumber;


    /**
     * 页数
     */
    @Expose
    @SerializedName("tpp")
    public int pageNumber;

}
