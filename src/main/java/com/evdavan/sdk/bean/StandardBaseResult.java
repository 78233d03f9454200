/*
 * Generic Gson envelope for API replies, with code, message and a result of the caller's type T,
 * each read under its JSON name; all three also have setters, so a result can be filled in locally
 * without parsing.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的通用结构：{"code": 0, "message": "...", "result": ...}
 * code 为 0 表示成功，1 表示失败，-1 表示网络错误，10004 表示登录失效。
 *
 * @param <T> result 的类型
 */
public class StandardBaseResult<T> {

    @Expose
    @SerializedName("code")
    private int code;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Filled from "result"; ForumBaseResult replies carry their data under "content" instead.
     */
    @Expose
    @SerializedName("result")
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
