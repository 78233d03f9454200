/*
 * Stand-in for the game's servers (for the starts and tests): the hero and equipment simulator (gameserver.example, appserver.example A1/A2).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 英雄与装备模拟器
 */
public class SimulatorRoutes implements Routes {

    private final Store store;

    SimulatorRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        default:
            return null;
        }
    }
}
