package com.evdavan.dota.assistant.module.simulator.bean;

/**
 * 觉醒技能（HeroAwakenModel 的 skill），字段与英雄技能相同
 */
public class AwakenSkillModel extends HeroChildModel {
}
