/*
 * Holds one system notice as a row of the system_message table, as an object filled by Gson, and
 * as a Parcelable. messageId is the primary key. sessionId and readState have no @Expose, so a
 * Gson built to honour @Expose leaves them at 0 and true. equals and hashCode use the same five
 * fields and leave out readState, so a read copy and an unread copy of one notice compare equal.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 *   Description: 系统消息
 */
@DatabaseTable(tableName = "system_message")
public class SystemMessage implements Parcelable ,IMessage {
    /**
     * Not a key: many notice rows may share one sessionId.
     */
    @DatabaseField(columnName = SESSION_ID)
    private long sessionId;

    @Expose
    @DatabaseField(columnName = MESSAGE_ID , id = true)
    @SerializedName("id")
    private long messageId;

    @Expose
    @DatabaseField(columnName = MESSAGE)
    @SerializedName("content")
    private String message;

    @Expose
    @DatabaseField(columnName = TITLE)
    @SerializedName("title")
    private String title;

    @Expose
    @DatabaseField(columnName = CREATE_TIME)
    @SerializedName("createTime")
    private long dateline;

    /**
     * Starts true, so a newly built notice counts as read until setReadState(false) is called. It
     * is stored in the column isRead.
     */
    @DatabaseField(columnName = READ_STATE)
    private boolean readState = true;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public long getCreateTime() {
        // Returns dateline as filled from the JSON key createTime, with no unit conversion.
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public boolean getReadState() {
        return readState;
    }

    public void setReadState(boolean readState){
        this.readState = readState;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test already rejects null, and it also rejects any object that is not a
        // SystemMessage.
        if(o == null || !(o instanceof SystemMessage)){
            return false;
        }
        if(this == o){
            return true;
        }
        SystemMessage that = (SystemMessage) o;

        if (sessionId != that.sessionId) return false;
        if (dateline != that.dateline) return false;
        if (messageId != that.messageId) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        return title != null ? title.equals(that.title) : that.title == null;

    }

    @Override
    public int hashCode() {
        // Each long is cast to int, keeping only its low 32 bits, and the last step adds dateline
        // in long arithmetic before casting. Two ids that differ by exactly 4294967296 therefore
        // hash alike, though equals still tells them apart.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (int) sessionId;
        result = 31 * result + (int) messageId;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return (int) (31 * result + dateline);
    }

    @Override
    public String toString() {
        return "SystemMessage{" +
                "sessionId=" + sessionId +
                ", messageId=" + messageId +
                ", message='" + message + '\'' +
                ", title='" + title + '\'' +
                ", dateline=" + dateline +
                ", readState=" + readState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must match createFromParcel: message, sessionId, messageId, title, dateline,
        // readState.
        parcel.writeString(message);
        parcel.writeLong(sessionId);
        parcel.writeLong(messageId);
        parcel.writeString(title);
        parcel.writeLong(dateline);
        parcel.writeByte((byte)(readState ? 1 : 0));
    }

    public static final Creator<SystemMessage> CREATOR = new Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            SystemMessage message = new SystemMessage();
            message.setMessage(source.readString());
            message.setSessionId(source.readLong());
            message.setMessageId(source.readLong());
            message.setTitle(source.readString());
            message.setDateline(source.readLong());
            // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
            message.setReadState(source.readByte() != 0);
            return message;
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };

    /**
     * Column names used by the annotations above. READ_STATE maps readState to the column isRead.
     */
    public static final String SESSION_ID = "sessionId";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE = "message";
    public static final String TITLE = "title";
    public static final String CREATE_TIME = "createTime";
    public static final String READ_STATE = "isRead";
}
