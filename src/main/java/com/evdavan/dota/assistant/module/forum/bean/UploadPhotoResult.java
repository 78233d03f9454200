/*
 * Gson target for an image upload reply. It reads the JSON keys "appfid" and "aid" by field name.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;

public class UploadPhotoResult {
	@Expose
	public String appfid;

	@Expose
	public String aid;

	@Override
	public String toString() {
		return "UploadPhotoResult [appfid=" + appfid + ", aid=" + aid + "]";
	}

}
