package com.evdavan.dota.assistant.module.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 文章的收藏状态，是否收藏了
 */
public class FavoriteStatus {

	/**
	 * 是否被收藏了
	 */
	@Expose
	@SerializedName("status")
	public boolean status;

}
