/*
 * Holds the outcome of an Alipay plugin payment as a numeric code, a message and a result string,
 * and judges success only by the code.
 */
package com.evdavan.pay.bean;

public class AlipayPluginResult {

    public static final int ALIPAY_PLUGIN_SUCCESS = 9000;

    private int code;
    private String msg;
    private String result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    /**
     * Only the code is compared: msg and result are ignored. A code left unset stays 0 and so
     * counts as a failure.
     */
    public boolean isPluginPaySuccess() {
        return getCode() == ALIPAY_PLUGIN_SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "AlipayPluginResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
