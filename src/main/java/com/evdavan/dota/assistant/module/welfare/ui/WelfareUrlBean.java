/*
 * Gson-mapped holder for the single "url" value; getUrl returns null when the JSON lacks that key.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 福利页面的地址，由服务器下发
 */
public class WelfareUrlBean {
	@Expose
	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
