/*
 * Stand-in for the game's servers (for the starts and tests): the pay server (user.paygate.example).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

/**
 * 支付：建立订单（有效 token 才发给订单号）；计费一律未支付
 */
public class PayRoutes implements Routes {

    private final Store store;

    PayRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "user.paygate.example/m/newCharge/v1":
            return signedIn(account, account == null ? null : Collections.singletonMap("orderId", store.newOrderId()));
        default:
            return null;
        }
    }
}
