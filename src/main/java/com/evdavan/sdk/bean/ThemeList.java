/*
 * Holds one page of a forum thread listing as parsed by Gson. Each field is bound to a JSON key by
 * @SerializedName and marked with @Expose, and getters, setters and toString give plain access to
 * the eleven values, including the list of Theme entries.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 主题列表
 */
public class ThemeList {

    @SerializedName("appfid")
    @Expose
    private int appFid;

    @SerializedName("fname")
    @Expose
    private String forumName;

    @SerializedName("forumId")
    @Expose
    private int forumId;

    @SerializedName("thread_count")
    @Expose
    private int threadCount;

    @SerializedName("today_post_count")
    @Expose
    private int todayPostsCount;
    /**
     * post_count maps to totalPosts while total_count maps to totalCount; these are two separate
     * keys.
     */
    @SerializedName("post_count")
    @Expose
    private int totalPosts;

    /**
     * The short key tpp feeds eachPageCount.
     */
    @SerializedName("tpp")
    @Expose
    private int eachPageCount;

    @SerializedName("total_count")
    @Expose
    private int totalCount;

    @SerializedName("stick_count")
    @Expose
    private int stickCount;

    @SerializedName("downoffset")
    @Expose
    private int downOffset;

    /**
     * When the thread_list key is absent Gson leaves this null, so callers of getThemeList must
     * handle null as well as an empty list.
     */
    @SerializedName("thread_list")
    @Expose
    private List<Theme> themeList;


    public int getAppFid() {
        return appFid;
    }

    public int getDownOffset() {
        return downOffset;
    }

    public int getEachPageCount() {
        return eachPageCount;
    }

    public int getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public int getStickCount() {
        return stickCount;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<Theme> getThemeList() {
        return themeList;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setAppFid(int appFid) {
        this.appFid = appFid;
    }

    public void setDownOffset(int downOffset) {
        this.downOffset = downOffset;
    }

    public void setEachPageCount(int eachPageCount) {
        this.eachPageCount = eachPageCount;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public void setStickCount(int stickCount) {
        this.stickCount = stickCount;
    }

    public void setThemeList(List<Theme> themeList) {
        this.themeList = themeList;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    /**
     * The list is printed through its own toString, which in turn prints each Theme entry.
     */
    @Override
    public String toString() {
        return "ThemeList{" +
                "appFid=" + appFid +
                ", forumName='" + forumName + '\'' +
                ", forumId=" + forumId +
                ", threadCount=" + threadCount +
                ", todayPostsCount=" + todayPostsCount +
                ", totalPosts=" + totalPosts +
                ", eachPageCount=" + eachPageCount +
                ", totalCount=" + totalCount +
                ", stickCount=" + stickCount +
                ", downOffset=" + downOffset +
                ", themeList=" + themeList +
                '}';
    }
}
