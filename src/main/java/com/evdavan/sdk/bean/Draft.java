/*
 * Draft-box entry holding a target user and text, passed between Android components as a
 * Parcelable that writes and reads both strings in one fixed order.
 */
package com.evdavan.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 草稿箱的草稿实体对象
 * 
 */
public class Draft implements Parcelable {
	/**
	 * 草稿接收者
	 */
	private String targetUser;
	/**
	 * 草稿内容
	 */
	private String content;
	
	/**
	 * Reads targetUser and then content, mirroring writeToParcel; changing the order in only one
	 * of the two swaps the values.
	 */
	public static final Creator<Draft> CREATOR = new Creator<Draft>() {
		public final Draft createFromParcel(Parcel in) {
			Draft draft = new Draft();
			draft.setTargetUser(in.readString());
			draft.setContent(in.readString());
			return draft;
		}

		public final Draft[] newArray(int size) {
			return new Draft[size];
		}
	};

	public String getContent() {
		return content;
	}

	public String getTargetUser() {
		return targetUser;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTargetUser(String targetUser) {
		this.targetUser = targetUser;
	}

	@Override
	public String toString() {
		return "Draft{" +
				"targetUser='" + targetUser + '\'' +
				", content='" + content + '\'' +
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
		dest.writeString(targetUser);
		dest.writeString(content);
	}
}
