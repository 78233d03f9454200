/*
 * Holds one Gson-filled field, orderId, which stays 0 when the reply lacks it.
 */
package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;

/**
 * 创建订单（/m/newCharge/v1）返回的结果：支付服务器的订单号，与游戏方的订单号区分开。
 */
public class OrderResult {
    @Expose
    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
