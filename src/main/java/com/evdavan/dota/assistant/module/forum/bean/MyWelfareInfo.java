/*
 * Gson target for one welfare item the user holds. goodsId is filled from "welfare_id", and the
 * exchange text from "exchange_instruction".
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyWelfareInfo implements Serializable{

	@Expose
	@SerializedName("welfare_id")
	public long goodsId;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("icon")
	public String icon;

	@Expose
	@SerializedName("keycode")
	public String keycode;

	@Expose
	@SerializedName("exchange_instruction")
	public String exchangeInstruction;
}
