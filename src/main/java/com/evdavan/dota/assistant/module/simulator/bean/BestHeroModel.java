/*
 * Holds one hero record read from JSON by Gson. Each field carries @SerializedName, so Gson fills
 * it from the matching key. Plain getters and setters read and write the same public fields, and
 * any field whose key is absent stays null.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BestHeroModel {
	
	/**
	 * Boxed Integer, so a missing hero_id stays null instead of becoming 0.
	 */
	@Expose
	@SerializedName("hero_id")
	public Integer heroId;
	
	@Expose
    @SerializedName("name")
	public String name;
	

	@Expose
    @SerializedName("hero_img")
	public String heroImage;
	
	@Expose
    @SerializedName("hero_big_img")
	public String heroBigImage;
	
	@Expose
    @SerializedName("hero_name")
	public String heroName;
	
	/**
	 * Filled from the JSON key style rather than a key named after the field; the field can be
	 * renamed safely, but changing the annotation breaks the mapping.
	 */
	@Expose
    @SerializedName("style")
	public String signImage;
	
	/**
	 * Both advantage and disadvantage are kept as the raw Strings received.
	 */
	@Expose
    @SerializedName("advantage")
	public String heroAdvantage;
	
	@Expose
    @SerializedName("disadvantage")
	public String heroDisadvantage;

	public Integer getHeroId() {
		return heroId;
	}

	public void setHeroId(Integer heroId) {
		this.heroId = heroId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeroImage() {
		return heroImage;
	}

	public void setHeroImage(String heroImage) {
		this.heroImage = heroImage;
	}

	public String getHeroBigImage() {
		return heroBigImage;
	}

	public void setHeroBigImage(String heroBigImage) {
		this.heroBigImage = heroBigImage;
	}

	public String getHeroName() {
		return heroName;
	}

	public void setHeroName(String heroName) {
		this.heroName = heroName;
	}

	public String getSignImage() {
		return signImage;
	}

	public void setSignImage(String signImage) {
		this.signImage = signImage;
	}

	public String getHeroAdvantage() {
		return heroAdvantage;
	}

	public void setHeroAdvantage(String heroAdvantage) {
		this.heroAdvantage = heroAdvantage;
	}

	public String getHeroDisadvantage() {
		return heroDisadvantage;
	}

	public void setHeroDisadvantage(String heroDisadvantage) {
		this.heroDisadvantage = heroDisadvantage;
	}
}
