package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛接口返回的结构：{"code": 0, "message": "...", "content": ...}，数据在 content 中。
 *
 * @param <T> content 的类型
 */
public class ForumBaseResult<T> extends StandardBaseResult<T> {

    /**
     * Forum replies carry their data here, so the inherited result field stays null for them.
     */
    @Expose
    @SerializedName("content")
    private T content;

    public T getContent() {
        return content;
    }
}
