/*
 * Checks how ResponseParser turns a JSON envelope into a typed result and an Alipay reply string
 * into a plugin result, including a reply it rejects.
 */
package com.evdavan.pay.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.pay.bean.OrderResult;
import com.evdavan.pay.bean.StandardBaseResult;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class ResponseParserTest {

    @Test
    public void envelopeGivesTheResultOnSuccessAndCodeAndMessageOnError() throws Exception {
        // The anonymous subclass keeps the generic type StandardBaseResult<OrderResult> at
        // runtime, which Gson needs to build the nested result.
        TypeToken<StandardBaseResult<OrderResult>> type = new TypeToken<StandardBaseResult<OrderResult>>() {
        };
        StandardBaseResult<OrderResult> ok = ResponseParser.fromJson2("{\"code\":0,\"message\":\"\",\"result\":{\"orderId\":9876543210}}", type);
        assertEquals(0, ok.getCode());
        // 9876543210 is above the int range, so orderId has to be read as a long.
        assertEquals(9876543210L, ok.getResult().getOrderId());
        StandardBaseResult<OrderResult> failed = ResponseParser.fromJson2("{\"code\":10004,\"message\":\"token已失效\"}", type);
        assertEquals(10004, failed.getCode());
        assertEquals("token已失效", failed.getMessage());
        // An error envelope with no result key leaves the result null.
        assertNull(failed.getResult());
    }

    @Test
    public void alipayPaysOnlyOn9000AndAReplyMissingAKeyGivesNull() {
        assertTrue(ResponseParser.parseAlipayResult("resultStatus={9000};memo={};result={success=\"true\"}").isPluginPaySuccess());
        AlipayPluginResult cancelled = ResponseParser.parseAlipayResult("resultStatus={6001};memo={用户中途取消};result={}");
        assertFalse(cancelled.isPluginPaySuccess());
        assertEquals("用户中途取消", cancelled.getMsg());
        // This reply has no result={...} part, so the parser gives null instead of a result.
        assertNull(ResponseParser.parseAlipayResult("resultStatus={4000};memo={系统繁忙}"));
    }
}
