/*
 * Gson bean for one app news entry. Every field is marked @Expose, and post_time and tag_title are
 * mapped to camelCase names. The int type stays private and is read only through
 * isTypeOpenNewPage.
 */
package com.evdavan.dota.assistant.module.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 应用消息
 *
 */
public class AppNews {

	/**
	 * 图像
	 */
	@Expose
	public String avatar;
	/**
	 * 名字
	 */
	@Expose
	public String author;
	
	@Expose
	public String title;
	/**
	 * 摘要或者内容
	 */
	@Expose
	public String digest;
	/**
	 * 类型 1=打开新页面
	 */
	@Expose
	private int type;
	/**
	 * 发布时间
	 */
	@Expose
	@SerializedName("post_time")
	public String postTime;
	/**
	 * 链接
	 */
	@Expose
	public String url;
	/**
	 * 来源标识
	 */
	@Expose
	@SerializedName("tag_title")
	public String tagTitle;
	
	/**
	 * Explicit no-argument constructor, which Gson uses to create the instance before filling the
	 * fields.
	 */
	public AppNews(){
		
	}
	
	/**
	 * True only when type is exactly 1; a response without a type key leaves the int at 0, so this
	 * returns false.
	 */
	public boolean isTypeOpenNewPage(){
		return (type == 1);
	}

	@Override
	public String toString()
	{
		// Null fields print as the text "null".
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("AppNews ").append("[")
		.append("avatar=").append(avatar)
		.append(", author=").append(author)
		.append(", title=").append(title)
		.append(", digest=").append(digest)
		.append(", type=").append(type)
		.append(", postTime=").append(postTime)
		.append(", url=").append(url)
		.append(", tagTitle=").append(tagTitle)
		.append("]");
		
		return buffer.toString();
	}

}
