/*
 * Gson model of one favourited forum thread. convertToPost copies its thread id, title, author,
 * time and reply count into a new Post, so the usual thread screens can show it. The favourite id
 * stays only on this object and is used to remove the favourite.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 收藏的帖子
 */
public class CollectPost {

    /**
     * 收藏id，取消收藏时用
     */
    @Expose
    @SerializedName("favid")
    private String favid;

    /**
     * 帖子id
     */
    @Expose
    @SerializedName("tid")
    private int tid;

    /**
     * The JSON subject key maps to title, which convertToPost passes to setTitle.
     */
    @Expose
    @SerializedName("subject")
    private String title;

    @Expose
    @SerializedName("author")
    private String author;

    /**
     * 发帖时间（秒）
     */
    @Expose
    @SerializedName("createdate")
    private long createdate;

    @Expose
    @SerializedName("replies")
    private int replies;

    public String getFavid() {
        return favid;
    }

    public String getAuthor() {
        return author;
    }

    public long getCreatedate() {
        return createdate;
    }

    public int getReplies() {
        return replies;
    }

    /**
     * 转成帖子，用于打开帖子详情和显示标题
     */
    public Post convertToPost() {
        Post post = new Post();
        post.setTid(tid);
        post.setTitle(title);
        post.setAuthor(author);
        post.setTime(createdate);
        post.setCommentNum(replies);
        return post;
    }
}
