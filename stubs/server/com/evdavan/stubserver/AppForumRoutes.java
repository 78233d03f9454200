/*
 * Stand-in for the game's servers (for the starts and tests): the app's forum (bbs.forum.example).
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
 * 应用的论坛：帖子列表
 */
public class AppForumRoutes implements Routes {

    private final Store store;

    AppForumRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "bbs.forum.example/api/forumapp/index.php":
            return "forumdisplayflow".equals(p.get("module")) ? threads(p) : null;
        default:
            return null;
        }
    }

    /**
     * 论坛帖子列表：ac 为 sticky 时取置顶帖（displayorder > 0），否则取其余的；从 downoffset 起每页 10 篇
     */
    private JsonObject threads(Map<String, String> p) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : store.data("threads.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("displayorder").getAsInt() > 0 == "sticky".equals(p.get("ac"))) {
                hits.add(e);
            }
        }
        int from = empty(p.get("downoffset")) ? 0 : Integer.parseInt(p.get("downoffset"));
        JsonObject list = new JsonObject();
        list.add("forum_threadlist", new JsonArray());
        for (int i = from; i < Math.min(hits.size(), from + 10); i++) {
            list.getAsJsonArray("forum_threadlist").add(hits.get(i));
        }
        list.addProperty("perpage", 10);
        return app(0, "", list, String.valueOf(from + list.getAsJsonArray("forum_threadlist").size()));
    }
}
