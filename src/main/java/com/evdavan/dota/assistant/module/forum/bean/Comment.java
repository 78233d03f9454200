/*
 * Serializable Gson model of one reply floor in a thread: ids, author, avatar, floor label,
 * timestamp and HTML body, all settable after parsing. Getters exist for pid and the display
 * fields, but not for tid or first, which are only written.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 帖子的一层回复
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 回复id
     */
    @Expose
    @SerializedName("pid")
    private int pid;

    /**
     * 所属帖子id
     */
    @Expose
    @SerializedName("tid")
    private int tid;

    /**
     * 1 为楼主的首帖
     */
    @Expose
    @SerializedName("first")
    private int first;

    @Expose
    @SerializedName("author")
    private String author;

    /**
     * Numeric author id, separate from the display name in author.
     */
    @Expose
    @SerializedName("authorid")
    private int authorid;

    /**
     * 楼层
     */
    @Expose
    @SerializedName("number")
    private String number;

    /**
     * 头像地址
     */
    @Expose
    @SerializedName("avatarurl")
    private String avatar;

    /**
     * 发表时间
     */
    @Expose
    @SerializedName("dbdateline")
    private long dbdateline;

    /**
     * 回复内容（html）
     */
    @Expose
    @SerializedName("message")
    private String message;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    /**
     * Write-only here: nothing in this class reads the flag back.
     */
    public void setFirst(int first) {
        this.first = first;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAuthorid() {
        return authorid;
    }

    public void setAuthorid(int authorid) {
        this.authorid = authorid;
    }

    /**
     * The floor label is kept as the string the server sends, not parsed into a number.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the raw dbdateline value with no unit conversion.
     */
    public long getDbdateline() {
        return dbdateline;
    }

    public void setDbdateline(long dbdateline) {
        this.dbdateline = dbdateline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
