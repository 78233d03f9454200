/*
 * Gson bean for one comment, with each field read from the snake_case JSON key named in its
 * @SerializedName.
 */
package com.evdavan.dota.assistant.module.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 评论
 */
public class ArticleComment {

    /**
     * id
     */
    @Expose
    @SerializedName("comment_id")
    public String comment_id;

    /**
     * 头像
     */
    @Expose
    @SerializedName("user_pic")
    public String user_pic;
    /**
     * 昵称
     */
    @Expose
    @SerializedName("user_nickname")
    public String user_nickname;
    /**
     * 内容
     */
    @Expose
    @SerializedName("content")
    public String content;

    /**
     * Read from JSON key user_id; like every field here it stays null when the key is absent.
     */
    @Expose
    @SerializedName("user_id")
    public String user_id;


}
