package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 觉醒技能（HeroAwakenModel 的 skill）
 */
public class AwakenSkillModel {
	@Expose
	@SerializedName("skill_name")
	private String skill_name;

	@Expose
	@SerializedName("skill_img")
	private String skill_img;

	/**
	 * 技能强化说明
	 */
	@Expose
	@SerializedName("skill_add")
	private String skill_add;

	@Expose
	@SerializedName("description")
	private String description;

	public String getSkill_name() {
		return skill_name;
	}

	public String getSkill_img() {
		return skill_img;
	}

	public String getSkill_add() {
		return skill_add;
	}

	public String getDescription() {
		return description;
	}
}
