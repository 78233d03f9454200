/*
 * Holds one chat conversation in three forms: a row of the chat_session table mapped by ORMLite,
 * an object filled by Gson from the annotated JSON keys, and a Parcelable passed between Android
 * components. The latest Message has no column of its own. It is stored as JSON text in the
 * lastMessage column, which ORMLite reads and writes through getLastMessageJson and
 * setLastMessageJson, so the object and its text are rebuilt from each other at every load and
 * save. writeToParcel and CREATOR must keep the same field order, because Parcel values carry no
 * names.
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

/**
 *   Description: 会话
 */
@DatabaseTable(tableName = "chat_session")
public class Session implements Parcelable , ISession {

    /**
     * Primary key of chat_session, filled from the JSON key pLid, so the table holds at most one
     * row per session id.
     */
    @DatabaseField(columnName = SESSION_ID , id = true)
    @SerializedName("pLid")
    @Expose
    private long sessionId;

    @DatabaseField(columnName = AUTHOR_ID)
    @SerializedName("authorId")
    @Expose
    private long authorId;

    @DatabaseField(columnName = IS_TOP)
    private boolean isTop;

    @DatabaseField(columnName = TOP_TIME)
    private long topTime;


    /**
     * Starts at 1, SessionType.ONE_TO_ONE. Gson builds the object through the no-argument
     * constructor, so this value stays when the JSON has no pType.
     */
    @DatabaseField(columnName = SESSION_TYPE)
    @SerializedName("pType")
    @Expose
    private int sessionType = 1;

    @DatabaseField(columnName = SUBJECT)
    @SerializedName("subject")
    @Expose
    private String subject; //话题,用户名为主题的时候该字段就是用户名

    /**
     * JSON key members is stored in the column memberCount; queries must use the column name.
     */
    @DatabaseField(columnName = MEMBER_COUNT)
    @SerializedName("members")
    @Expose
    private int members;

    @DatabaseField(columnName = START_SESSION_TIME)
    @SerializedName("startTime")
    @Expose
    private long startTime;

    @DatabaseField(columnName = TO_USER_ID)
    @SerializedName("toUserId")
    @Expose
    private long toUserId;

    @DatabaseField(columnName = TO_USER_NICKNAME)
    @SerializedName("toUserNickname")
    @Expose
    private String toUserName;

    @DatabaseField(columnName = TO_USER_HEAD)
    @SerializedName("toUserHeadImg")
    @Expose
    private String toUserHead;

    @DatabaseField(columnName = NEW_COUNT)
    @SerializedName("newCount")
    @Expose
    private int newCount;

    /**
     * The column name is written as a literal here, not as TOTAL_COUNT. Changing that constant
     * would not rename this column.
     */
    @DatabaseField(columnName = "totalCount")
    @SerializedName("totalCount")
    @Expose
    private int totalCount;

    /*** 最新一条数据**/
    @SerializedName("lastMsgView")
    @Expose
    private Message lastMessage;

    /**
     * useGetSet = true makes ORMLite go through getLastMessageJson and setLastMessageJson rather
     * than the field. The column therefore mirrors lastMessage instead of whatever this field last
     * held.
     */
    @DatabaseField(columnName = LAST_MESSAGE,useGetSet = true)
    private String lastMessageJson;

    @DatabaseField(columnName = IS_HAS_NEW_MESSAGE)
    @SerializedName("new")
    @Expose
    private boolean isHasNewMessage;

