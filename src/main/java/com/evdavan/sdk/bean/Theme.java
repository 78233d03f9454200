/*
 * Holds one thread of a board's thread list as parsed by Gson, with Parcelable transport and a
 * shallow copy via clone. The two times are kept in the raw server value and multiplied by 1000
 * only in their getters. The parcel writes the raw fields and the setters store raw values, so a
 * parcel round-trip does not scale them again.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *   Description: 根据版块获取帖子列表 数据bean
 */
public class Theme implements Parcelable ,Cloneable {

    @Expose
    @SerializedName("tid")
    private int id;

    @Expose
    @SerializedName("subject")
    private String title;

    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("dbdateline")
    private long publishTime;
    @Expose
    @SerializedName("dblastpost")
    private long lastReplyTime;
    /**
     * The server's reply count is kept as text, unparsed.
     */
    @Expose
    @SerializedName("replies")
    private String commentNum;
    /**
     * 0为正常，1为置顶
     */
    @Expose
    @SerializedName("displayorder")
    private int displayLevel;
    /** 0为普通，1为热门**/
    public static final int HIGH_LIGHT = 1;
    /**
     * Compared with HIGH_LIGHT: 1 marks a hot thread and 0 a normal one.
     */
    @Expose
    @SerializedName("highlight")
    private  int highlight;
    public Theme() {

    }


    /**
     * Object.clone copies every field into a new Theme. Theme implements Cloneable, so super.clone
     * does not throw here.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 对象浅拷贝，通过 clone 实现
     */
    public static Theme newTheme (Theme theme) {
        Theme cloneTheme = null;
        try {
            // A null argument returns null. If clone did throw, the stack trace is printed and
            // null is returned as well.
            cloneTheme = theme == null ? null :(Theme)theme.clone();
        } catch ( CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneTheme;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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


    public int getDisplayLevel() {
        return displayLevel;
    }

    public void setDisplayLevel(int displayLevel) {
        this.displayLevel = displayLevel;
    }

    public long getPublishTime() {
        // Returns the stored value times 1000; a stored 1500 returns 1500000. Passing the result
        // back into setPublishTime would scale it twice.
        return publishTime * 1000;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getLastReplyTime() {
        // Same scaling as getPublishTime, applied to the last-reply value.
        return lastReplyTime * 1000;
    }

    public void setLastReplyTime(long lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order and restores the raw, unscaled times through the setters.
     */
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            Theme theme = new Theme();
            theme.setId(source.readInt());
            theme.setTitle(source.readString());
            theme.setAuthor(source.readString());
            theme.setPublishTime(source.readLong());
            theme.setLastReplyTime(source.readLong());
            theme.setCommentNum(source.readString());
            theme.setDisplayLevel(source.readInt());
            theme.setHighlight(source.readInt());
            return theme;
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(author);
        // Writes the raw fields, not the getters, so the receiver sees the same unscaled values.
        dest.writeLong(publishTime);
        dest.writeLong(lastReplyTime);
        dest.writeString(commentNum);
        dest.writeInt(displayLevel);
        dest.writeInt(highlight);
    }

    @Override
    public String toString() {
        return "Theme{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", publishTime=" + publishTime +
                ", lastReplyTime=" + lastReplyTime +
                ", commentNum='" + commentNum + '\'' +
                ", displayLevel=" + displayLevel +
                ", highlight=" + highlight +
                '}';
    }
}
