/*
 * Holds a hero's detail record as Gson reads it from JSON: the name, images, attribute strings, a
 * HeroChildModel skill list, a ContentAwakenModel list under same_hero_attr, and awakening text
 * and images. Equality is based on id. equals first checks identity and then compares the non-null
 * ids of two HeroContentModel instances, while hashCode remains Object's identity hash.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HeroContentModel {

	@Expose
	@SerializedName("hero_name")
	private String heroName;

	/**
	 * Boxed Integer; equals treats a null id as matching nothing but the same instance.
	 */
	@Expose
	@SerializedName("id")
	private Integer id;

	// 英雄大图片
	@Expose
	@SerializedName("hero_big_img")
	private String heroBigImage;

	// 英雄头像
	@Expose
	@SerializedName("hero_img")
	private String heroImage;

	/**
	 * This field is public, has no accessors and is initialized here. Gson builds the object
	 * through the no-arg constructor, so when the detail_url key is absent this value survives.
	 */
	@Expose
	@SerializedName("detail_url")
	public String detail_url = "http://portal.example";
	
	@Expose
	@SerializedName("attributes")
	private String hero_attributes;

	@Expose
	@SerializedName("star")
	private String hero_star;

	@Expose
	@SerializedName("place")
	private String hero_place;

	/**
	 * Maps the JSON key class, which cannot be a Java field name, onto hero_class.
	 */
	@Expose
	@SerializedName("class")
	private String hero_class;

	/**
	 * Gson fills this from the skill array; a missing key leaves it null.
	 */
	@Expose
	@SerializedName("skill")
	private ArrayList<HeroChildModel> hero_skill;

	@Expose
	@SerializedName("goods")
	private String hero_goods;

	@Expose
	@SerializedName("tujin")
	private String hero_tujin;
	
	@Expose
	@SerializedName("description")
	private String hero_description;
	
	@Expose
	@SerializedName("hero_attr")
	private String hero_attr;
	
	public String getAwake_small_img() {
		return awake_small_img;
	}

	public void setAwake_small_img(String awake_small_img) {
		this.awake_small_img = awake_small_img;
	}

	/**
	 * Declared after its accessors; its placement does not affect the mapping to awake_small_img.
	 */
	@Expose
	@SerializedName("awake_small_img")
	private String awake_small_img;
	
	public String getHero_attr() {
		return hero_attr;
	}

	public void setHero_attr(String hero_attr) {
		this.hero_attr = hero_attr;
	}
	
	/**
	 * Typed as List, for which Gson builds an ArrayList, whereas hero_skill declares ArrayList
	 * directly.
	 */
	@Expose
	@SerializedName("same_hero_attr")
	private List<ContentAwakenModel> same_hero_attr;
	
	public List<ContentAwakenModel> getSame_hero_attr() {
		return same_hero_attr;
	}

	public void setSame_hero_attr(List<ContentAwakenModel> same_hero_attr) {
		this.same_hero_attr = same_hero_attr;
	}

	@Expose
	@SerializedName("awake_img")
	private String awake_img;

	public String getAwake_img() {
		return awake_img;
	}

	public void setAwake_img(String awake_img) {
		this.awake_img = awake_img;
	}

	@Expose
	@SerializedName("awake_desc")
	private String awake_desc;
	
	public String getAwake_desc() {
		return awake_desc;
	}

	public void setAwake_desc(String awake_desc) {
		this.awake_desc = awake_desc;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHeroBigImage() {
		return heroBigImage;
	}

	public void setHeroBigImage(String heroBigImage) {
		this.heroBigImage = heroBigImage;
	}

	public String getHeroImage() {
		return heroImage;
	}

	public void setHeroImage(String heroImage) {
		this.heroImage = heroImage;
	}

	public String getHeroName() {
		return heroName;
	}

	public void setHeroName(String heroName) {
		this.heroName = heroName;
	}

	public String getHero_attributes() {
		return hero_attributes;
	}

	public void setHero_attributes(String hero_attributes) {
		this.hero_attributes = hero_attributes;
	}

	public String getHero_star() {
		return hero_star;
	}

	public void setHero_star(String hero_star) {
		this.hero_star = hero_star;
	}

	public String getHero_place() {
		return hero_place;
	}

	public void setHero_place(String hero_place) {
		this.hero_place = hero_place;
	}

	public String getHero_class() {
		return hero_class;
	}

	public void setHero_class(String hero_class) {
		this.hero_class = hero_class;
	}

	public ArrayList<HeroChildModel> getHero_skill() {
		return hero_skill;
	}

	public void setHero_skill(ArrayList<HeroChildModel> hero_skill) {
		this.hero_skill = hero_skill;
	}

	public String getHero_goods() {
		return hero_goods;
	}

	public void setHero_goods(String hero_goods) {
		this.hero_goods = hero_goods;
	}

	public String getHero_description() {
		return hero_description;
	}

	public void setHero_description(String hero_description) {
		this.hero_description = hero_description;
	}

	public String getHero_tujin() {
		return hero_tujin;
	}

	public void setHero_tujin(String hero_tujin) {
		this.hero_tujin = hero_tujin;
	}

	// Models with the same non-null id are equal
	@Override
	public boolean equals(Object o) {
		// Object.equals is reference identity, so an instance always equals itself, even with a
		// null id.
		boolean result = super.equals(o);
		if (result) {
			return true;
		}
		// isAssignableFrom accepts o when its class is this class or a subclass of it, and both
		// ids must be non-null to be compared. For example, ids 7 and 7 give true, 7 and null give
		// false, and null and 7 give false.
		if (o != null && getClass().isAssignableFrom(o.getClass()) && id != null) {
			HeroContentModel support = (HeroContentModel) o;
			if(support.id!=null){
				return id.equals(support.id);
			}
		}
		return false;
	}
	
	/**
	 * Uses Object's identity hash, so the value does not depend on id.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