    /**
     * ORMLite, Gson and CREATOR all create instances through this no-argument constructor, so it
     * must stay.
     */
    public Session() {

    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    @Override
    public boolean isHasNewMessage() {
        return isHasNewMessage;
    }

    public void setHasNewMessage(boolean hasNewMessage) {
        isHasNewMessage = hasNewMessage;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    @Override
    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getMembers() {
        return members;
    }

    public void setMembers(int members) {
        this.members = members;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    @Override
    public String getToUserHead() {
        return toUserHead;
    }

    public void setToUserHead(String toUserHead) {
        this.toUserHead = toUserHead;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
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
     * Returns false here, while SystemSession returns true, so code holding an ISession can tell
     * the two kinds apart.
     */
    @Override
    public boolean isSystemSession() {
        return false;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * ORMLite calls this when loading a row. Empty or null text clears lastMessage. Any other text
     * is parsed into a new Message, and text that is not valid JSON makes Gson throw.
     */
    public void setLastMessageJson(String lastMessageJson) {
        this.lastMessageJson = lastMessageJson;
        if(TextUtils.isEmpty(lastMessageJson)){
            lastMessage = null;
        }  else {
            lastMessage = new Gson().fromJson(lastMessageJson, new TypeToken<Message>() {}.getType());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and each boolean byte counts
     * as true only when it is 1. lastMessageJson is not in the parcel, so it stays null on the
     * copy until getLastMessageJson runs.
     */
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            Session sessionInfo = new Session();
            sessionInfo.setTop(source.readByte() == 1);
            sessionInfo.setTopTime(source.readLong());

            sessionInfo.setSessionId(source.readLong());
            sessionInfo.setAuthorId(source.readLong());
            sessionInfo.setSessionType(source.readInt());
            sessionInfo.setSubject(source.readString());
            sessionInfo.setMembers(source.readInt());
            sessionInfo.setStartTime(source.readLong());
            sessionInfo.setToUserId(source.readLong());
            sessionInfo.setToUserName(source.readString());
            sessionInfo.setToUserHead(source.readString());
            sessionInfo.setHasNewMessage(source.readByte() == 1);
            sessionInfo.setNewCount(source.readInt());
            sessionInfo.setTotalCount(source.readInt());


            // Uses Message's class loader to rebuild the nested parcelable; a null written by
            // writeParcelable comes back as null.
            sessionInfo.setLastMessage((Message)source.readParcelable(Message.class.getClassLoader()));
            return sessionInfo;
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes in as a single byte, 1 or 0, which the reader compares against 1.
        dest.writeByte((byte)(isTop ? 1 : 0));
        dest.writeLong(topTime);
        dest.writeLong(sessionId);
        dest.writeLong(authorId);
        dest.writeInt(sessionType);
        dest.writeString(subject);
        dest.writeInt(members);
        dest.writeLong(startTime);
        dest.writeLong(toUserId);
        dest.writeString(toUserName);
        dest.writeString(toUserHead);
        dest.writeByte((byte) (isHasNewMessage ? 1 : 0));
        dest.writeInt(newCount);
        dest.writeInt(totalCount);

        // writeParcelable records a null message, so a session without a latest message still
        // round-trips.
        dest.writeParcelable(lastMessage,0);
    }

    @Override
    public String toString() {
        // lastMessageJson here is only the value last cached by its getter or setter; on a fresh
        // object it is null.
        return "Session{" +
                ", isTop=" + isTop +
                ", topTime=" + topTime +
                ", sessionId=" + sessionId +
                ", authorId=" + authorId +
                ", sessionType=" + sessionType +
                ", subject='" + subject + '\'' +
                ", members=" + members +
                ", startTime=" + startTime +
                ", toUserId=" + toUserId +
                ", toUserName='" + toUserName + '\'' +
                ", toUserHead='" + toUserHead + '\'' +
                ", isHasNewMessage=" + isHasNewMessage +
                ", newCount=" + newCount +
                ", totalCount=" + totalCount +
                ", lastMessage=" + lastMessage +
                ", lastMessageJson='" + lastMessageJson + '\'' +
                '}';
    }

    /**
     * Column names shared by the annotations above and usable in ORMLite queries. Several differ
     * from the JSON keys, for example sessionId against pLid and startSessionTime against
     * startTime.
     */
    public static final String SESSION_ID = "sessionId";
    public static final String AUTHOR_ID = "authorId";
    public static final String IS_TOP = "isTop";
    public static final String TOP_TIME = "topTime";
    public static final String SESSION_TYPE = "sessionType";
    public static final String SUBJECT = "subject";
    public static final String MEMBER_COUNT = "memberCount";
    public static final String TO_USER_ID = "toUserId";
    public static final String TO_USER_NICKNAME = "toUserNickname";
    public static final String TO_USER_HEAD = "toUserHead";
    public static final String START_SESSION_TIME = "startSessionTime";
    public static final String NEW_COUNT = "newCount";
    public static final String TOTAL_COUNT = "totalCount";
    public static final String LAST_MESSAGE = "lastMessage";
    public static final String IS_HAS_NEW_MESSAGE = "isHasNewMessage";

    /**
     * Values for sessionType; ONE_TO_ONE is the field's starting value.
     */
    public interface SessionType{
        /**一对一**/
        int ONE_TO_ONE = 1;
        /**一对多**/
        int ONE_TO_MORE = 2;
    }

}
