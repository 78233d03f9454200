/*
 * Describes one favorited thread read from JSON: the thread and favorite ids, subject, author,
 * reply count and a timestamp. The timestamp is kept in seconds as received, while getTime reports
 * milliseconds.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PersonalCollection {

    @Expose
    @SerializedName("tid")
    private int themeId; // 主题Id

    @Expose
    @SerializedName("favid")
    private int favId; // 收藏Id

    @Expose
    @SerializedName("subject")
    private String title; // 主题标题

    @Expose
    @SerializedName("dbdateline")
    private long time; // 主题时间

    @Expose
    @SerializedName("author")
    private String author; // 作者昵称

    @Expose
    @SerializedName("replies")
    private long replies; // 回帖数

    public String getAuthor() {
        return author;
    }

    public int getFavId() {
        return favId;
    }

    public long getReplies() {
        return replies;
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * 返回毫秒
     */
    public long getTime() {
        // Converts the stored seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
        return time * 1000;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFavId(int favId) {
        this.favId = favId;
    }

    public void setReplies(long replies) {
        this.replies = replies;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Takes seconds, the stored unit, not the milliseconds getTime returns, so passing getTime()
     * back in would scale the value a second time.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Prints the raw stored seconds, not the millisecond value from getTime.
        return "PersonalCollection{" +
                "themeId=" + themeId +
                ", favId=" + favId +
                ", title='" + title + '\'' +
                ", time=" + time +
                ", author='" + author + '\'' +
                ", replies=" + replies +
                '}';
    }
}
