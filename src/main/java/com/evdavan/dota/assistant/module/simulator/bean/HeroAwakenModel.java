/*
 * Holds the awakening data for one hero as Gson reads it from JSON. It covers stat values such as
 * max_health, phys_armor and evade, the awake_* image, level, quality, mission and video fields, a
 * goods string, and one nested AwakenSkillModel under the skill key. Every value except the skill
 * is a String, so callers parse numbers themselves. Fields are declared at several points between
 * accessors, so a field may sit below the getter that returns it; Java resolves fields anywhere in
 * the class body.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HeroAwakenModel{
	
	/**
	 * Each stat field is a String: Gson's String adapter reads a JSON number as its text, and a
	 * missing key leaves null.
	 */
	@Expose
	@SerializedName("resist_silence")
	private String resist_silence;
	

	@Expose
	@SerializedName("energy_consumption")
	private String energy_consumption;
	
	public String getResist_silence() {
		return resist_silence;
	}

	public void setResist_silence(String resist_silence) {
		this.resist_silence = resist_silence;
	}

	public String getEnergy_consumption() {
		return energy_consumption;
	}

	public void setEnergy_consumption(String energy_consumption) {
		this.energy_consumption = energy_consumption;
	}
	
	/**
	 * The only nested object in this class; Gson deserializes the skill value into an
	 * AwakenSkillModel, and a missing key leaves it null.
	 */
	@Expose
	@SerializedName("skill")
	private AwakenSkillModel awakenSkill;
	
	public AwakenSkillModel getAwakenSkill() {
		return awakenSkill;
	}

	public void setAwakenSkill(AwakenSkillModel awakenSkill) {
		this.awakenSkill = awakenSkill;
	}


	@Expose
	@SerializedName("magic_critic")
	private String magic_critic;
	
	public String getMagic_critic() {
		return magic_critic;
	}

	public void setMagic_critic(String magic_critic) {
		this.magic_critic = magic_critic;
	}


	/**
	 * Here goods is a single String, not a list of goods records.
	 */
	@Expose
	@SerializedName("goods")
	private String goods;

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	/**
	 * The five awake_* fields map one to one onto JSON keys of the same name.
	 */
	@Expose
	@SerializedName("awake_img")
	private String awake_img;
	
	@Expose
	@SerializedName("awake_level")
	private String awake_level;
	
	@Expose
	@SerializedName("awake_quality")
	private String awake_quality;
	
	@Expose
	@SerializedName("awake_mission")
	private String awake_mission;
	
	@Expose
	@SerializedName("awake_video")
	private String awake_video;
	
	
	public String getAwake_img() {
		return awake_img;
	}
	public void setAwake_img(String awake_img) {
		this.awake_img = awake_img;
	}
	public String getAwake_level() {
		return awake_level;
	}
	public void setAwake_level(String awake_level) {
		this.awake_level = awake_level;
	}
	public String getAwake_quality() {
		return awake_quality;
	}
	public void setAwake_quality(String awake_quality) {
		this.awake_quality = awake_quality;
	}
	public String getAwake_mission() {
		return awake_mission;
	}
	public void setAwake_mission(String awake_mission) {
		this.awake_mission = awake_mission;
	}
	public String getAwake_video() {
		return awake_video;
	}
	public void setAwake_video(String awake_video) {
		this.awake_video = awake_video;
	}
	
	/**
	 * max_health, vamp_level and phys_atf start the stat group that continues after the getters
	 * below.
	 */
	@Expose
	@SerializedName("max_health")
	private String max_health;
	
	@Expose
	@SerializedName("vamp_level")
	private String vamp_level;
	
	/**
	 * The field name is the JSON key exactly as written.
	 */
	@Expose
	@SerializedName("phys_atf")
	private String phys_atf;
	
	public String getMax_health() {
		return max_health;
	}
	public void setMax_health(String max_health) {
		this.max_health = max_health;
	}
	public String getPhys_atf() {
		return phys_atf;
	}
	public void setPhys_atf(String phys_atf) {
		this.phys_atf = phys_atf;
	}
	/**
	 * Returns a field declared further down under magic_strength; these accessors come before the
	 * fields they use.
	 */
	public String getMagic_strength() {
		return magic_strength;
	}
	public void setMagic_strength(String magic_strength) {
		this.magic_strength = magic_strength;
	}
	public String getPhys_armor() {
		return phys_armor;
	}
	public void setPhys_armor(String phys_armor) {
		this.phys_armor = phys_armor;
	}
	public String getMagic_resistence() {
		return magic_resistence;
	}
	public void setMagic_resistence(String magic_resistence) {
		this.magic_resistence = magic_resistence;
	}
	public String getPhys_critic() {
		return phys_critic;
	}
	public void setPhys_critic(String phys_critic) {
		this.phys_critic = phys_critic;
	}
	public String getHealth_recovery() {
		return health_recovery;
	}
	public void setHealth_recovery(String health_recovery) {
		this.health_recovery = health_recovery;
	}
	public String getEnergy_recovery() {
		return energy_recovery;
	}
	public void setEnergy_recovery(String energy_recovery) {
		this.energy_recovery = energy_recovery;
	}
	public String getEvade() {
		return evade;
	}
	public void setEvade(String evade) {
		this.evade = evade;
	}
	public String getArmor_penetration() {
		return armor_penetration;
	}
	public void setArmor_penetration(String armor_penetration) {
		this.armor_penetration = armor_penetration;
	}
	public String getMagic_ignore() {
		return magic_ignore;
	}
	public void setMagic_ignore(String magic_ignore) {
		this.magic_ignore = magic_ignore;
	}
	public String getVamp_level() {
		return vamp_level;
	}
	public void setVamp_level(String vamp_level) {
		this.vamp_level = vamp_level;
	}
	@Expose
	@SerializedName("magic_strength")
	private String magic_strength;
	@Expose
	@SerializedName("phys_armor")
	private String phys_armor;
	@Expose
	@SerializedName("magic_resistence")
	private String magic_resistence;
	
	@Expose
	@SerializedName("phys_critic")
	private String phys_critic;
	
	@Expose
	@SerializedName("health_recovery")
	private String health_recovery;
	
	@Expose
	@SerializedName("energy_recovery")
	private String energy_recovery;
	
	@Expose
	@SerializedName("evade")
	private String evade;
	
	@Expose
	@SerializedName("armor_penetration")
	private String armor_penetration;
	
	@Expose
	@SerializedName("magic_ignore")
	private String magic_ignore;
	
	/**
	 * Accessors for cure_effect_increase, whose field follows directly below.
	 */
	public String getCure_effect_increase() {
		return cure_effect_increase;
	}
	public void setCure_effect_increase(String cure_effect_increase) {
		this.cure_effect_increase = cure_effect_increase;
	}
	/**
	 * Read from the cure_effect_increase key; like the other stats, it stays a String.
	 */
	@Expose
	@SerializedName("cure_effect_increase")
	private String cure_effect_increase;
	
	
	
	
}
