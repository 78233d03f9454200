/*
 * Gson model of the server's result object: the payload, plus the offset string used to ask for
 * the next page.
 */
package com.evdavan.dota.assistant.common.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回的 result 部分：{"content": T, "down_offset": 下一页的偏移}
 */
public class ContentResult<T> {
	@Expose
	public T content;
	@Expose
	@SerializedName("down_offset")
	public String downOffset;

	public ContentResult(T content) {
		this.content = content;
	}
}
