/*
 * Gson-mapped setup record for a game forum. It holds an icon, a main forum id, a linked forum id
 * and that forum's sub-forum id, a flag and path for updating script files, and the list of
 * Section boards. Plain getters and setters expose each field with no checks or derived values.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏论坛基础信息
 * 
 */
public class ForumAccount {
	/**
	 * 游戏图标
	 */
	@Expose
	@SerializedName("icon")
	private String gameIcon;
	/**
	 * 主站论坛id
	 */
	@Expose
	@SerializedName("fid")
	private int forumId;
	/**
	 * 关联老虎社区论坛
	 */
	@Expose
	@SerializedName("appfid")
	private int appForumId;
	/**
	 * 关联老虎社区论坛的子论坛
	 */
	@Expose
	@SerializedName("customer_fid")
	private int customerForumId;
	/**
	 * 是否更新js文件
	 */
	@Expose
	@SerializedName("updatejs")
	private boolean isUpdateJs;
	/**
	 * js更新路径
	 */
	@Expose
	@SerializedName("updatejspath")
	private String jsUpdatePath;
	/**
	 * 论坛板块列表
	 */
	@Expose
	@SerializedName("subforums")
	private List<Section> sectionList;

	/**
	 * Like the other int ids, this reads 0 when the JSON lacks its key.
	 */
	public int getAppForumId() {
		return appForumId;
	}

	public int getCustomerForumId() {
		return customerForumId;
	}

	public int getForumId() {
		return forumId;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public String getJsUpdatePath() {
		return jsUpdatePath;
	}

	/**
	 * Null when the JSON has no subforums key, so check it before iterating.
	 */
	public List<Section> getSectionList() {
		return sectionList;
	}

	/**
	 * A primitive boolean, so it reads false when the JSON has no updatejs key.
	 */
	public boolean isUpdateJs() {
		return isUpdateJs;
	}

	public void setAppForumId(int appForumId) {
		this.appForumId = appForumId;
	}

	public void setCustomerForumId(int customerForumId) {
		this.customerForumId = customerForumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public void setJsUpdatePath(String jsUpdatePath) {
		this.jsUpdatePath = jsUpdatePath;
	}

	public void setSectionList(List<Section> sectionList) {
		this.sectionList = sectionList;
	}

	public void setUpdateJs(boolean isUpdateJs) {
		this.isUpdateJs = isUpdateJs;
	}

	/**
	 * The section list prints through each Section's own toString.
	 */
	@Override
	public String toString() {
		return "ForumAccount{" +
				"gameIcon='" + gameIcon + '\'' +
				", forumId=" + forumId +
				", appForumId=" + appForumId +
				", customerForumId=" + customerForumId +
				", isUpdateJs=" + isUpdateJs +
				", jsUpdatePath='" + jsUpdatePath + '\'' +
				", sectionList=" + sectionList +
				'}';
	}
}
