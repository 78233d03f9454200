/*
 * Stand-in for the game's servers (for the starts and tests): the app's forum (bbs.forum.example) and the list of
 * collected articles.
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用的论坛：帖子列表、帖子页（楼层）、上传图片、发帖、引用与回复、收藏、我的帖子、论坛昵称同步；我收藏的文章。
 * 帖子与楼层从 threads.json 读入，之后用户发的帖子与回复也存在这里；收藏按账户存在 Store 中
 * （帖子为 "thread:tid"，文章为 "article:article_id"），取消收藏（canfavthread）按收藏 id 两种都能取消。
 */
public class AppForumRoutes implements Routes {

    /** 论坛（一级板块）id：帖子没有指定板块时用它 */
    private static final String FID = "2";
    /** 帖子页每页的楼层数 */
    private static final int PPP = 10;
    private static final String HOST = "http://bbs.forum.example/";
    private static final String ATTACHMENT_PATH = "data/attachment/forum/";
    private static final Pattern ATTACH_NEW = Pattern.compile("attachnew\\[(\\d+)\\]\\[description\\]");

    private final Store store;
    /** 帖子，新发的在前；每个带着它的楼层 postlist（第一层为楼主） */
    private List<JsonObject> threads;
    /** 用户在论坛里的名字：第一次登录着访问论坛时取账户的昵称，同步（updateuserinfo）时改为当时的昵称 */
    private final Map<Long, String> names = new HashMap<Long, String>();
    /** 上传的图片附件，按 aid */
    private final Map<String, JsonObject> attachments = new HashMap<String, JsonObject>();
    private int lastTid = 2000;
    private int lastPid = 20000;

    AppForumRoutes(Store store) {
        this.store = store;
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        if (threads == null) {
            threads = new ArrayList<JsonObject>();
            for (JsonElement e : store.data("threads.json").getAsJsonArray()) {
                threads.add(e.getAsJsonObject());
            }
        }
        switch (host + path) {
        case "bbs.forum.example/api/forumapp/index.php":
            return forum(String.valueOf(p.get("module")), p, account);
        case "appserver.portal.example/dtcq/user_api/favorite_article_list":
            return account == null ? app(100000, "请先登录", null, null) : collectedArticles(p, account);
        default:
            return null;
        }
    }

