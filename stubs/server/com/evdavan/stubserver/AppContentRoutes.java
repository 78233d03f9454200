/*
 * Stand-in for the game's servers (for the starts and tests): the app's home feed and articles (appserver.gamesite.example,
 * appserver.portal.example cms_api and the article user_api), and the article pages (www.gamesite.example).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用的首页与文章：首页栏目、文章分类、文章列表与搜索、文章页面；收藏（按账户存在 Store 中，键为 "article:文章id"）、
 * 评论（seed 为 article_comments.json，新的在前）、浏览与评论奖励的抽奖券（每个账户每篇文章第一次浏览 1 张、第一次评论 2 张，
 * 加到账户资料的 coin_count）。文章的 comment_count 与 is_favo 按当时的评论与收藏算出
 */
public class AppContentRoutes implements Routes {

    /** 评论列表每页的条数 */
    private static final int COMMENTS_PER_PAGE = 10;

    private final Store store;
    private List<JsonObject> comments;
    /** 已得过奖励的 "userId/view|comment/articleId" */
    private final Set<String> rewarded = new HashSet<String>();
    private int lastCommentId = 1000;

    AppContentRoutes(Store store) {
        this.store = store;
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        if (comments == null) {
            comments = new ArrayList<JsonObject>();
            for (JsonElement e : store.data("article_comments.json").getAsJsonArray()) {
                comments.add(e.getAsJsonObject());
            }
        }
        switch (host + path) {
        case "appserver.gamesite.example/dtcq/cms_api/home_content":
            return app(0, "", home(account), null);
        case "appserver.portal.example/dtcq/cms_api/article_categories":
            return app(0, "", store.data("article_categories.json"), null);
        case "appserver.portal.example/dtcq/cms_api/article_list":
        case "appserver.example/dtcq/cms_api/article_list":
            return articles(p, account);
        case "appserver.portal.example/dtcq/cms_api/comment_list":
            return commentList(p);
        case "appserver.portal.example/dtcq/user_api/article_favorite":
        case "appserver.portal.example/dtcq/user_api/cancel_article_favorite":
        case "appserver.portal.example/dtcq/user_api/article_collect_status":
        case "appserver.portal.example/dtcq/user_api/view_article":
        case "appserver.portal.example/dtcq/user_api/commit_comment":
            if (account == null) {
                return app(100000, "请先登录", null, null);
            }
            JsonObject article = article(p.get("article_id"), account);
            return article == null ? app(100001, "文章不存在", null, null) : user(path.substring(path.lastIndexOf('/') + 1), p, account, article);
        default:
            return host.equals("www.gamesite.example") ? html("http://" + host + path) : null;
        }
    }

