/*
 * Holds one kind of system notice stream as a row of system_session, parsed by Gson and passed as
 * a Parcelable. The JSON key type becomes sessionId, the primary key, and getSessionType copies
 * that id into sessionType, so the id and the type are the same number. As in Session, the latest
 * SystemMessage is saved as JSON text through getLastMessageJson and setLastMessageJson. msgList
 * has no column and exists only in memory and in parcels.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 *   Description: 系统会话
 */
@DatabaseTable(tableName = "system_session")
public class SystemSession implements Parcelable ,ISession {
    /**
     * Primary key filled from the JSON key type. Its value is also what getSessionType returns, to
     * be compared with the SessionType constants.
     */
    @DatabaseField(columnName = SESSION_ID , id = true)
    @Expose
    @SerializedName("type")
    private long sessionId;

    @DatabaseField(columnName = TO_USER_HEAD)
    @Expose
    @SerializedName("icon")
    private String toUserHead;

    /**
     * Because of useGetSet, ORMLite saves this column through getSessionType. That method
     * overwrites the field with (int) sessionId, so sessionId 2 stores 2, SessionType.APP.
     */
    @DatabaseField(columnName = "sessionType",useGetSet = true)
    private int sessionType ;

    @DatabaseField(columnName = SESSION_TITLE)
    @Expose
    @SerializedName("name")
    private String  sessionTitle;


    @DatabaseField(columnName = IS_HAS_NEW_MESSAGE)
    @SerializedName("sys_isHasNew")
    @Expose
    private boolean isHasNewMessage;

    /**
     * Not a database field, so rows loaded from the table have a null list until setSysMessageList
     * is called.
     */
    @Expose
    @SerializedName("msgList")
    private List<SystemMessage> sysMessageList;

    /*** 最新一条数据**/
    private SystemMessage lastMessage;

    /**
     * Mirrors lastMessage through the getter and setter below; ORMLite never uses the raw field.
     */
    @DatabaseField(columnName = LAST_MESSAGE,useGetSet = true)
    private String lastMessageJson;

    public SystemSession() {

    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public boolean isHasNewMessage() {
        return isHasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        isHasNewMessage = hasNewMessage;
    }

    @Override
    public String getToUserHead() {
        return toUserHead;
    }

    public void setToUserHead(String toUserHead) {
        this.toUserHead = toUserHead;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    @Override
    public SystemMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(SystemMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getLastMessageJson() {
        if(lastMessage == null){
            lastMessageJson = "";
        } else {
            lastMessageJson = new Gson().toJson(lastMessage);
        }
        return lastMessageJson;
    }

    /**
     * ORMLite load path. Empty or null text clears lastMessage, and anything else is parsed into a
     * SystemMessage.
     */
    public void setLastMessageJson(String lastMessageJson) {
        this.lastMessageJson = lastMessageJson;
        if(TextUtils.isEmpty(lastMessageJson)){
            lastMessage = null;
        }  else {
            lastMessage = new Gson().fromJson(lastMessageJson, new TypeToken<SystemMessage>() {}.getType());
        }
    }

    public List<SystemMessage> getSysMessageList() {
        return sysMessageList;
    }

    public void setSysMessageList(List<SystemMessage> sysMessageList) {
        this.sysMessageList = sysMessageList;
    }

    /**
     * Overwrites sessionType from sessionId on every call. A value passed to setSessionType only
     * lasts until the next call here. A sessionId outside the int range would be truncated by the
     * cast.
     */
    @Override
    public int getSessionType() {
        sessionType = (int) sessionId;
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Returns true, while Session returns false.
     */
    @Override
    public boolean isSystemSession() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in writeToParcel's order. lastMessageJson is assigned straight to the field, bypassing
     * the setter, so the message read from its own parcel slot is not parsed a second time.
     */
    public static final Creator<SystemSession> CREATOR = new Creator<SystemSession>() {
        @Override
        public SystemSession createFromParcel(Parcel source) {
            SystemSession sessionInfo = new SystemSession();

            sessionInfo.setSessionId(source.readLong());
            sessionInfo.setToUserHead(source.readString());
            sessionInfo.setSessionType(source.readInt());
            sessionInfo.setSessionTitle(source.readString());
            sessionInfo.setHasNewMessage(source.readByte() !=0);
            // readArrayList returns an untyped ArrayList whose elements are rebuilt with
            // SystemMessage's class loader; a list written as null reads back as null.
            sessionInfo.setSysMessageList(source.readArrayList(SystemMessage.class.getClassLoader()));
            sessionInfo.setLastMessage((SystemMessage)source.readParcelable(SystemMessage.class.getClassLoader()));
            sessionInfo.lastMessageJson = source.readString();
            return sessionInfo;
        }

        @Override
        public SystemSession[] newArray(int size) {
            return new SystemSession[size];
        }
    };
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sessionId);
        dest.writeString(toUserHead);
        // Writes the field as it stands, which may not yet equal sessionId. The receiver's next
        // getSessionType call replaces it in any case.
        dest.writeInt(sessionType);
        dest.writeString(sessionTitle);
        dest.writeByte((byte)(isHasNewMessage ? 1 : 0));
        // writeList writes each element with its class, so every SystemMessage entry goes through
        // its own writeToParcel.
        dest.writeList(sysMessageList);
        dest.writeParcelable(lastMessage,0);
        dest.writeString(lastMessageJson);
    }

    public static final String SESSION_ID = "sessionId";
    public static final String TO_USER_HEAD = "toUserHead";
    public static final String SESSION_TYPE = "sessionType";
    public static final String SESSION_TITLE = "sessionTitle";
    public static final String LAST_MESSAGE = "lastMessage";
    public static final String IS_HAS_NEW_MESSAGE = "isHasNewMessage";

    @Override
    public String toString() {
        return "SystemSession{" + "sessionId=" + sessionId +
                ", toUserHead='" + toUserHead + '\'' +
                ", sessionType=" + sessionType +
                ", sessionTitle='" + sessionTitle + '\'' +
                ", isHasNewMessage=" + isHasNewMessage +
                ", sysMessageList=" + sysMessageList +
                ", lastMessage=" + lastMessage +
                ", lastMessageJson='" + lastMessageJson + '\'' +
                '}';
    }


    /**
     * Values compared with getSessionType, which equals (int) sessionId.
     */
    public interface SessionType{
        /**平台**/
        int PLATFORM = 1;
        /**应用**/
        int APP = 2;
        /**用户**/
        int USER = 3;
    }
}
