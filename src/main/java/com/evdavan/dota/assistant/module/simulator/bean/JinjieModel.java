package com.evdavan.dota.assistant.module.simulator.bean;

/**
 * Holds up to six goods ids and six images in numbered slots; the slots are kept as separate
 * fields, not in a collection.
 */
public class JinjieModel {
	
	private String jinjieTitle;
	private String jinjieName;
	
	/**
	 * The numbered id and image fields are meant to be used in pairs by slot, but nothing here
	 * ties them together or checks them.
	 */
	private String gooodsId1;
	private String gooodsId2;
	private String gooodsId3;
	private String gooodsId4;
	private String gooodsId5;
	private String gooodsId6;
	
	/**
	 * The model has no Gson annotations, so it is filled only through the setters.
	 */
	private String jinjieImage1;
	private String jinjieImage2;
	private String jinjieImage3;
	private String jinjieImage4;
	private String jinjieImage5;
	private String jinjieImage6;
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
	public String getGooodsId1() {
		return gooodsId1;
	}
	public void setGooodsId1(String gooodsId1) {
		this.gooodsId1 = gooodsId1;
	}
	public String getGooodsId2() {
		return gooodsId2;
	}
	public void setGooodsId2(String gooodsId2) {
		this.gooodsId2 = gooodsId2;
	}
	public String getGooodsId3() {
		return gooodsId3;
	}
	public void setGooodsId3(String gooodsId3) {
		this.gooodsId3 = gooodsId3;
	}
	public String getGooodsId4() {
		return gooodsId4;
	}
	public void setGooodsId4(String gooodsId4) {
		this.gooodsId4 = gooodsId4;
	}
	public String getGooodsId5() {
		return gooodsId5;
	}
	public void setGooodsId5(String gooodsId5) {
		this.gooodsId5 = gooodsId5;
	}
	public String getGooodsId6() {
		return gooodsId6;
	}
	public void setGooodsId6(String gooodsId6) {
		this.gooodsId6 = gooodsId6;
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
