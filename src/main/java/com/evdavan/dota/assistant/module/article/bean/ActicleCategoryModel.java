/*
 * Serializable Gson model of an article category with its id and name; after parsing, only the
 * name can be changed.
 */
package com.evdavan.dota.assistant.module.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章分类
 */
public class ActicleCategoryModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 分类id
	 */
	@Expose
	@SerializedName("article_category_id")
	private String article_category_id;

	/**
	 * 分类名称，也作为文章列表的 tag
	 */
	@Expose
	@SerializedName("name")
	private String name;

	public String getArticle_category_id() {
		return article_category_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
