/*
 * Holds one forum session as plain state: the server message, the login cookie, the formhash sent
 * with requests, the member id and name, and the time the cookie was last set. isCookieInvalid is
 * the only logic. It compares the current time with lastCookieTime, so callers must set that time
 * whenever they store a new cookie.
 */
package com.evdavan.dota.assistant.module.auth;

/**
 * 论坛用户信息
 */
public class ForumAccount {
	/**
	 * 服务器返回的信息
	 */
	private String msg;
	/**
	 * 登录成功之后 服务器返回的cookie
	 */
	private String cookie;
	private String fId;
	private String tempCode;
	private int tempVersion;
	/**
	 * 用户的id
	 */
	private String memberUid;
	/**
	 * 登陆的用户名
	 */
	private String memberUserName;

	/**
	 * 防止非法请求的 hash
	 */
	private String formhash;
	/**
	 * Cookie上次更新时间
	 */
	private long lastCookieTime;

	/**
	 * 检查cookie是否已超过一天
	 */
	public boolean isCookieInvalid() {
		// 24*60*60*1000 is 86,400,000 ms, which fits in an int. The test is strictly greater, so a
		// cookie exactly one day old still counts as valid. If lastCookieTime was never set it is
		// 0, and the cookie counts as invalid.
		return System.currentTimeMillis() - lastCookieTime > 24 * 60 * 60 * 1000;
	}

	public long getLastCookieTime() {
		return lastCookieTime;
	}

	/**
	 * Takes epoch milliseconds, as System.currentTimeMillis returns. setCookie does not update
	 * this value.
	 */
	public void setLastCookieTime(long lastCookieTime) {
		this.lastCookieTime = lastCookieTime;
	}

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getMemberUid() {
		return memberUid;
	}

	public void setMemberUid(String memberUid) {
		this.memberUid = memberUid;
	}

	public String getMemberUserName() {
		return memberUserName;
	}

	public void setMemberUserName(String memberUserName) {
		this.memberUserName = memberUserName;
	}

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String getTempCode() {
		return tempCode;
	}

	public void setTempCode(String tempCode) {
		this.tempCode = tempCode;
	}

	public int getTempVersion() {
		return tempVersion;
	}

	public void setTempVersion(int tempVersion) {
		this.tempVersion = tempVersion;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
