/*
 * Generic reply wrapper that Gson fills through its fields and callers read only through getters.
 * result takes whatever payload type the caller's type argument names.
 */
package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * 支付接口返回的数据格式 {code, message, result}。code：0 成功，1 失败，-1 网络错误，10004 token失效。
 */
public class StandardBaseResult<T> {
    /**
     * 没有解析到服务器的返回时为-1，即按网络错误处理。
     */
    @Expose
    private int code = -1;
    @Expose
    private String message;
    @Expose
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
