/*
 * Describes one goods item as Gson reads it from JSON: scalar fields plus three nested lists of
 * small records typed by the static classes Equipment, Heros and Material. Scalar values other
 * than the id are kept as Strings. The private fields are reached through getters and setters,
 * while is_delete, create_time, update_time and heroes are public and have no accessors, so
 * callers use them directly.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoodsContentModel {

	/**
	 * Boxed, so a missing id stays null rather than 0.
	 */
	@Expose
	@SerializedName("id")
	private Integer goodsId;

	@Expose
	@SerializedName("goods_img")
	private String goodsImg;

	@Expose
	@SerializedName("goods_name")
	private String goodsName;
	
	@Expose
	@SerializedName("goods_dengji")
	private String goods_dengji;
	
	@Expose
	@SerializedName("description")
	private String description;
	
	@Expose
	@SerializedName("golds")
	private String golds;
	
	@Expose
	@SerializedName("xiaoguo")
	private String xiaoguo;
	
	@Expose
	@SerializedName("tujin")
	private String tujin;
	
	/**
	 * Gson builds this list from the tobe array as Equipment entries; a missing key leaves it
	 * null, and an empty array gives an empty list.
	 */
	@Expose
	@SerializedName("tobe")
	private ArrayList<Equipment> tobe;
	
	/**
	 * Works like tobe but reads the be array, with each entry built as a Material.
	 */
	@Expose
	@SerializedName("be")
	private ArrayList<Material> be;
	
	@Expose
	@SerializedName("color")
	private String color;

	@Expose
	@SerializedName("type")
	private String type;
	
	/**
	 * Primitive int, so a missing is_delete key reads as 0 rather than null.
	 */
	@Expose
	@SerializedName("is_delete")
	public int is_delete;
	
	@Expose
	@SerializedName("create_time")
	public String create_time;
	
	@Expose
	@SerializedName("update_time")
	public String update_time;
	
	/**
	 * Built from the heroes array into Heros entries, each keeping hero_id, pic_url and pinjie as
	 * Strings.
	 */
	@Expose
	@SerializedName("heroes")
	public ArrayList<Heros> heroes;
	
	/**
	 * Element type of tobe; both values are Strings read from equip_id and pic_url.
	 */
	public static class Equipment {
		
		@Expose
		@SerializedName("equip_id")
		public String equip_id;
		
		@Expose
		@SerializedName("pic_url")
		public String pic_url;
	}
	
	public static class Heros {
		
		@Expose
		@SerializedName("hero_id")
		public String hero_id;
		
		@Expose
		@SerializedName("pic_url")
		public String pic_url;
		
		@Expose
		@SerializedName("pinjie")
		public String pinjie;
	}
	
	/**
	 * Element type of be, read from material_id and pic_url.
	 */
	public static class Material {
		
		@Expose
		@SerializedName("material_id")
		public String material_id;
		
		@Expose
		@SerializedName("pic_url")
		public String pic_url;
	}
	
	public Integer getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoods_dengji() {
		return goods_dengji;
	}

	public void setGoods_dengji(String goods_dengji) {
		this.goods_dengji = goods_dengji;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGolds() {
		return golds;
	}

	public void setGolds(String golds) {
		this.golds = golds;
	}

	public String getXiaoguo() {
		return xiaoguo;
	}

	public void setXiaoguo(String xiaoguo) {
		this.xiaoguo = xiaoguo;
	}

	public String getTujin() {
		return tujin;
	}

	public void setTujin(String tujin) {
		this.tujin = tujin;
	}

	public ArrayList<Equipment> getTobe() {
		return tobe;
	}

	public void setTobe(ArrayList<Equipment> tobe) {
		this.tobe = tobe;
	}

	public ArrayList<Material> getBe() {
		return be;
	}

	public void setBe(ArrayList<Material> be) {
		this.be = be;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
