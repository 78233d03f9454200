/*
 * Holds an image string and an id that Gson reads from the JSON keys hero_img and id; both are
 * Strings, so a numeric id arrives as its text.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentAwakenChildModel {
	@Expose
	@SerializedName("hero_img")
	private String hero_img;
	@Expose
	@SerializedName("id")
	private String id;

	public String getHero_img() {
		return hero_img;
	}

	public void setHero_img(String hero_img) {
		this.hero_img = hero_img;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
