/*
 * Holds the server endpoint addresses, each built by appending a fixed path to baseUrl.
 */
package com.evdavan.pay.http;

/**
 * 所有接口的URL
 */
public final class ApiUrls {
    protected static String baseUrl = "http://user.paygate.example";

    /**
     * These constants are concatenated once when the class initializes, so changing baseUrl later
     * does not change them.
     */
    protected static final String orderListUrl = baseUrl + "/m/newApi/myOrderByPage";
    protected static final String chargeV1Url = baseUrl + "/m/newCharge/v1";
    protected static final String chargeV2Url = baseUrl + "/m/newCharge/v2";

    protected static final String alipayChargeUrl = baseUrl + "/m/newCharge/laohu/v1";
    protected static final String userBillUrl = baseUrl + "/m/newApi/getUserBillInfo";

}
