/*
 * Gson-mapped hero entry; hero_id is a boxed Integer, so it reads as null rather than 0 when the
 * JSON lacks it, and it can also be set in code.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 英雄列表里的一个英雄
 */
public class HeroModel {
	@Expose
	@SerializedName("hero_id")
	private Integer hero_id;

	@Expose
	@SerializedName("hero_big_img")
	private String heroBigImage;

	public Integer getHero_id() {
		return hero_id;
	}

	public void setHero_id(Integer hero_id) {
		this.hero_id = hero_id;
	}

	public String getHeroBigImage() {
		return heroBigImage;
	}
}
