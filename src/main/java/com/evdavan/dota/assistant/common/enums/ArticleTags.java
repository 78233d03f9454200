/*
 * Two fixed article categories, each holding the Chinese label that getName() returns.
 */
package com.evdavan.dota.assistant.common.enums;

/**
 * 文章分类名
 */
public enum ArticleTags {
	IMPORTANT_TAG("要闻"), RAIDERS_TAG("攻略");

	private final String name;

	ArticleTags(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