    private Object forum(String module, Map<String, String> p, JsonObject account) {
        if (account != null && !names.containsKey(uid(account))) {
            names.put(uid(account), account.get("nickname").getAsString());
        }
        switch (module) {
        case "forumdisplayflow":
            return threadList(p);
        case "viewthreadflow":
            return threadPage(p, account);
        case "getreplycontent":
            return quote(p);
        case "userthreadflow":
            return userThreads(p.get("uid"), p.get("downoffset"), 10);
        case "checkfavthread":
            return collector(account == null ? 0 : favId(account, "thread:" + p.get("tid")));
        default:
            break;
        }
        if (account == null) {
            return app(100101, "请先登录", null, null);
        }
        switch (module) {
        case "forumupload":
            return upload(p);
        case "newthread":
            return publish(p, account);
        case "sendreply":
            return reply(p, account);
        case "favthread":
            return thread(p.get("id")) == null ? app(100801, "帖子不存在", null, null)
                    : collector(store.favourite(account, "thread:" + p.get("id")));
        case "canfavthread":
            for (Map.Entry<String, Long> favourite : store.favourites(account).entrySet()) {
                if (favourite.getValue().toString().equals(p.get("favid")) && store.unfavourite(account, favourite.getKey())) {
                    return collector(0);
                }
            }
            return app(100801, "没有这条收藏", null, null);
        case "myfavthreadflow":
            return collectedThreads(p, account);
        case "mythreadflow":
            return userThreads(String.valueOf(uid(account)), p.get("downoffset"), count(p.get("count")));
        case "updateuserinfo":
            names.put(uid(account), account.get("nickname").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("appfid", FID);
            return app(0, "", result, null);
        default:
            return null;
        }
    }

    /**
     * 帖子列表：ac 为 sticky 时取置顶帖（displayorder > 0），否则取其余的；给了 fid 时只取该板块的；从 downoffset 起每页 10 篇。
     * ForumFragment 把 perpage 当作列表的总数（与已显示的条数比较，决定还有没有下一页），所以 perpage 答复符合条件的帖子数
     */
    private JsonObject threadList(Map<String, String> p) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject thread : threads) {
            if (thread.get("displayorder").getAsInt() > 0 == "sticky".equals(p.get("ac"))
                    && (empty(p.get("fid")) || p.get("fid").equals(thread.get("fid").getAsString()))) {
                hits.add(item(thread));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("perpage", hits.size());
        return page(hits, p.get("downoffset"), 10, list);
    }

    /**
     * 帖子页：第一层总是楼主，其余楼层按 ordertype（0 正序，1 倒序）；给了 authorid 时只取这个人的楼层；从 downoffset 起每页 PPP 层。
     * replies 为取到的楼层数减去楼主，favid 为当前账户对这个帖子的收藏 id（没有收藏为 0）
     */
    private JsonObject threadPage(Map<String, String> p, JsonObject account) {
        JsonObject thread = thread(p.get("tid"));
        if (thread == null) {
            return app(100301, "帖子不存在", null, null);
        }
        List<JsonObject> hits = new ArrayList<JsonObject>();
        JsonArray posts = thread.getAsJsonArray("postlist");
        for (int i = 0; i < posts.size(); i++) {
            JsonObject post = floor(thread, i);
            if (empty(p.get("authorid")) || p.get("authorid").equals(post.get("authorid").getAsString())) {
                hits.add(post);
            }
        }
        if ("1".equals(p.get("ordertype"))) {
            Collections.reverse(hits.subList(Math.min(1, hits.size()), hits.size()));
        }
        JsonObject content = new JsonObject();
        content.addProperty("subject", thread.get("subject").getAsString());
        content.addProperty("favid", account == null ? 0 : favId(account, "thread:" + thread.get("tid").getAsString()));
        content.addProperty("replies", Math.max(0, hits.size() - 1));
        content.addProperty("ppp", PPP);
        JsonObject answer = page(hits, p.get("downoffset"), PPP, content);
        if (answer.getAsJsonObject("result").getAsJsonObject("content").getAsJsonArray("postlist").size() == 0) {
            answer.addProperty("msg", "没有更多回复了");
        }
        return answer;
    }

    /** 上传图片（文件字段 Filedata）：aid 就是保存的上传文件的 id */
    private JsonObject upload(Map<String, String> p) {
        String aid = p.get("Filedata");
        if (empty(aid)) {
            return app(1, "没有收到图片", null, null);
        }
        JsonObject attachment = new JsonObject();
        attachment.addProperty("aid", Integer.parseInt(aid));
        attachment.addProperty("url", ATTACHMENT_PATH);
        attachment.addProperty("attachment", aid + ".jpg");
        attachment.addProperty("isimage", 1);
        attachments.put(aid, attachment);
        JsonObject result = new JsonObject();
        result.addProperty("appfid", FID);
        result.addProperty("aid", aid);
        return app(0, "", result, null);
    }

    /** 发帖：标题与内容都要有；新帖排在列表最前 */
    private JsonObject publish(Map<String, String> p, JsonObject account) {
        if (empty(p.get("subject")) || empty(p.get("message"))) {
            return app(100901, "标题和内容不能为空", null, null);
        }
        JsonObject thread = new JsonObject();
        thread.addProperty("tid", ++lastTid);
        thread.addProperty("subject", p.get("subject"));
        thread.addProperty("digest", 0);
        thread.addProperty("displayorder", 0);
        thread.addProperty("fid", empty(p.get("fid")) ? FID : p.get("fid"));
        thread.addProperty("is_newpost", false);
        thread.add("postlist", new JsonArray());
        JsonObject post = newPost(thread, account, html(p.get("message")), p);
        threads.add(0, thread);
        JsonObject result = new JsonObject();
        result.addProperty("appfid", Integer.parseInt(FID));
        result.addProperty("tid", lastTid);
        result.addProperty("pid", post.get("pid").getAsInt());
        return app(0, "", result, null);
    }

    /** 引用一层：被引用者、截短的内容，回复时放在回复内容前面 */
    private JsonObject quote(Map<String, String> p) {
        JsonObject thread = thread(p.get("tid"));
        JsonArray posts = thread == null ? new JsonArray() : thread.getAsJsonArray("postlist");
        for (int i = 0; i < posts.size(); i++) {
            JsonObject post = floor(thread, i);
            if (post.get("pid").getAsString().equals(p.get("repquote"))) {
                String text = post.get("message").getAsString().replaceAll("<[^>]*>|\\[attach\\]\\d+\\[/attach\\]", "");
                text = text.length() > 50 ? text.substring(0, 50) + "..." : text;
                JsonObject notice = new JsonObject();
                notice.addProperty("noticeauthor", post.get("author").getAsString());
                notice.addProperty("noticetrimstr", "<blockquote>" + html(post.get("author").getAsString() + "：" + text) + "</blockquote>");
                notice.addProperty("noticeauthormsg", text);
                notice.addProperty("reppid", post.get("pid").getAsString());
                notice.addProperty("reppost", post.get("pid").getAsString());
                JsonObject result = new JsonObject();
                result.addProperty("appfid", FID);
                result.add("notice", notice);
                return app(0, "", result, null);
            }
        }
        return app(101001, "要引用的楼层不存在", null, null);
    }

    /** 回复：有引用时引用放在内容前面；答复里的 postlist 只有新的这一层（图片附在内容后面），threadreplies 为帖子的回复数 */
    private JsonObject reply(Map<String, String> p, JsonObject account) {
        JsonObject thread = thread(p.get("tid"));
        if (thread == null || empty(p.get("message"))) {
            return app(101001, thread == null ? "帖子不存在" : "回复内容不能为空", null, null);
        }
        String quote = empty(p.get("noticetrimstr")) ? "" : p.get("noticetrimstr");
        JsonObject post = newPost(thread, account, quote + html(p.get("message")), p);
        JsonArray posts = thread.getAsJsonArray("postlist");
        long author = posts.get(0).getAsJsonObject().get("authorid").getAsLong();
        if (author != uid(account)) {
            // 楼主收到帖子回复的消息（类型 3）
            JsonObject message = new JsonObject();
            message.addProperty("type", 3);
            message.add("thread_title", thread.get("subject"));
            message.addProperty("user_nickname", names.get(uid(account)));
            message.addProperty("content", p.get("message"));
            store.message(author, message);
        }
        JsonObject shown = floor(thread, posts.size() - 1);
        StringBuilder message = new StringBuilder(shown.get("message").getAsString());
        if (post.has("attachments")) {
            for (Map.Entry<String, JsonElement> attachment : post.getAsJsonObject("attachments").entrySet()) {
                JsonObject a = attachment.getValue().getAsJsonObject();
                message.append("<br /><img src=\"").append(HOST).append(a.get("url").getAsString())
                        .append(a.get("attachment").getAsString()).append("\" />");
            }
        }
        shown.addProperty("message", message.toString());
        JsonObject result = new JsonObject();
        result.addProperty("appfid", FID);
        result.addProperty("tid", thread.get("tid").getAsString());
        result.addProperty("pid", post.get("pid").getAsString());
        JsonArray postlist = new JsonArray();
        postlist.add(shown);
        result.add("postlist", postlist);
        result.addProperty("threadreplies", posts.size() - 1);
        return app(0, "", result, null);
    }

    /** 我收藏的帖子：新收藏的在前，从 downoffset 起每页 count 篇 */
    private JsonObject collectedThreads(Map<String, String> p, JsonObject account) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (Map.Entry<String, Long> favourite : store.favourites(account).entrySet()) {
            JsonObject thread = favourite.getKey().startsWith("thread:") ? thread(favourite.getKey().substring(7)) : null;
            if (thread != null) {
                JsonObject item = item(thread);
                JsonObject collected = new JsonObject();
                collected.addProperty("favid", favourite.getValue().toString());
                collected.add("tid", item.get("tid"));
                collected.add("subject", item.get("subject"));
                collected.add("author", item.get("author"));
                collected.add("createdate", item.get("dbdateline"));
                collected.add("replies", item.get("replies"));
                hits.add(0, collected);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("perpage", count(p.get("count")));
        list.addProperty("tpp", count(p.get("count")));
        return page(hits, p.get("downoffset"), count(p.get("count")), list);
    }

    /** 某个用户发的帖子，新的在前；tpp 为每页的篇数 */
    private JsonObject userThreads(String uid, String downOffset, int count) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject thread : threads) {
            if (floor(thread, 0).get("authorid").getAsString().equals(uid)) {
                hits.add(item(thread));
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("tpp", count);
        return page(hits, downOffset, count, list);
    }

    /** 我收藏的文章：新收藏的在前，从 down_offset 起每页 limit 篇，文章的内容取自 articles.json */
    private JsonObject collectedArticles(Map<String, String> p, JsonObject account) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (Map.Entry<String, Long> favourite : store.favourites(account).entrySet()) {
            for (JsonElement e : store.data("articles.json").getAsJsonArray()) {
                JsonObject article = e.getAsJsonObject();
                if (favourite.getKey().equals("article:" + article.get("article_id").getAsString())) {
                    JsonObject collected = new JsonObject();
                    collected.addProperty("favid", favourite.getValue().toString());
                    for (String key : new String[] {"article_id", "title", "digest", "url", "type", "post_time"}) {
                        collected.add(key, article.get(key));
                    }
                    hits.add(0, collected);
                }
            }
        }
        return page(hits, p.get("down_offset"), count(p.get("limit")), null);
    }

    /** 新的一层：作者为账户在论坛里的名字，带上 attachnew 里列出的已上传图片 */
    private JsonObject newPost(JsonObject thread, JsonObject account, String message, Map<String, String> p) {
        JsonObject post = new JsonObject();
        post.addProperty("pid", ++lastPid);
        post.addProperty("authorid", uid(account));
        post.addProperty("author", names.get(uid(account)));
        post.addProperty("dbdateline", System.currentTimeMillis() / 1000L);
        post.addProperty("message", message);
        JsonObject attached = new JsonObject();
        for (String key : p.keySet()) {
            Matcher aid = ATTACH_NEW.matcher(key);
            if (aid.matches() && attachments.containsKey(aid.group(1))) {
                attached.add(aid.group(1), attachments.get(aid.group(1)));
            }
        }
        if (attached.size() > 0) {
            post.add("attachments", attached);
        }
        thread.getAsJsonArray("postlist").add(post);
        return post;
    }

    /** 帖子列表里的一项：作者、时间取自楼主，回复数为楼层数减一 */
    private JsonObject item(JsonObject thread) {
        JsonObject first = floor(thread, 0);
        JsonObject item = new JsonObject();
        item.add("tid", thread.get("tid"));
        item.add("subject", thread.get("subject"));
        item.add("author", first.get("author"));
        item.add("dbdateline", first.get("dbdateline"));
        item.addProperty("replies", thread.getAsJsonArray("postlist").size() - 1);
        for (String key : new String[] {"digest", "displayorder", "fid", "is_newpost"}) {
            item.add(key, thread.get(key));
        }
        return item;
    }

    /** 第 index 层（从 0 起）照 ForumDecoder 读的样子：楼层号、头像，作者为其论坛名字 */
    private JsonObject floor(JsonObject thread, int index) {
        JsonObject post = thread.getAsJsonArray("postlist").get(index).getAsJsonObject().deepCopy();
        long authorId = post.get("authorid").getAsLong();
        post.add("tid", thread.get("tid"));
        post.addProperty("first", index == 0 ? 1 : 0);
        post.addProperty("number", String.valueOf(index + 1));
        post.addProperty("avatarurl", HOST + "uc_server/avatar/" + authorId + ".jpg");
        if (names.containsKey(authorId)) {
            post.addProperty("author", names.get(authorId));
        }
        return post;
    }

    private JsonObject thread(String tid) {
        for (JsonObject thread : threads) {
            if (thread.get("tid").getAsString().equals(tid)) {
                return thread;
            }
        }
        return null;
    }

    private long favId(JsonObject account, String key) {
        Long favId = store.favourites(account).get(key);
        return favId == null ? 0 : favId;
    }

    private static JsonObject collector(long favId) {
        JsonObject collector = new JsonObject();
        collector.addProperty("favid", favId);
        collector.addProperty("appfid", Integer.parseInt(FID));
        return app(0, "", collector, null);
    }

    /**
     * 从 offset 起取 count 项：content 为 null 时答复这一页的数组，否则放进 content 的 forum_threadlist（帖子页为 postlist）；
     * down_offset 为下一页的起点
     */
    private static JsonObject page(List<JsonObject> hits, String offset, int count, JsonObject content) {
        int from = empty(offset) ? 0 : Integer.parseInt(offset);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + count); i++) {
            page.add(hits.get(i));
        }
        if (content != null) {
            content.add(content.has("ppp") ? "postlist" : "forum_threadlist", page);
        }
        return app(0, "", content == null ? page : content, String.valueOf(from + page.size()));
    }

    private static int count(String count) {
        return empty(count) ? 10 : Integer.parseInt(count);
    }

    private static long uid(JsonObject account) {
        return account.get("userId").getAsLong();
    }

    /** 用户输入的文字转成帖子内容的 HTML */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "<br />").replace("\n", "<br />");
    }
}
