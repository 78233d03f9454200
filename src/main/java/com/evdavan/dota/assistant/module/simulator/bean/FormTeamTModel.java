/*
 * Holds four String values that Gson reads from the keys name, hero_img, hero_id and reason. It is
 * Serializable so that it can travel inside a serialized FormTeamModel.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormTeamTModel implements Serializable{
	
	/**
	 * Must stay unchanged for previously serialized instances to keep deserializing.
	 */
	private static final long serialVersionUID = 5378933736534250834L;

	@Expose
    @SerializedName("name")
    private String bestheroName;
	
	@Expose
	@SerializedName("hero_img")
	private String bestheroImages;
	
	/**
	 * Kept as a String even though BestHeroModel types hero_id as Integer, so a JSON number
	 * arrives here as its text.
	 */
	@Expose
	@SerializedName("hero_id")
	private String bestheroIds;
	
	@Expose
	@SerializedName("reason")
	private String reason;

	public String getBestheroName() {
		return bestheroName;
	}

	public void setBestheroName(String bestheroName) {
		this.bestheroName = bestheroName;
	}

	public String getBestheroIds() {
		return bestheroIds;
	}

	public void setBestheroIds(String bestheroIds) {
		this.bestheroIds = bestheroIds;
	}

	public String getBestheroImages() {
		return bestheroImages;
	}

	public void setBestheroImages(String bestheroImages) {
		this.bestheroImages = bestheroImages;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
	
}
