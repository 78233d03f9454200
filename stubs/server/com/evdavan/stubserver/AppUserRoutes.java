/*
 * Stand-in for the game's servers (for the starts and tests): the app's user server: welfare, profile, upgrade check, feedback.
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
 * 应用的用户接口：福利页地址、个人资料、升级检查、意见反馈
 */
public class AppUserRoutes implements Routes {

    private final Store store;

    AppUserRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "appserver.example/dtcq/cms_api/welfare_url":
            JsonObject welfare = new JsonObject();
            welfare.addProperty("url", "http://www.gamesite.example/dtcq/welfare.html");
            return app(0, "", welfare, null);
        case "appserver.portal.example/dtcq/user_api/personal_info":
            return account == null ? app(100000, "请先登录", null, null) : app(0, "", store.profile(account), null);
        case "appserver.portal.example/dtcq/cms_api/app_upgrade":
            // 最新版本就是当前的 1（1.0）：没有更新
            JsonObject release = new JsonObject();
            release.addProperty("newVersionCode", 1);
            release.addProperty("minVersionCode", 1);
            release.addProperty("newVersionName", "1.0");
            release.addProperty("apkUrl", "");
            release.addProperty("description", "");
            release.addProperty("badVersion", "0");
            release.addProperty("time", 1414800000L);
            return app(0, "", release, null);
        case "appserver.feedback.example/dtcq/cms_api/reportfeedback":
            return empty(p.get("feedback")) ? app(100001, "请填写反馈内容", null, null) : app(0, "", null, null);
        default:
            return null;
        }
    }
}
