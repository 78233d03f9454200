/*
 * Gson-mapped equipment list entry whose JSON key "id" is read as the String goodsId, while the
 * other keys map by their own names. All fields are read through getters only, and any key absent
 * from the JSON leaves its getter returning null.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 装备列表里的一件装备；详情见 GoodsContentModel
 */
public class ProirtetyModel {
	/**
	 * 装备id，作为 goodsId 传给装备详情
	 */
	@Expose
	@SerializedName("id")
	private String goodsId;

	@Expose
	@SerializedName("goods_img")
	private String goodsImg;

	@Expose
	@SerializedName("goods_name")
	private String goodsName;

	@Expose
	@SerializedName("description")
	private String description;

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getDescription() {
		return description;
	}
}
