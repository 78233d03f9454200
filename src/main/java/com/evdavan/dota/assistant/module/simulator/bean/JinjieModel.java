/*
 * Holds a title, a name, six numbered goods ids and six numbered images, all as Strings, each with
 * its own getter and setter. Unlike the other models here, it has no Gson annotations and is not
 * Serializable.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

public class JinjieModel {
	
	private String jinjieTitle;
	private String jinjieName;
	
	/**
	 * Slots goodsId1 to goodsId6 are separate fields rather than an array, so reading all of them
	 * means calling the six getters in turn.
	 */
	private String goodsId1;
	private String goodsId2;
	private String goodsId3;
	private String goodsId4;
	private String goodsId5;
	private String goodsId6;
	
	/**
	 * The image slots are numbered 1 to 6 like the goods id slots, and each is stored in its own
	 * field.
	 */
	private String jinjieImage1;
	private String jinjieImage2;
	private String jinjieImage3;
	private String jinjieImage4;
	private String jinjieImage5;
	private String jinjieImage6;
	/**
	 * The accessors hold no logic: each one returns or replaces one field, and an unset field
	 * reads as null.
	 */
	public String getJinjieTitle() {
		return jinjieTitle;
	}
	public void setJinjieTitle(String jinjieTitle) {
		this.jinjieTitle = jinjieTitle;
	}
	public String getJinjieName() {
		return jinjieName;
	}
	public void setJinjieName(String jinjieName) {
		this.jinjieName = jinjieName;
	}
	public String getGoodsId1() {
		return goodsId1;
	}
	public void setGoodsId1(String goodsId1) {
		this.goodsId1 = goodsId1;
	}
	public String getGoodsId2() {
		return goodsId2;
	}
	public void setGoodsId2(String goodsId2) {
		this.goodsId2 = goodsId2;
	}
	public String getGoodsId3() {
		return goodsId3;
	}
	public void setGoodsId3(String goodsId3) {
		this.goodsId3 = goodsId3;
	}
	public String getGoodsId4() {
		return goodsId4;
	}
	public void setGoodsId4(String goodsId4) {
		this.goodsId4 = goodsId4;
	}
	public String getGoodsId5() {
		return goodsId5;
	}
	public void setGoodsId5(String goodsId5) {
		this.goodsId5 = goodsId5;
	}
	public String getGoodsId6() {
		return goodsId6;
	}
	public void setGoodsId6(String goodsId6) {
		this.goodsId6 = goodsId6;
	}
	public String getJinjieImage1() {
		return jinjieImage1;
	}
	public void setJinjieImage1(String jinjieImage1) {
		this.jinjieImage1 = jinjieImage1;
	}
	public String getJinjieImage2() {
		return jinjieImage2;
	}
	public void setJinjieImage2(String jinjieImage2) {
		this.jinjieImage2 = jinjieImage2;
	}
	public String getJinjieImage3() {
		return jinjieImage3;
	}
	public void setJinjieImage3(String jinjieImage3) {
		this.jinjieImage3 = jinjieImage3;
	}
	public String getJinjieImage4() {
		return jinjieImage4;
	}
	public void setJinjieImage4(String jinjieImage4) {
		this.jinjieImage4 = jinjieImage4;
	}
	public String getJinjieImage5() {
		return jinjieImage5;
	}
	public void setJinjieImage5(String jinjieImage5) {
		this.jinjieImage5 = jinjieImage5;
	}
	public String getJinjieImage6() {
		return jinjieImage6;
	}
	public void setJinjieImage6(String jinjieImage6) {
		this.jinjieImage6 = jinjieImage6;
	}
}
