/*
 * Holds one chat message and maps it three ways: Gson fills the exposed fields from JSON keys such
 * as "pLid" and "pMid", ORMLite stores it as a row of table chat_message keyed by messageId, and
 * Parcelable copies it between Android components. The column-name constants are shared by the
 * field annotations and can be reused when building queries. sendState is the one stored field
 * with no @Expose, so it is set locally rather than read from JSON. writeToParcel and CREATOR must
 * read and write the same fields in the same order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description :消息体
 */
@DatabaseTable(tableName = "chat_message")
public class Message implements Parcelable, IMessage {
    /**
     * Codes kept in sendState; a new Message starts at 0, which is STATE_SEND_SUCCESS, so a caller
     * wanting STATE_DEFAULT must set it explicitly.
     */
    public static final int STATE_SEND_SUCCESS = 0;
    public static final int STATE_SEND_FAIL = 1;
    public static final int STATE_ON_SENDING = 2;
    public static final int STATE_DEFAULT = -1;
    public static final String MESSAGE_ID = "messageId";
    public static final String SESSION_ID = "sessionId";
    public static final String AUTHOR_ID = "authorId";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String MESSAGE = "message";
    public static final String AUDIO_LENGTH = "audioLength";
    public static final String AUTHOR_HEAD = "authorHead";
    public static final String AUTHOR_NICKNAME = "authorNickname";
    public static final String CREATE_TIME = "createTime";
    public static final String SEND_STATE = "sendState";

    /**
     * Rebuilds a Message from a Parcel written by writeToParcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            // Parcel values carry no field names, so each read must come in the same order and
            // type as the matching write, or later fields get shifted values.
            Message message = new Message();
            message.message = source.readString();
            message.authorId = source.readLong();
            message.nickname = source.readString();
            message.messageId = source.readLong();
            message.sessionId = source.readLong();
            message.createTime = source.readLong();
            message.sendState = source.readInt();
            message.messageType = source.readInt();
            message.headImg = source.readString();
            message.audioLength = source.readInt();
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Expose
    @SerializedName("pLid")
    @DatabaseField(columnName = SESSION_ID)
    private long sessionId;
    /**
     * id = true makes messageId the primary key, so two messages with the same id map to the same
     * row.
     */
    @Expose
    @SerializedName("pMid")
    @DatabaseField(columnName = MESSAGE_ID, id = true)
    private long messageId;
    @Expose
    @SerializedName("type")
    @DatabaseField(columnName = MESSAGE_TYPE)
    private int messageType;
    @Expose
    @SerializedName("message")
    @DatabaseField(columnName = MESSAGE)
    private String message;
    @DatabaseField(columnName = SEND_STATE)
    private int sendState;

    @Expose
    @SerializedName("voiceSec")
    @DatabaseField(columnName = AUDIO_LENGTH)
    private int audioLength;
    @Expose
    @SerializedName("authorId")
    @DatabaseField(columnName = AUTHOR_ID)
    private long authorId;
    @Expose
    @SerializedName("nickname")
    @DatabaseField(columnName = AUTHOR_NICKNAME)
    private String nickname;
    @Expose
    @SerializedName("headImg")
    @DatabaseField(columnName = AUTHOR_HEAD)
    private String headImg;
    @Expose
    @SerializedName("createTime")
    @DatabaseField(columnName = CREATE_TIME)
    private long createTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof lets a subclass instance compare equal to a Message.
        if (o == null || !(o instanceof Message)) {
            return false;
        }
        if (this == o) return true;

        Message message1 = (Message) o;

        // Equality uses createTime, authorId, sessionId, messageId, text and sendState only; two
        // copies differing just in type, audio length, nickname or head image are equal, while the
        // same message before and after a send-state change is not.
        return createTime == message1.createTime
                && authorId == message1.authorId
                && sessionId == message1.sessionId
                && messageId == message1.messageId
                && !(message != null ? !message.equals(message1.message) : message1.message != null)
                && sendState == message1.sendState;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public long getAuthorId() {
        return authorId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public String getHeadImg() {
        return headImg;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSendState() {
        return sendState;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals, so equal messages get equal hashes; each long is cast
        // to int, keeping its low 32 bits, e.g. a createTime of 4294967297 adds 1.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (int) authorId;
        result = 31 * result + (int) messageId;
        result = 31 * result + (int) sessionId;
        result = 31 * result + (int) createTime;
        result = 31 * result + sendState;
        return result;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "Message{" +
                "sessionId=" + sessionId +
                ", messageId=" + messageId +
                ", messageType=" + messageType +
                ", message='" + message + '\'' +
                ", audioLength=" + audioLength +
                ", authorId=" + authorId +
                ", nickname='" + nickname + '\'' +
                ", headImg='" + headImg + '\'' +
                ", createTime=" + createTime +
                ", sendState=" + sendState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order here defines the Parcel layout that createFromParcel reads back.
        parcel.writeString(message);
        parcel.writeLong(authorId);
        parcel.writeString(nickname);
        parcel.writeLong(messageId);
        parcel.writeLong(sessionId);
        parcel.writeLong(createTime);
        parcel.writeInt(sendState);
        parcel.writeInt(messageType);
        parcel.writeString(headImg);
        parcel.writeInt(audioLength);
    }

    /**
     * 类型定义
     */
    public interface TypeValue {
        int TEXT = 0; // 消息为文本
        int AUDIO = 1; // 消息为声音
        int ALERT = 3; // 消息为提醒
    }

    /**
     * 消息支持的类型
     */
    public final static int MESSAGE_SUPPORT_TYPE = 3;

}
