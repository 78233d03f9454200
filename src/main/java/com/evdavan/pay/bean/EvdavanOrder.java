package com.evdavan.pay.bean;

import com.evdavan.pay.BuyOrder;

/**
 * 游戏传给EvdavanPlatform.payment的订单：订单号、金额（分）、描述、区服和扩展字段都继承自BuyOrder和Order，
 * PayManager.pay把它按此类型读取。
 */
public class EvdavanOrder extends BuyOrder {
}
