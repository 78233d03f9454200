/*
 * Stand-in for the game's servers (for the starts and tests): the app's home feed and articles (appserver.gamesite.example, appserver.portal.example cms_api).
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
 * 应用的首页与文章：首页栏目、文章分类、文章列表与搜索
 */
public class AppContentRoutes implements Routes {

    private final Store store;

    AppContentRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "appserver.gamesite.example/dtcq/cms_api/home_content":
            return app(0, "", home(), null);
        case "appserver.portal.example/dtcq/cms_api/article_categories":
            return app(0, "", store.data("article_categories.json"), null);
        case "appserver.portal.example/dtcq/cms_api/article_list":
        case "appserver.example/dtcq/cms_api/article_list":
            return articles(p);
        default:
            return null;
        }
    }

    /**
     * 首页各栏目；文章栏目（类型 3、4、5）的 article_ids 换成这些文章
     */
    private JsonArray home() {
        JsonArray sections = store.data("home.json").getAsJsonArray();
        JsonArray articles = store.data("articles.json").getAsJsonArray();
        for (JsonElement section : sections) {
            JsonArray ids = section.getAsJsonObject().getAsJsonArray("article_ids");
            if (ids != null) {
                JsonArray datas = new JsonArray();
                for (JsonElement id : ids) {
                    for (JsonElement article : articles) {
                        if (article.getAsJsonObject().get("article_id").equals(id)) {
                            datas.add(article);
                        }
                    }
                }
                section.getAsJsonObject().remove("article_ids");
                section.getAsJsonObject().add("datas", datas);
            }
        }
        return sections;
    }

    /**
     * 文章列表：按分类 id、标签筛选或按关键词（标题、摘要）搜索；从 down_offset 起取 limit 篇，
     * 答复的 down_offset 为下一页的起点
     */
    private JsonObject articles(Map<String, String> p) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : store.data("articles.json").getAsJsonArray()) {
            JsonObject article = e.getAsJsonObject();
            String keywords = p.get("keywords");
            if ((empty(p.get("article_category_id")) || p.get("article_category_id").equals(
                    article.get("article_category_id").getAsString()))
                    && (empty(p.get("tag")) || p.get("tag").equals(article.get("tag").getAsString()))
                    && (empty(keywords) || article.get("title").getAsString().contains(keywords)
                            || article.get("digest").getAsString().contains(keywords))) {
                hits.add(article);
            }
        }
        int from = empty(p.get("down_offset")) ? 0 : Integer.parseInt(p.get("down_offset"));
        int limit = empty(p.get("limit")) ? 10 : Integer.parseInt(p.get("limit"));
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + limit); i++) {
            page.add(hits.get(i));
        }
        return app(0, "", page, String.valueOf(from + page.size()));
    }
}
