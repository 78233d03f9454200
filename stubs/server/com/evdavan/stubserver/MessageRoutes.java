/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's messages, notices and push (user.gameportal.example).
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
 * SDK 的私信、系统消息、公告与推送
 */
public class MessageRoutes implements Routes {

    private final Store store;

    MessageRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "user.gameportal.example/m/pm/hasNewPm":
            return signedIn(account, false);
        case "user.gameportal.example/m/newApi/getLatestMsg":
            return signedIn(account, new JsonArray());
        case "user.gameportal.example/m/newApi/remind":
            return signedIn(account, null);
        case "user.gameportal.example/m/newApi/registerPushDevice":
            // 设备在登录之前就登记推送 token（新装的应用启动时）：不带 token 的也收下，带了失效 token 的才答复 10004
            return empty(p.get("token")) ? sdk(0, "", null) : signedIn(account, null);
        case "user.gameportal.example/m/newApi/getNewTipMsg":
            return sdk(1, "暂无公告", null);
        case "user.gameportal.example/m/newApi/pushMsgClick":
            return sdk(0, "", null);
        default:
            return null;
        }
    }
}
