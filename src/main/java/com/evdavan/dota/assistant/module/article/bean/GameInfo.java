/*
 * Gson bean for a game's listing data, with JSON keys mapped by @SerializedName. It is
 * Serializable, so instances can go through Java serialization.
 */
package com.evdavan.dota.assistant.module.article.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 游戏信息
 */
public class GameInfo implements Serializable
{
	/**
	 * Fixed version id; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 游戏id
	 */
	@Expose
	@SerializedName("app_id")
	public String appId;
	/**
	 * 游戏头部大图
	 */
	@Expose
	@SerializedName("head_pic")
	public String headPic;
	/**
	 * 游戏价格 格式:免费
	 */
	@Expose
	public String price;
	/**
	 * 游戏图标
	 */
	@Expose
	public String icon;
	/**
	 * 游戏名称
	 */
	@Expose
	@SerializedName("app_name")
	public String appName;
	/**
	 * 游戏预约下载量
	 */
	@Expose
	public String subscription;
	/**
	 * 游戏简介
	 */
	@Expose
	public String digest;
	/**
	 * 更新时间
	 */
	@Expose
	@SerializedName("update_time")
	public String updateTime;
	/**
	 * 分类
	 */
	@Expose
	public String category;
	/**
	 * 下载连接
	 */
	@Expose
	@SerializedName("download_url")
	public String downloadUrl;
	/**
	 * 详情
	 */
	@Expose
	@SerializedName("app_html_url")
	public String appHtmlUrl;
	
	/**
	 * Trims price and compares it to the exact text 免费. A null price gives false, " 免费 " counts as
	 * free, and "0" does not.
	 */
	public boolean isFree(){
		return (price != null && "免费".equals(price.trim()));
	}
	
	@Override
	public String toString() {
        StringBuffer buffer = new StringBuffer();

        // Fields are appended in declaration order, starting with a space before appId; null
        // fields print as "null".
        buffer.append("GameInfo ").append("[")
                .append(" appId=").append(appId)
                .append(", headPic=").append(headPic)
                .append(", price=").append(price)
                .append(", icon=").append(icon)
                .append(", appName=").append(appName)
                .append(", subscription=").append(subscription)
                .append(", digest=").append(digest)
                .append(", updateTime=").append(updateTime)
                .append(", category=").append(category)
                .append(", downloadUrl=").append(downloadUrl)
                .append(", appHtmlUrl=").append(appHtmlUrl)
                .append("]");
        return buffer.toString();
    }

}
