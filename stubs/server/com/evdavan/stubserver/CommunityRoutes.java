/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's community forum (bbs.gameportal.example), friends, nearby players and game invites.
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
 * SDK 的社区论坛、好友、附近的玩家与游戏邀请
 */
public class CommunityRoutes implements Routes {

    private final Store store;

    CommunityRoutes(Store store) {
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
