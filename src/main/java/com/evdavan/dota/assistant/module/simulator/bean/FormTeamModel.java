/*
 * Groups two parts of a team record read by Gson: the yz key fills a FormTeamYModel and the tt key
 * fills a FormTeamTModel. Both nested types are Serializable, so the whole graph can be written
 * with Java serialization.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormTeamModel implements Serializable {
	
	/**
	 * Fixes the version of the serialized form; changing it makes earlier serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = 3088241604056519527L;

	@Expose
	@SerializedName("yz")
    private FormTeamYModel expedheros;
	@Expose
	@SerializedName("tt")
    private FormTeamTModel bestheros;
	
	public FormTeamTModel getBestheros() {
		return bestheros;
	}
	public void setBestheros(FormTeamTModel bestheros) {
		this.bestheros = bestheros;
	}
	public FormTeamYModel getExpedheros() {
		return expedheros;
	}
	public void setExpedheros(FormTeamYModel expedheros) {
		this.expedheros = expedheros;
	}
	
	
}
