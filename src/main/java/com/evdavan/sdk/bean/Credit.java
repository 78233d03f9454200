/*
 * One named score parsed by Gson from title and count; ForumInformation also builds one by hand
 * for its base credit total.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 积分
 * 
 */
public class Credit {
	/**
	 * 名称
	 */
	@Expose
	@SerializedName("title")
	private String creditName;
	
	/**
	 * 积分数
	 */
	@Expose
	@SerializedName("count")
	private int score;

	public String getCreditName() {
		return creditName;
	}

	/**
	 * 0 when the JSON has no count key.
	 */
	public int getScore() {
		return score;
	}

	public void setCreditName(String creditName) {
		this.creditName = creditName;
	}

	public void setScore(int score) {
		this.score = score;
	}

	@Override
	public String toString() {
		return "Credit{" +
				"creditName='" + creditName + '\'' +
				", score=" + score +
				'}';
	}
}
