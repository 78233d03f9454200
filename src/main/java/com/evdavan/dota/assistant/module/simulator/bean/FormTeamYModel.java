/*
 * Holds five String values that Gson reads from the keys name, hero_img, hero_id, reason and url.
 * It has the same four keys as FormTeamTModel plus url, and it is Serializable so that it can be
 * carried inside FormTeamModel.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormTeamYModel implements Serializable {
	
	/**
	 * Java serialization checks this value, so altering it breaks the reading of instances written
	 * before.
	 */
	private static final long serialVersionUID = 8732713683684865094L;

	@Expose
	@SerializedName("name")
    private String yuanheroName;
	
	@Expose
	@SerializedName("hero_img")
	private String yuanheroImages;
	
	@Expose
	@SerializedName("hero_id")
	private String yuanheroIds;
	
	@Expose
	@SerializedName("reason")
	private String reason;

	/**
	 * The only key this class has beyond FormTeamTModel's four; an absent key leaves it null.
	 */
	@Expose
	@SerializedName("url")
	private String url;
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getYuanheroImages() {
		return yuanheroImages;
	}

	public void setYuanheroImages(String yuanheroImages) {
		this.yuanheroImages = yuanheroImages;
	}

	public String getYuanheroName() {
		return yuanheroName;
	}

	public void setYuanheroName(String yuanheroName) {
		this.yuanheroName = yuanheroName;
	}

	public String getYuanheroIds() {
		return yuanheroIds;
	}

	public void setYuanheroIds(String yuanheroIds) {
		this.yuanheroIds = yuanheroIds;
	}
	
}
