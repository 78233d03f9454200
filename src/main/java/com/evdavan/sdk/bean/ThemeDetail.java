/*
 * Holds one thread's detail page as parsed by Gson: forum id and name, reply count, subject,
 * favourite flag, replies per page and the posts as a list of Comment. getMaxPage turns replyCount
 * and the per-page size into the number of pages to request.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *   Description: 根据主题id获取帖子详情列表 数据bean
 */
public class ThemeDetail {

    @Expose
    @SerializedName("fid")
    private int    forumId;

    @Expose
    @SerializedName("fname")
    private String forumName;

    @Expose
    @SerializedName("replie_count")
    private int    replyCount;

    @Expose
    @SerializedName("subject")
    private String subject;

    /**
     * Read from the JSON key is_favoutite and kept as an int, not a boolean.
     */
    @Expose
    @SerializedName("is_favoutite")
    private int isFavourite;
    /**
     * Replies per page from the JSON key ppp. A value of 0 makes getMaxPage return 0.
     */
    @Expose
    @SerializedName("ppp")
    private int everyPageReplyNum;

    public int getEveryPageReplyNum() {
        return everyPageReplyNum;
    }

    public void setEveryPageReplyNum(int everyPageReplyNum) {
        this.everyPageReplyNum = everyPageReplyNum;
    }

    public int getMaxPage(){
        // Counts one more entry than replyCount and rounds up. For example, 20 replies at 10 per
        // page gives 21 / 10 = 2.1, so 3 pages, and 19 replies gives exactly 2. A zero page size
        // returns 0 instead of dividing by zero.
        return everyPageReplyNum == 0 ? 0 : (int) Math.ceil((double) (replyCount + 1) / (double) everyPageReplyNum);
    }

    /**
     * The posts in the order the server sent them; the list is null if postlist is absent from the
     * JSON.
     */
    @Expose
    @SerializedName("postlist")
    private List<Comment> postList;

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<Comment> getPostList() {
        return postList;
    }

    public void setPostList(List<Comment> postList) {
        this.postList = postList;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public String toString() {
        return "ThemeDetail{"  +
                "forumId=" + forumId +
                ", forumName='" + forumName + '\'' +
                ", replyCount=" + replyCount +
                ", subject='" + subject + '\'' +
                ", isFavourite=" + isFavourite +
                ", everyPageReplyNum=" + everyPageReplyNum +
                ", postList=" + postList +
                '}';
    }
}
