/*
 * Describes one member of a chat room. Gson fills the id, head image and nickname, while the
 * member type is set locally. The class implements Parcelable so it can travel in Android parcels.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ChatRoom会话成员对象
 */
public class ChatMember implements Parcelable {

    /**
     * Filled from the JSON key "id", not "userId".
     */
    @SerializedName("id")
    @Expose
    private long userId;
    @SerializedName("headImg")
    @Expose
    private String headImg;
    @SerializedName("nickname")
    @Expose
    private String nickname;

    /**
     * Holds a MemberType value. It is not read from JSON but is kept across parcelling. Its
     * default of 0 equals MemberType.DEFAULT.
     */
    private int memberType;

    public String getHeadImg() {
        return headImg;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getNickname() {
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order long, string, string, int, which createFromParcel reads back in the same
     * order. Changing one side without the other misaligns every field after the change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(headImg);
        dest.writeString(nickname);
        dest.writeInt(memberType);
    }

    public static final Creator<ChatMember> CREATOR = new Creator<ChatMember>() {
        @Override
        public final ChatMember[] newArray(int size) {
            return new ChatMember[size];
        }

        @Override
        public final ChatMember createFromParcel(Parcel source) {
            ChatMember chatMember = new ChatMember();
            chatMember.userId = source.readLong();
            chatMember.headImg = source.readString();
            chatMember.nickname = source.readString();
            chatMember.memberType = source.readInt();
            return chatMember;
        }
    };

    @Override
    public String toString() {
        return "ChatMember{" +
                "headImg='" + headImg + '\'' +
                ", nickname='" + nickname + '\'' +
                ", memberType=" + memberType +
                '}';
    }

    public interface MemberType {
        /**
         * 普通成员
         */
        int DEFAULT = 0;
        /**
         * 添加到会话的成员
         */
        int ADD_TO_CHAT = 1;
    }
}
