/*
 * Holds a single hero id as a String, with no Gson annotations.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

public class FormTeamHeroModel  {
	
	private String heroId;

	public String getHeroId() {
		return heroId;
	}

	public void setHeroId(String heroId) {
		this.heroId = heroId;
	}
	
	
}
