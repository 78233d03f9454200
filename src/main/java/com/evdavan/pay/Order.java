/*
 * Mutable bean holding the game's order number, description and extension text. All three fields
 * start null and change only through the setters.
 */
package com.evdavan.pay;

/**
 * 订单的基本信息：游戏方的订单号、商品描述和扩展字段。金额和区服见子类。
 */
public class Order {
    private String orderNo;
    private String description;
    private String ext;

    public String getOrderNo() {
        return orderNo;
    }

    public String getDescription() {
        return description;
    }

    public String getExt() {
        return ext;
    }

    public void setOrderNo(final String orderNo) {
        this.orderNo = orderNo;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setExt(final String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Null fields print inside the quotes as the text null, for example orderNo='null'.
        return "Order{" +
                "orderNo='" + orderNo + '\'' +
                ", description='" + description + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}
