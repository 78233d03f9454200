/*
 * Holds a forum post as it arrives on the home page, read by Gson. The JSON keys poster,
 * post_time, comment_num and top_post are renamed to author, time, commentNum and topPost, while
 * fid, tid, title and quality are read under their own names. convertToForumPost copies it into
 * the forum module's Post class of the same name, which is why that class is written with its full
 * package.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {

    /**
     * Kept as a String here, whereas tid is an int; both are handed unchanged to the forum Post
     * setters.
     */
    @Expose
    private String fid;

    @Expose
    private int tid;

    @Expose
    private String title;

    @SerializedName("poster")
    @Expose
    private String author;

    @SerializedName("post_time")
    @Expose
    private long time;

    @SerializedName("comment_num")
    @Expose
    private int commentNum;

    @Expose
    private boolean quality;

    @SerializedName("top_post")
    @Expose
    private boolean topPost;

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public boolean isQuality() {
        return quality;
    }

    public void setQuality(boolean quality) {
        this.quality = quality;
    }

    public boolean isTopPost() {
        return topPost;
    }

    public void setTopPost(boolean topPost) {
        this.topPost = topPost;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Copies all eight fields one to one into a new forum Post, so a field added to this class
     * must also be copied here or it is lost in the conversion.
     */
    public com.evdavan.dota.assistant.module.forum.bean.Post convertToForumPost() {
        com.evdavan.dota.assistant.module.forum.bean.Post forumPost = new com.evdavan.dota.assistant.module.forum.bean.Post();
        forumPost.setFid(this.fid);
        forumPost.setAuthor(this.author);
        forumPost.setCommentNum(this.commentNum);
        forumPost.setQuality(this.quality);
        forumPost.setTid(this.tid);
        forumPost.setTime(this.time);
        forumPost.setTitle(this.title);
        forumPost.setTopPost(this.topPost);

        return forumPost;
    }

}
