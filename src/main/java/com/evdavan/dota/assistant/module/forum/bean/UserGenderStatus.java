/*
 * Gson target for a user's signature and numeric gender code. It also converts between that code
 * and the display strings "男" and "女".
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserGenderStatus {

	@Expose
	@SerializedName("signature")
	private String signature;

	@Expose
	@SerializedName("gender")
	private int gender;

	public String getGender() {
		// Only code 0 gives "男". Every other value, such as 1 or 2, gives "女".
		return gender == 0 ? "男" : "女";

	}

	/**
	 * The reverse of getGender: "男" gives 0, and any other string, including null, gives 1. So a
	 * stored code of 2 becomes 1 after a round trip.
	 */
	public static int convertGenderStringToGenderCode(String genderString) {
		// 0 表示男, 其他情况为 1
		return (genderString != null && "男".equals(genderString)) ? 0
				: 1;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
