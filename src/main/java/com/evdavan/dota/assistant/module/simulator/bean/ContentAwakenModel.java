/*
 * Gson-mapped group of awaken hero entries whose fields are filled by reflection and read through
 * getters only; the list is null when the JSON omits "hero_list".
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 同类觉醒英雄的一组（HeroContentModel 的 same_hero_attr 的一项）
 */
public class ContentAwakenModel {
	/**
	 * 这一组的名称
	 */
	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("hero_list")
	private List<ContentAwakenChildModel> heroAwakenList;

	public String getName() {
		return name;
	}

	public List<ContentAwakenChildModel> getHeroAwakenList() {
		return heroAwakenList;
	}
}
