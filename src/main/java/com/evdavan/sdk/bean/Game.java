/*
 * Game entry parsed by Gson and passed between components as a Parcelable, as in Friend's game
 * list. writeToParcel and CREATOR move all six fields in one fixed order: appId, name, icon, url,
 * lastStartTime, status.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Game implements Parcelable {

    @Expose
    @SerializedName("appId")
    private int appId;
    /**
     * Starts as empty text, so a missing name key leaves it non-null.
     */
    @Expose
    @SerializedName("name")
    private String name = "";
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("lastStartTime")
    private long lastStartTime;
    @Expose
    private String status = "";

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Must mirror writeToParcel field by field, since a mismatch shifts every later value. A null
     * name or status written to the parcel reads back as null, not as the empty default.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        public final Game createFromParcel(Parcel source) {
            Game item = new Game();
            item.appId = source.readInt();
            item.name = source.readString();
            item.icon = source.readString();
            item.url = source.readString();
            item.lastStartTime = source.readLong();
            item.status = source.readString();
            return item;
        }

        public final Game[] newArray(int size) {
            return new Game[size];
        }
    };

    @Override
    public String toString() {
        return "Game{" +
                "appId=" + appId +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", lastStartTime=" + lastStartTime +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeLong(lastStartTime);
        dest.writeString(status);
    }
}