    /**
     * 登录后的文章接口：收藏、取消收藏、收藏状态、浏览、评论
     */
    private JsonObject user(String api, Map<String, String> p, JsonObject account, JsonObject article) {
        String key = "article:" + article.get("article_id").getAsString();
        switch (api) {
        case "article_favorite":
            store.favourite(account, key);
            return app(0, "", counted(article, account), null);
        case "cancel_article_favorite":
            store.unfavourite(account, key);
            return app(0, "", counted(article, account), null);
        case "article_collect_status":
            JsonObject status = new JsonObject();
            status.addProperty("status", store.favourites(account).containsKey(key));
            return app(0, "", status, null);
        case "view_article":
            return tickets(account, "view", article, 1);
        default:
            String text = p.get("reply_content");
            if (empty(text) || text.length() > 200) {
                return app(100001, "评论内容为空或超过200字", null, null);
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", String.valueOf(++lastCommentId));
            comment.addProperty("article_id", article.get("article_id").getAsString());
            comment.addProperty("user_id", account.get("userId").getAsString());
            comment.addProperty("user_nickname", empty(p.get("nickname")) ? "" : p.get("nickname"));
            comment.addProperty("user_pic", account.get("headImg").getAsString());
            comment.addProperty("content", text);
            comment.addProperty("reply_user_id", p.get("reply_user_id"));
            comments.add(0, comment);
            if (!empty(p.get("reply_user_id")) && !p.get("reply_user_id").equals(account.get("userId").getAsString())) {
                // 被回复的评论者收到文章回复的消息（类型 2）
                JsonObject message = new JsonObject();
                message.addProperty("type", 2);
                message.add("news_id", article.get("article_id"));
                message.add("news_title", article.get("title"));
                message.add("news_url", article.get("url"));
                message.addProperty("comment_count", comments(article.get("article_id").getAsString()).size());
                message.add("user_nickname", comment.get("user_nickname"));
                message.addProperty("content", text);
                store.message(Long.parseLong(p.get("reply_user_id")), message);
            }
            return tickets(account, "comment", article, 2);
        }
    }

    /**
     * 每个账户每篇文章第一次得 count 张抽奖券，之后 0 张；result 为 {"ticket_count": n}
     */
    private JsonObject tickets(JsonObject account, String what, JsonObject article, int count) {
        if (!rewarded.add(account.get("userId").getAsString() + "/" + what + "/" + article.get("article_id").getAsString())) {
            count = 0;
        }
        JsonObject profile = store.profile(account);
        profile.addProperty("coin_count", profile.get("coin_count").getAsInt() + count);
        JsonObject result = new JsonObject();
        result.addProperty("ticket_count", count);
        JsonObject answer = app(0, "", null, null);
        answer.add("result", result);
        return answer;
    }

    /**
     * 一篇文章的评论，新的在前（测试用来看发出的评论与回复对象 reply_user_id）
     */
    public synchronized List<JsonObject> comments(String articleId) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject comment : comments) {
            if (comment.get("article_id").getAsString().equals(articleId)) {
                mine.add(comment);
            }
        }
        return mine;
    }

    /**
     * 一篇文章的评论，新的在前，从 down_offset 起一页；答复的 down_offset 为下一页的起点
     */
    private JsonObject commentList(Map<String, String> p) {
        JsonArray hits = new JsonArray();
        for (JsonObject comment : comments(p.get("article_id"))) {
            hits.add(comment);
        }
        return page(hits, p.get("down_offset"), COMMENTS_PER_PAGE);
    }

    /**
     * 文章页面（GET ArticleModel.url）：标题、摘要与题图，没有这篇文章时为 null
     */
    private String html(String url) {
        for (JsonElement e : store.data("articles.json").getAsJsonArray()) {
            JsonObject article = e.getAsJsonObject();
            if (article.get("url").getAsString().equals(url)) {
                return "<html><head><meta charset=\"UTF-8\"><title>" + article.get("title").getAsString() + "</title></head><body>"
                        + "<h1>" + article.get("title").getAsString() + "</h1><p>" + article.get("digest").getAsString() + "</p>"
                        + "<img src=\"" + article.get("pic_url").getAsString() + "\"></body></html>";
            }
        }
        return null;
    }

    /**
     * 一篇文章（读自 articles.json 的新副本），带着按当时算的评论数与 account 的收藏状态；没有时为 null
     */
    private JsonObject article(String id, JsonObject account) {
        for (JsonElement e : store.data("articles.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("article_id").getAsString().equals(id)) {
                return counted(e.getAsJsonObject(), account);
            }
        }
        return null;
    }

    private JsonObject counted(JsonObject article, JsonObject account) {
        String id = article.get("article_id").getAsString();
        article.addProperty("comment_count", comments(id).size());
        article.addProperty("is_favo", account != null && store.favourites(account).containsKey("article:" + id) ? 1 : 0);
        return article;
    }

    /**
     * 首页各栏目；文章栏目（类型 3、4、5）的 article_ids 换成这些文章
     */
    private JsonArray home(JsonObject account) {
        JsonArray sections = store.data("home.json").getAsJsonArray();
        for (JsonElement section : sections) {
            JsonArray ids = section.getAsJsonObject().getAsJsonArray("article_ids");
            if (ids != null) {
                JsonArray datas = new JsonArray();
                for (JsonElement id : ids) {
                    datas.add(article(id.getAsString(), account));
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
    private JsonObject articles(Map<String, String> p, JsonObject account) {
        JsonArray hits = new JsonArray();
        for (JsonElement e : store.data("articles.json").getAsJsonArray()) {
            JsonObject article = counted(e.getAsJsonObject(), account);
            String keywords = p.get("keywords");
            if ((empty(p.get("article_category_id")) || p.get("article_category_id").equals(
                    article.get("article_category_id").getAsString()))
                    && (empty(p.get("tag")) || p.get("tag").equals(article.get("tag").getAsString()))
                    && (empty(keywords) || article.get("title").getAsString().contains(keywords)
                            || article.get("digest").getAsString().contains(keywords))) {
                hits.add(article);
            }
        }
        return page(hits, p.get("down_offset"), empty(p.get("limit")) ? 10 : Integer.parseInt(p.get("limit")));
    }

    /**
     * 从 downOffset 起取 limit 条；答复的 down_offset 为下一页的起点
     */
    private static JsonObject page(JsonArray hits, String downOffset, int limit) {
        int from = empty(downOffset) ? 0 : Integer.parseInt(downOffset);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + limit); i++) {
            page.add(hits.get(i));
        }
        return app(0, "", page, String.valueOf(from + page.size()));
    }
}
