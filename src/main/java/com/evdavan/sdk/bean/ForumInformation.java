/*
 * A user's forum profile parsed by Gson: id, nickname, avatar, group, a base credit total with
 * extra credits, and times stored as Unix seconds. The time getters multiply by 1000 and format
 * through the instance's yyyy-MM-dd HH:mm SimpleDateFormat, so they return text while the setters
 * take raw seconds. getTotalCreditList merges the base total and the extra credits into one list
 * for display.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户在论坛中的信息
 * 
 */
public class ForumInformation {
	/**
	 * 用户id
	 */
	@Expose
	@SerializedName("userid")
    private int userId;
	/**
	 * 用户昵称
	 */
	@Expose
    private String nickname;
	/**
	 * 用户头像
	 */
	@Expose
	@SerializedName("avatar_url")
    private String avatar;
	/**
	 * 论坛用户组
	 */
	@Expose
	@SerializedName("group_title")
    private String userGroup;
	/**
	 * 注册时间
	 */
	@Expose
	@SerializedName("reg_time")
    private long registerTime;
	/**
	 * 在线时间
	 */
	@Expose
	@SerializedName("online_time")
    private int onlineTime;
	/**
	 * 最后访问时间
	 */
	@Expose
	@SerializedName("last_visit_time")
    private long lastVisitTime;
	/**
	 * 最后发表时间
	 */
	@Expose
	@SerializedName("last_post_time")
    private long lastPublishTime;
	/**
	 * 积分
	 */
	@Expose
	@SerializedName("credits")
	private int credits;
	/**
	 * 其他积分列表 
	 */
	@Expose
	@SerializedName("extcredits")
	private ArrayList<Credit> extraCreditList;
	
	protected SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public String getAvatar() {
		return avatar;
	}
	public int getCredits() {
		return credits;
	}
	public ArrayList<Credit> getExtraCreditList() {
		return extraCreditList;
	}
	/**
	 * Returns empty text for 0 or negative seconds; otherwise 90 becomes 90000 ms before
	 * formatting.
	 */
	public String getLastPublishTime() {
		return lastPublishTime <= 0 ? "":mSimpleDateFormat.format(new Date(lastPublishTime * 1000));
	}
	/**
	 * Has no zero guard, so 0 formats as the epoch in the device's time zone.
	 */
	public String getLastVisitTime() {
		return mSimpleDateFormat.format(new Date(lastVisitTime * 1000));
	}
	public String getNickname() {
		return nickname;
	}
	public int getOnlineTime() {
		return onlineTime;
	}
	/**
	 * Like the other time fields, registerTime holds seconds, so setRegisterTime must be given
	 * seconds and not milliseconds.
	 */
	public String getRegisterTime() {
		return mSimpleDateFormat.format(new Date(registerTime * 1000));
	}
	/**
	 * 获得所有类型的积分
	 */
	public ArrayList<Credit> getTotalCreditList(){
		// Prepends a hand-built entry named 积分 holding credits, then the extcredits items.
		// A null extraCreditList adds no extra items. Each call
		// returns a new list, but the Credit items are shared with extraCreditList.
		ArrayList<Credit> list = new ArrayList<>();
		Credit credit = new Credit();
		credit.setCreditName("积分");
		credit.setScore(credits);
		list.add(credit);
		if (getExtraCreditList() != null) {
			list.addAll(getExtraCreditList());
		}
		return list;
	}
	public String getUserGroup() {
		return userGroup;
	}
	public int getUserId() {
		return userId;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setCredits(int credits) {
		this.credits = credits;
	}
	public void setExtraCreditList(ArrayList<Credit> extraCreditList) {
		this.extraCreditList = extraCreditList;
	}
	public void setLastPublishTime(long lastPublishTime) {
		this.lastPublishTime = lastPublishTime;
	}

	public void setLastVisitTime(long lastVisitTime) {
		this.lastVisitTime = lastVisitTime;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}
	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}
	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * super.toString() here is Object's, adding the class name and hash code; times print as raw
	 * seconds.
	 */
	@Override
	public String toString() {
		return "ForumInformation{" +
				"userId=" + userId +
				", nickname='" + nickname + '\'' +
				", avatar='" + avatar + '\'' +
				", userGroup='" + userGroup + '\'' +
				", registerTime='" + registerTime + '\'' +
				", onlineTime='" + onlineTime + '\'' +
				", lastVisitTime='" + lastVisitTime + '\'' +
				", lastPublishTime='" + lastPublishTime + '\'' +
				", credits=" + credits +
				", extraCreditList=" + extraCreditList +
				"} " + super.toString();
	}
}
