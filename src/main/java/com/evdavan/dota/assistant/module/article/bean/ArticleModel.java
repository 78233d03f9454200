/*
 * Serializable Gson model of one article from the CMS list; most fields are public and also have
 * accessors. Only @Expose fields are filled from JSON. The category the article was opened under
 * is set afterwards through its setter. isWithImageType chooses the list row style from whether a
 * picture address is present.
 */
package com.evdavan.dota.assistant.module.article.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章
 */
public class ArticleModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 文章id
	 */
	@Expose
	@SerializedName("article_id")
	public String articleId;

	@Expose
	@SerializedName("title")
	public String title;

	/**
	 * 摘要
	 */
	@Expose
	@SerializedName("digest")
	public String digest;

	@Expose
	@SerializedName("pic_url")
	public String picUrl;

	/**
	 * 发布时间（秒）
	 */
	@Expose
	@SerializedName("post_time")
	public long postTime;

	@Expose
	@SerializedName("tag")
	public String tag;

	/**
	 * 1 推荐，2 活动，3 弹窗（无链接），4 公告，0 普通
	 */
	@Expose
	@SerializedName("type")
	private int type;

	/**
	 * 文章页面地址
	 */
	@Expose
	@SerializedName("url")
	public String url;

	/**
	 * 是否已收藏：0 否，1 是
	 */
	@Expose
	@SerializedName("is_favo")
	private int isFavo;

	/**
	 * This count is public and has no accessors, unlike the other fields.
	 */
	@Expose
	@SerializedName("comment_count")
	public long comment_count;

	/**
	 * 打开文章时所在的分类
	 */
	private ActicleCategoryModel currentActicleCategoryModel;

	/**
	 * 有图片的文章在列表里用带图的样式
	 */
	public boolean isWithImageType() {
		// Both null and empty picUrl count as no image.
		return !TextUtils.isEmpty(picUrl);
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsFavo() {
		return isFavo;
	}

	public void setIsFavo(int isFavo) {
		this.isFavo = isFavo;
	}

	public void setCurrentActicleCategoryModel(ActicleCategoryModel currentActicleCategoryModel) {
		this.currentActicleCategoryModel = currentActicleCategoryModel;
	}
}
