/*
 * Friend record extending AbsFriend that adds a status text, a source code from SOURCE, a source
 * message, a list of Game records and nullable in-game and invited flags, all parsed by Gson, plus
 * a local applyStatus flag. As a Parcelable, writeToParcel writes the inherited fields through
 * getters and then its own, and CREATOR reads them back in the same order, so the two must change
 * together.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Friend extends AbsFriend implements Parcelable{
    private boolean applyStatus = false;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Codes for where a friend was found; NO_SOURCE is -1, the same as source's default.
     */
    public interface SOURCE{
        int NO_SOURCE = -1;
        int NICK = 0;
        int EMAIL = 1;
        int PHONE = 2;
        int CONTACT = 3;
        int WEIBO = 4;
    }
    /**
     * Stays -1, SOURCE.NO_SOURCE, when the JSON has no source key.
     */
    @Expose
    @SerializedName("source")
    private int source = -1;
    @Expose
    @SerializedName("sourceMsg")
    private String sourceMsg;
    @Expose
    @SerializedName("gameRecordList")
    private List<Game> gameList;
    /**
     * Boxed, so an absent JSON key leaves null and callers can tell unknown from false.
     */
    @Expose
    @SerializedName("isInGame")
    private Boolean isInGame;
    @Expose
    @SerializedName("isInvited")
    private Boolean isInvited;


    /**
     * May return null; unboxing the result straight into a boolean throws.
     */
    public Boolean isInvited() {
        return isInvited;
    }

    /**
     * setIsGameInvited sets the same field.
     */
    public void setInvited(Boolean isInvited) {
        this.isInvited = isInvited;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getSourceMsg() {
        return sourceMsg;
    }

    public void setSourceMsg(String sourceMsg) {
        this.sourceMsg = sourceMsg;
    }

    public List<Game> getGameList() {
        return gameList;
    }

    public void setGameList(List<Game> gameList) {
        this.gameList = gameList;
    }

    public Boolean isInGame() {
        return isInGame;
    }

    public void setInGame(Boolean isInGame) {
        this.isInGame = isInGame;
    }

    /**
     * Takes a primitive, so unlike setInvited it cannot set the flag to null.
     */
    public void setIsGameInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    /**
     * Reads in the exact order writeToParcel writes: id, nickname, head image, two flag bytes,
     * status, source, sourceMsg, game list, then the apply, in-game and invited bytes.
     */
    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        public final Friend createFromParcel(Parcel source) {
            Friend item = new Friend();
            item.setUserId(source.readLong());
			item.setNickname(source.readString());
			item.setHeadImg(source.readString());
			item.setFriend(source.readByte() != 0);
			item.setShowMark(source.readByte() != 0);
			item.status = source.readString();
			item.source = source.readInt();
			item.sourceMsg = source.readString();
			// Game's class loader lets the parcel rebuild the Game parcelables in the list.
			item.gameList = source.readArrayList(Game.class.getClassLoader());
            item.setApplyStatus(source.readByte() != 0);
			// A byte test always yields TRUE or FALSE, so a null that was written as false comes
			// back as FALSE, not null.
			item.isInGame = source.readByte() != 0;
			item.isInvited = source.readByte() != 0;
            return item;
        }

        public final Friend[] newArray(int size) {
            return new Friend[size];
        }
    };

    public boolean isApplied() {
        return applyStatus;
    }

    public void setApplyStatus(boolean applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * Lists only this class's fields; nothing from AbsFriend appears.
     */
    @Override
    public String toString() {
        return "Friend{" +
                "status='" + status + '\'' +
                ", source=" + source +
                ", sourceMsg='" + sourceMsg + '\'' +
                ", gameList=" + gameList +
                ", isInGame=" + isInGame +
                ", isInvited=" + isInvited +
                ", applyStatus=" + applyStatus +
                '}';
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getUserId());
		dest.writeString(getNickname());
		dest.writeString(getHeadImg());
		dest.writeByte((byte) (isFriend() ? 1 : 0));
		dest.writeByte((byte) (isShowMark() ? 1 : 0));
		dest.writeString(status);
		dest.writeInt(source);
		dest.writeString(sourceMsg);
		dest.writeList(gameList);
        dest.writeByte((byte) (isApplied() ? 1 : 0));
		// isInGame() and isInvited() return Boolean; a value that was never set is written as
		// false.
		dest.writeByte((byte) (Boolean.TRUE.equals(isInGame()) ? 1 : 0));
		dest.writeByte((byte) (Boolean.TRUE.equals(isInvited()) ? 1 : 0));
	}
}
