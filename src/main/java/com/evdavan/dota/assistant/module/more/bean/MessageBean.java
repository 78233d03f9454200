/*
 * One message-centre entry that is both a Gson model and an ORMLite row in the message table.
 * @Expose fields are filled from server JSON, and @DatabaseField fields are stored locally. msg_id
 * is the id column, so each server id maps to at most one row. The public slideView field has
 * neither annotation, so it is never parsed or stored; it only links the bean to its visible row
 * for ListViewCompat.
 */
package com.evdavan.dota.assistant.module.more.bean;

import com.evdavan.dota.assistant.module.more.slideview.SlideView;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息中心的一条消息，从服务器取回后存在本地 message 表，按 time 倒序分页读出
 */
@DatabaseTable(tableName = "message")
public class MessageBean {
    /**
     * The server's message id doubles as the table's primary key.
     */
    @Expose
    @SerializedName("msg_id")
    @DatabaseField(id = true)
    private String msg_id;

    /**
     * 0 系统消息，1 广播消息，2 文章评论回复，3 帖子回复
     */
    @Expose
    @SerializedName("type")
    @DatabaseField
    private long type;

    @Expose
    @SerializedName("content")
    @DatabaseField
    private String content;

    /**
     * 回复人昵称
     */
    @Expose
    @SerializedName("user_nickname")
    @DatabaseField
    private String user_nickname;

    @Expose
    @SerializedName("thread_title")
    @DatabaseField
    private String thread_title;

    @Expose
    @SerializedName("news_id")
    @DatabaseField
    private String news_id;

    @Expose
    @SerializedName("news_title")
    @DatabaseField
    private String news_title;

    @Expose
    @SerializedName("news_url")
    @DatabaseField
    private String news_url;

    @Expose
    @SerializedName("pic_url")
    @DatabaseField
    private String pic_url;

    @Expose
    @SerializedName("comment_count")
    @DatabaseField
    private long comment_count;

    /**
     * 消息时间（秒），本地列表按它排序
     */
    @Expose
    @SerializedName("time")
    @DatabaseField
    private long time;

    /**
     * 当前显示这条消息的行，不保存
     */
    public SlideView slideView;

    public String getMsg_id() {
        return msg_id;
    }

    public long getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getThread_title() {
        return thread_title;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getNews_title() {
        return news_title;
    }

    public String getNews_url() {
        return news_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public long getComment_count() {
        return comment_count;
    }
}
