/*
 * Describes one forum section, with its id, name, thread count, total posts and today's post
 * count, read from JSON keys such as "fid" and "fname". It also implements Parcelable so a Section
 * can be handed between Android components. writeToParcel writes the five fields as int, String,
 * int, int, int, and CREATOR reads them back in that same order. Adding a field means adding it to
 * both methods at the same position.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Section implements Parcelable {

    @Expose
    @SerializedName("fid")
    private int forumId;
    @Expose
    @SerializedName("fname")
    private String forumName;
    @Expose
    @SerializedName("thread_count")
    private int threadCount;

    @Expose
    @SerializedName("post_count")
    private int totalPosts;

    @Expose
    @SerializedName("today_post_count")
    private int todayPostsCount;

    /**
     * Rebuilds a Section from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            // Reads must follow the write order exactly; Parcel values are untyped and positional,
            // so swapping two int reads would swap those counts silently.
            Section section = new Section();
            section.forumId = source.readInt();
            section.forumName = source.readString();
            section.threadCount = source.readInt();
            section.totalPosts = source.readInt();
            section.todayPostsCount = source.readInt();
            return section;
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getTodayPostsCount() {
        return todayPostsCount;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setTodayPostsCount(int todayPostsCount) {
        this.todayPostsCount = todayPostsCount;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }

    @Override
    public String toString() {
        return "Section{" +
                "forumId=" + forumId +
                ", forumName='" + forumName + '\'' +
                ", threadCount=" + threadCount +
                ", totalPosts=" + totalPosts +
                ", todayPostsCount=" + todayPostsCount +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order defines the Parcel layout that CREATOR reads back.
        parcel.writeInt(forumId);
        parcel.writeString(forumName);
        parcel.writeInt(threadCount);
        parcel.writeInt(totalPosts);
        parcel.writeInt(todayPostsCount);
    }
}
