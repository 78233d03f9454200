/*
 * A subscription category record that Gson fills from JSON keys such as sub_id and ORMLite stores
 * in the registType table, with subId as the primary key. Equality and hash code depend on subId
 * alone, so two instances with the same id are equal even when their name, avatar, digest or
 * subscribed flag differ; RegistListAdapter relies on this to find the entry to update.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "registType")
public class RegistType implements Serializable {
	@Expose
	@SerializedName("sub_id")
	@DatabaseField(id = true)
	public String subId;
	@Expose
	@SerializedName("sub_avatar")
	@DatabaseField
	public String subAvatar;
	@Expose
	@SerializedName("sub_name")
	@DatabaseField
	public String subName;
	@Expose
	@SerializedName("sub_digest")
	@DatabaseField
	public String subDigest;
	public boolean isHasRegisted = false;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only subId feeds the hash, matching equals; a null subId gives 31 * 1 + 0 = 31.
		result = prime * result + ((subId == null) ? 0 : subId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RegistType other = (RegistType) obj;
		// Two instances that both have a null subId count as equal.
		if (subId == null) {
			if (other.subId != null)
				return false;
		} else if (!subId.equals(other.subId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RegistType [subId=" + subId + ", subAvatar=" + subAvatar
				+ ", subName=" + subName + ", subDigest=" + subDigest + "]";
	}
}
