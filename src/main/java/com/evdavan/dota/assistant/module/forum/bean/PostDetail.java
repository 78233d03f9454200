/*
 * Gson model of one page of a thread's replies, plus the thread's counts and favourite id.
 * copyValueAddList merges later pages into one object. getMaxPage derives the page count from the
 * reply total and the page size.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostDetail {

    /**
     * Starts as an empty list, so copyValueAddList can append to an object that was never filled.
     */
    @Expose
    @SerializedName("postlist")
    private List<Comment> commentList = new ArrayList<Comment>();

    @Expose
    @SerializedName("ppp")
    private int perPageNumber;

    @Expose
    @SerializedName("replies")
    private int replyNumber;

    @Expose
    @SerializedName("favid")
    private int collectedId;

    @Expose
    @SerializedName("subject")
    private String postTitle;

    /**
     * 总页数
     */
    public int getMaxPage(){
        // The +1 counts the opening post. For example, 25 replies at 10 per page gives 26/10.0 =
        // 2.6, which rounds up to 3. If perPageNumber is 0 the quotient is infinite, and the cast
        // gives Integer.MAX_VALUE.
        return (int) Math.ceil((replyNumber + 1) / (perPageNumber * 1.0));

    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public int getCollectedId() {
        return collectedId;
    }

    public void setCollectedId(int collectedId) {
        this.collectedId = collectedId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setReplyNumber(int replyNumber) {
        this.replyNumber = replyNumber;
    }

    public void setPerPageNumber(int perPageNumber) {
        this.perPageNumber = perPageNumber;
    }

    /**
     * 回复总数
     */
    public int getReplyNumber() {
        return replyNumber;
    }

    /**
     * 每页回复数
     */
    public int getPerPageNumber() {
        return perPageNumber;
    }

    /**
     * A null argument is ignored. Otherwise the counts, favid and title are taken from the newer
     * page, replacing the old ones.
     */
    public void copyValueAddList(PostDetail postDetail) {
        if (postDetail != null) {
            this.replyNumber = postDetail.getReplyNumber();
            this.perPageNumber = postDetail.getPerPageNumber();
            this.collectedId = postDetail.getCollectedId();
            this.postTitle = postDetail.getPostTitle();
            // Comments are appended, not replaced, and duplicates are not filtered. Merging the
            // same page twice repeats its comments.
            this.commentList.addAll(postDetail.getCommentList());
        }
    }
}
