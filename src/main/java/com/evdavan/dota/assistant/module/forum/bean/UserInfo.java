/*
 * Serializable holder for the avatar URL, nickname, signature text and gender string of the user
 * shown on posts and replies. Code fills it through the single four-argument constructor, and the
 * setters change it afterward.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import java.io.Serializable;

/**
 * 发帖、回帖用户信息
 */
public class UserInfo implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 头像Url
	 */
	private String avatarUrl;

	/**
	 * Takes the values in the order avatar URL, nickname, status, gender. Swapping the two middle
	 * strings still compiles.
	 */
	public UserInfo(String avatarUrl, String nickName,String statusString,String genderString) {
		super();
		this.avatarUrl = avatarUrl;
		this.nickName = nickName;
		this.statusString = statusString;
		this.genderString = genderString;
	}

	/**
	 * 用户名
	 */
	private String nickName;

	/**
	 * 个人签名
	 */
	private String statusString;

	/**
	 * 用户性别
	 */
	private String genderString;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public String getGenderString() {
		return genderString;
	}

	public void setGenderString(String genderString) {
		this.genderString = genderString;
	}

}
