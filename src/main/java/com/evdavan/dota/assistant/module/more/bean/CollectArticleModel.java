/*
 * Read-only Gson model of one favourited article as the favourites list returns it. It holds the
 * favourite id used for removal, plus the article's id, title, digest, address, type and post
 * time. Unlike ArticleModel it has no setters and is not Serializable.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 收藏的文章
 */
public class CollectArticleModel {
    /**
     * 收藏id，取消收藏时用
     */
    @Expose
    @SerializedName("favid")
    private String favid;

    @Expose
    @SerializedName("article_id")
    private String articleId;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("digest")
    private String digest;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("type")
    private int type;

    /**
     * 发布时间（秒）
     */
    @Expose
    @SerializedName("post_time")
    private long postTime;

    public String getFavid() {
        return favid;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getDigest() {
        return digest;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public long getPostTime() {
        return postTime;
    }
}
