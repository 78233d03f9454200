/*
 * Gson and Serializable model of one forum thread in a list. The two int flags from the server,
 * "digest" and "displayorder", are exposed only as booleans. equals and hashCode use the thread id
 * alone, so lists and sets treat two copies of the same thread as one.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored or passed Post objects readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 帖子id
     */
    @Expose
    private int tid;

    /**
     * 帖子标题
     */
    @Expose
    @SerializedName("subject")
    private String title;

    /**
     * 作者
     */
    @Expose
    @SerializedName("author")
    private String author;

    /**
     * 时间
     */
    @Expose
    @SerializedName("dbdateline")
    private long time;

    /**
     * 评论数量
     */
    @Expose
    @SerializedName("replies")
    private int commentNum;

    /**
     * 加精
     */
    @Expose
    private int digest;

    /**
     * 置顶
     */
    @Expose
    @SerializedName("displayorder")
    private int topPost;

    @Expose
    private String fid;

    @Expose
    @SerializedName("is_newpost")
    private boolean hasNewReply;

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

    /**
     * Any positive digest counts as featured. Zero or a negative value does not.
     */
    public boolean isQuality() {
        return digest > 0;
    }

    /**
     * Writes only 1 or 0, so a larger server value such as 3 is replaced by 1.
     */
    public void setQuality(boolean isQuality) {
        digest = isQuality ? 1 : 0;
    }

    /**
     * For example, "displayorder" 2 gives true, while 0 or -1 gives false.
     */
    public boolean isTopPost() {
        return topPost > 0;
    }

    public void setTopPost(boolean isTopPost) {
        topPost = isTopPost ? 1 : 0;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public boolean isHasNewReply() {
        return hasNewReply;
    }

    public void setHasNewReply(boolean hasNewReply) {
        this.hasNewReply = hasNewReply;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post post = (Post) o;

        // Only tid is compared. Two posts with the same id but different titles or reply counts
        // are equal.
        if (tid != post.tid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returns tid itself, matching equals, which compares only tid.
        return tid;
    }
}
