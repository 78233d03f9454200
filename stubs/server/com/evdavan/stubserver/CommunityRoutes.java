/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's community forum (bbs.gameportal.example), friends, nearby players and game invites.
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.GSON;
import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 的社区论坛、好友、附近的玩家与游戏邀请。
 * 种子数据：community_accounts.json 为其他玩家（建成 Store 的账户，带位置、玩过的游戏、微博关系；有 greeting 的玩家向每个新来的账户发好友请求，
 * 有 invite 的再邀请他玩那个游戏），community_games.json 为游戏，community_forum.json 为论坛的版块、分类与主题。
 * 论坛每页 TPP 个主题、PPP 条回复；列表按最后回复时间（秒）或 id 往后翻页。
 */
public class CommunityRoutes implements Routes {

    static final int TPP = 5;
    static final int PPP = 5;
    /** 附近的人：这个距离（米）以内 */
    static final int NEARBY = 50000;
    private static final String[] SOURCES = {"通过昵称找到", "通过手机号找到", "通过邮箱找到", "通讯录好友", "微博好友"};

    private final Store store;
    private final JsonObject forum;
    /** 主题，posts 为各楼（第一条是主楼） */
    private final List<JsonObject> threads = new ArrayList<JsonObject>();
    private final Map<Integer, JsonObject> attachments = new HashMap<Integer, JsonObject>();
    /** 收藏 {favid, uid, tid, dateline} */
    private final List<JsonObject> favourites = new ArrayList<JsonObject>();
    private final Map<Integer, JsonObject> games = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Long, JsonObject> seeds = new LinkedHashMap<Long, JsonObject>();
    /** userId -> appId -> 最近一次玩的时间（毫秒） */
    private final Map<Long, Map<Integer, Long>> played = new HashMap<Long, Map<Integer, Long>>();
    /** 第一次与最近一次来访（秒） */
    private final Map<Long, long[]> visits = new HashMap<Long, long[]>();
    /** 好友请求 {from, to, inviteMsg, inviteTime, source, state: 0 待处理 1 同意 2 拒绝} */
    private final List<JsonObject> requests = new ArrayList<JsonObject>();
    /** userId -> 好友 userId -> {source, sourceMsg}，双向各记一条 */
    private final Map<Long, Map<Long, JsonObject>> friends = new HashMap<Long, Map<Long, JsonObject>>();
    /** 游戏邀请 {from, to, gameId, inviteTime, state: 0 待处理 1 接受 2 忽略} */
    private final List<JsonObject> invites = new ArrayList<JsonObject>();
    /** userId -> {纬度, 经度, 上报时间毫秒} */
    private final Map<Long, double[]> positions = new HashMap<Long, double[]>();
    /** 打招呼 {from, to, latitude, longitude, time} */
    private final List<JsonObject> hellos = new ArrayList<JsonObject>();
    /** 在新浪微博上关注了玩家的账户（种子数据 weibo），与授权过读取微博好友的账户 */
    private final Set<Long> weiboFans = new HashSet<Long>();
    private final Set<Long> weiboAuthorised = new HashSet<Long>();
    private int lastTid = 100;
    private int lastPid = 1000;
    private int lastAid;
    private int lastFavId;

    CommunityRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.data("community_games.json").getAsJsonArray()) {
            games.put(e.getAsJsonObject().get("appId").getAsInt(), e.getAsJsonObject());
        }
        Map<String, Long> ids = new HashMap<String, Long>();
        for (JsonElement e : store.data("community_accounts.json").getAsJsonArray()) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject account = store.createAccount(seed.get("username").getAsString(), seed.get("nickname").getAsString(),
                    seed.get("password").getAsString());
            long id = account.get("userId").getAsLong();
            account.addProperty("headImg", "http://img.gameportal.example/avatar/" + id + ".png");
            for (String key : new String[] {"email", "cellphone", "sex"}) {
                if (seed.has(key)) {
                    account.add(key, seed.get(key));
                }
            }
            if (seed.has("latitude")) {
                positions.put(id, new double[] {seed.get("latitude").getAsDouble(), seed.get("longitude").getAsDouble(),
                        System.currentTimeMillis()});
            }
            if (seed.has("weibo") && seed.get("weibo").getAsBoolean()) {
                weiboFans.add(id);
            }
            for (JsonElement appId : seed.getAsJsonArray("games")) {
                play(id, appId.getAsInt());
            }
            // Every seed player gets the same fixed first and last visit time (seconds), so their
            // forum profiles all show the same registration and last-visit times.
            visits.put(id, new long[] {1717000000, 1717000000});
            seeds.put(id, seed);
            ids.put(seed.get("username").getAsString(), id);
        }
        for (Map.Entry<Long, JsonObject> seed : seeds.entrySet()) {
            JsonObject data = seed.getValue();
            for (JsonElement name : data.has("friends") ? data.getAsJsonArray("friends") : new JsonArray()) {
                befriend(seed.getKey(), ids.get(name.getAsString()), 5, "来自" + games.get(data.getAsJsonArray("games").get(0).getAsInt())
                        .get("name").getAsString());
            }
            for (JsonElement name : data.has("greets") ? data.getAsJsonArray("greets") : new JsonArray()) {
                greet(seed.getKey(), ids.get(name.getAsString()), data.getAsJsonArray("games").get(0).getAsInt());
            }
        }
        forum = store.data("community_forum.json").getAsJsonObject();
        for (JsonElement e : forum.getAsJsonArray("threads")) {
            JsonObject seed = e.getAsJsonObject();
            JsonArray posts = seed.getAsJsonArray("posts");
            long dateline = seed.get("dateline").getAsLong();
            JsonObject thread = newThread(seed.get("fid").getAsInt(), seed.has("typeid") ? seed.get("typeid").getAsInt() : 0,
                    seed.get("subject").getAsString(), ids.get(posts.get(0).getAsJsonArray().get(0).getAsString()),
                    posts.get(0).getAsJsonArray().get(1).getAsString(), dateline, null);
            thread.addProperty("displayorder", seed.has("displayorder") ? seed.get("displayorder").getAsInt() : 0);
            for (int i = 1; i < posts.size(); i++) {
                JsonArray post = posts.get(i).getAsJsonArray();
                addPost(thread, ids.get(post.get(0).getAsString()), text(post.get(1).getAsString()), dateline + 600 * i, null);
            }
        }
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        if (account != null) {
            visit(account, p);
        }
        if ((host + path).matches("game\\.gameportal\\.example/web/\\d+/index\\.html")) {
            JsonObject game = games.get(Integer.parseInt(path.split("/")[2]));
            return game == null ? null : page(game.get("name").getAsString(), "<p>网页版 " + game.get("name").getAsString() + " 载入中……</p>");
        }
        switch (host + path) {
        case "bbs.gameportal.example/api/laohusdk/index.php":
            return account == null ? forumResult(10004, "本次登录失效，请重新登录！", null) : forum(p.get("module"), p, account);
        // ---------- 好友 ----------
        case "user.gameportal.example/m/friends/getFriendsList":
            return user(account, () -> signedIn(account, friendsOf(account, p)));
        case "user.gameportal.example/m/friends/getInviterList":
            return user(account, () -> signedIn(account, friendRequests(account, true)));
        case "user.gameportal.example/m/friends/getInviterCount":
            return user(account, () -> signedIn(account, friendRequests(account, false).size()));
        case "user.gameportal.example/m/friends/showUserInfo":
            return user(account, () -> showUser(account, p));
        case "user.gameportal.example/m/friends/inviteFriend":
            return user(account, () -> inviteFriend(account, p));
        case "user.gameportal.example/m/friends/handleInvite":
            return user(account, () -> handleFriendRequest(account, p));
        case "user.gameportal.example/m/friends/removeFriends":
            return user(account, () -> removeFriend(account, p));
        case "user.gameportal.example/m/friends/findUser":
            return user(account, () -> findUser(account, p));
        case "user.gameportal.example/m/friends/uploadContacts":
            return user(account, () -> addressBook(account, p));
        case "user.gameportal.example/m/friends/getFans":
            return user(account, () -> weiboAuthorised.contains(id(account)) ? signedIn(account, fans(account, p))
                    : sdk(10017, "请先登录新浪微博并授权", null));
        case "user.gameportal.example/m/friends/uploadFans":
            return user(account, () -> weiboAuthorised.contains(id(account)) ? signedIn(account, fans(account, p))
                    : sdk(10017, "请先登录新浪微博并授权", null));
        case "user.gameportal.example/m/newThird/sinaGetFans":
            // 新浪授权页授权后转到这里（info 末两项为 userId、token）：记下授权，转到 /m/home 告诉 SDK 结果
            String[] info = p.get("info") == null ? new String[0] : p.get("info").split(",", -1);
            JsonObject fan = info.length < 2 ? null : store.byToken(info[info.length - 1]);
            if (fan != null && String.valueOf(id(fan)).equals(info[info.length - 2])) {
                weiboAuthorised.add(id(fan));
            }
            return redirect(fan == null ? "/m/home?error=1&msg=新浪微博授权失败" : "/m/home?error=0&msg=新浪微博授权成功");
        // ---------- 游戏邀请 ----------
        case "user.gameportal.example/m/gameinvite/getInviterList":
            return user(account, () -> signedIn(account, gameInvites(account)));
        case "user.gameportal.example/m/gameinvite/getInviterCount":
            return user(account, () -> signedIn(account, gameInvites(account).size()));
        case "user.gameportal.example/m/gameinvite/sendInvite":
            return user(account, () -> sendGameInvite(account, p));
        case "user.gameportal.example/m/gameinvite/handleInvite":
            return user(account, () -> handleGameInvite(account, p));
        // ---------- 附近的人 ----------
        case "user.gameportal.example/m/lbs/setSex":
            if (account != null && !empty(p.get("sex"))) {
                account.addProperty("sex", String.valueOf(Boolean.parseBoolean(p.get("sex"))));
            }
            return signedIn(account, null);
        case "user.gameportal.example/m/lbs/getAroundUsers":
            return user(account, () -> signedIn(account, nearby(account, p)));
        case "user.gameportal.example/m/pm/sayHi":
            return user(account, () -> sayHello(account, p));
        // ---------- 合作页面 ----------
        case "user.gameportal.example/newGetLtGiftPage":
            return signedIn(account, account == null ? null : "http://user.gameportal.example/m/ltGift?uid=" + id(account));
        case "user.gameportal.example/m/ltGift":
            JsonObject owner = empty(p.get("uid")) ? null : store.byId(Long.parseLong(p.get("uid")));
            // The link only leads to /m/home with a success message; nothing is recorded on the
            // account, so the gift can be claimed again and again.
            return owner == null ? page("联通礼包", "<p>请先登录</p>") : page("联通礼包", "<p>" + html(nickname(owner))
                    + "，联通用户专享礼包：钻石 ×100</p><a href=\"/m/home?error=0&message=礼包已领取\">领取</a>");
        case "m.gift-portal.example/m/jump2.html":
            return page("流量包", "<p>联通流量包（" + html(p.get("target")) + "）：30M 流量，3 元/月</p>"
                    + "<a href=\"/m/order.html?target=" + html(p.get("target")) + "\">订购</a>");
        case "www.gamesite.example/dtcq/data.html":
            return gameData();
        default:
            return null;
        }
    }

    private interface Reply {
        JsonObject get();
    }

    /**
     * 需要登录的接口：没有账户（token 无效）时答复 10004
     */
    private static JsonObject user(JsonObject account, Reply reply) {
        return account == null ? signedIn(null, null) : reply.get();
    }

    // ---------- 论坛 ----------

    private JsonObject forum(String module, Map<String, String> p, JsonObject me) {
        switch (module == null ? "" : module) {
        case "account":
            JsonObject account = new JsonObject();
            for (String key : new String[] {"icon", "fid", "appfid", "customer_fid"}) {
                account.add(key, forum.get(key));
            }
            account.addProperty("updatejs", false);
            account.addProperty("updatejspath", "");
            JsonArray sections = new JsonArray();
            for (JsonElement e : forum.getAsJsonArray("sections")) {
                sections.add(section(e.getAsJsonObject().get("fid").getAsInt()));
            }
            account.add("subforums", sections);
            return forumResult(0, "", account);
        case "threadlist":
            JsonObject section = section(number(p, "fid"));
            if (section == null) {
                return forumResult(1, "版块不存在", null);
            }
            List<JsonObject> hits = new ArrayList<JsonObject>();
            int stick = 0;
            for (JsonObject thread : threads) {
                if (thread.get("fid").getAsInt() == section.get("fid").getAsInt()) {
                    stick += thread.get("displayorder").getAsInt() > 0 ? 1 : 0;
                    if (thread.get("displayorder").getAsInt() > 0 == (number(p, "type") == 1)) {
                        hits.add(thread);
                    }
                }
            }
            byLastPost(hits);
            long lastPost = number(p, "lastpost");
            int from = 0;
            while (lastPost > 0 && from < hits.size() && hits.get(from).get("lastpost").getAsLong() >= lastPost) {
                from++;
            }
            JsonObject list = themes(hits, from, hits.size());
            for (Map.Entry<String, JsonElement> e : section.entrySet()) {
                list.add(e.getKey(), e.getValue());
            }
            list.addProperty("forumId", section.get("fid").getAsInt());
            list.add("appfid", forum.get("appfid"));
            list.addProperty("stick_count", stick);
            return forumResult(0, "", list);
        case "viewthread":
            return viewThread(me, p);
        case "sendreply":
            return reply(me, p);
        case "upload":
            if (store.uploaded(p.get("file")) == null) {
                return forumResult(1, "请选择要上传的图片", null);
            }
            JsonObject attachment = new JsonObject();
            attachment.addProperty("aid", ++lastAid);
            attachment.addProperty("filename", "image" + lastAid + ".jpg");
            attachment.addProperty("url", "data/attachment/forum/" + p.get("file") + ".jpg");
            attachment.addProperty("isimage", "1");
            attachments.put(lastAid, attachment);
            return forumResult(0, "", attachment);
        case "threadtypes":
            JsonObject types = new JsonObject();
            JsonElement known = forum.getAsJsonObject("types").get(String.valueOf(number(p, "fid")));
            types.add("types", known == null ? new JsonArray() : known);
            return forumResult(0, "", types);
        case "newthread":
            if (section(number(p, "fid")) == null) {
                return forumResult(1, "版块不存在", null);
            }
            if (empty(p.get("subject")) || empty(p.get("message"))) {
                return forumResult(1, "标题和内容不能为空", null);
            }
            JsonObject thread = newThread((int) number(p, "fid"), (int) number(p, "typeid"), p.get("subject"), id(me), p.get("message"),
                    System.currentTimeMillis() / 1000, p.get("aids"));
            JsonObject created = new JsonObject();
            created.add("tid", thread.get("tid"));
            return forumResult(0, "", created);
        case "favthread":
            if (thread((int) number(p, "tid")) == null) {
                return forumResult(1, "主题不存在", null);
            }
            if (favourite(me, (int) number(p, "tid")) != null) {
                return forumResult(1, "您已收藏过该主题", null);
            }
            JsonObject favourite = new JsonObject();
            favourite.addProperty("favid", ++lastFavId);
            favourite.addProperty("uid", id(me));
            favourite.addProperty("tid", number(p, "tid"));
            favourite.addProperty("dateline", System.currentTimeMillis() / 1000);
            favourites.add(favourite);
            return forumResult(0, "", null);
        case "delfavthread":
            JsonObject old = favourite(me, (int) number(p, "tid"));
            if (old == null) {
                return forumResult(1, "该主题不在您的收藏中", null);
            }
            favourites.remove(old);
            return forumResult(0, "", null);
        case "myfavthread":
            return myFavourites(me, number(p, "favid"));
        case "mythread":
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject t : threads) {
                if (t.get("authorid").getAsLong() == id(me)) {
                    mine.add(0, t);
                }
            }
            int start = 0;
            while (number(p, "tid") > 0 && start < mine.size() && mine.get(start).get("tid").getAsInt() >= number(p, "tid")) {
                start++;
            }
            return forumResult(0, "", themes(mine, start, mine.size()));
        case "search":
            if (empty(p.get("keyword"))) {
                return forumResult(1, "请输入搜索关键字", null);
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject t : threads) {
                if ((t.get("subject").getAsString() + t.getAsJsonArray("posts").get(0).getAsJsonObject().get("message").getAsString())
                        .toLowerCase().contains(p.get("keyword").toLowerCase())) {
                    found.add(t);
                }
            }
            byLastPost(found);
            return forumResult(0, "", themes(found, (int) (Math.max(1, number(p, "page")) - 1) * TPP, found.size()));
        case "profile":
            return profile(store.byId(number(p, "uid")));
        default:
            return null;
        }
    }

    /**
     * 主题的各楼：asc 按楼层，desc 为主楼在前、回复从新到旧；从 lastpid 那一楼之后起一页
     */
    private JsonObject viewThread(JsonObject me, Map<String, String> p) {
        JsonObject thread = thread((int) number(p, "tid"));
        if (thread == null) {
            return forumResult(1, "主题不存在或已被删除", null);
        }
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonElement e : thread.getAsJsonArray("posts")) {
            posts.add(e.getAsJsonObject());
        }
        if ("desc".equals(p.get("order"))) {
            Collections.reverse(posts.subList(1, posts.size()));
        }
        int from = 0;
        while (number(p, "lastpid") > 0 && from < posts.size() && posts.get(from++).get("pid").getAsLong() != number(p, "lastpid")) {
            // 找到上一页的最后一楼
        }
        JsonObject detail = new JsonObject();
        detail.add("fid", thread.get("fid"));
        detail.addProperty("fname", section(thread.get("fid").getAsInt()).get("fname").getAsString());
        detail.addProperty("replie_count", posts.size() - 1);
        detail.addProperty("subject", subject(thread));
        detail.addProperty("is_favoutite", favourite(me, thread.get("tid").getAsInt()) == null ? 0 : 1);
        detail.addProperty("ppp", PPP);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(posts.size(), from + PPP); i++) {
            list.add(comment(thread, posts.get(i)));
        }
        detail.add("postlist", list);
        return forumResult(0, "", detail);
    }

    /**
     * 回复主题（reppid 为 0）或引用回复某一楼；返回新的一楼
     */
    private JsonObject reply(JsonObject me, Map<String, String> p) {
        JsonObject thread = thread((int) number(p, "tid"));
        if (thread == null) {
            return forumResult(1, "主题不存在或已被删除", null);
        }
        if (empty(p.get("message"))) {
            return forumResult(1, "回复内容不能为空", null);
        }
        String message = text(p.get("message"));
        if (number(p, "reppid") > 0) {
            JsonArray posts = thread.getAsJsonArray("posts");
            for (int i = 0; i < posts.size(); i++) {
                JsonObject quoted = posts.get(i).getAsJsonObject();
                if (quoted.get("pid").getAsLong() == number(p, "reppid")) {
                    message = "<blockquote>回复 " + (i + 1) + "# " + html(nickname(store.byId(quoted.get("authorid").getAsLong())))
                            + "</blockquote>" + message;
                }
            }
        }
        JsonObject post = addPost(thread, id(me), message, System.currentTimeMillis() / 1000, p.get("aids"));
        return forumResult(0, "", comment(thread, post));
    }

    private JsonObject myFavourites(JsonObject me, long before) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject favourite : favourites) {
            if (favourite.get("uid").getAsLong() == id(me)) {
                mine.add(0, favourite);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonObject favourite : mine) {
            if ((before == 0 || favourite.get("favid").getAsLong() < before) && page.size() < TPP) {
                JsonObject thread = thread(favourite.get("tid").getAsInt());
                JsonObject item = new JsonObject();
                item.add("tid", thread.get("tid"));
                item.add("favid", favourite.get("favid"));
                item.addProperty("subject", subject(thread));
                item.add("dbdateline", favourite.get("dateline"));
                item.addProperty("author", nickname(store.byId(thread.get("authorid").getAsLong())));
                item.addProperty("replies", thread.getAsJsonArray("posts").size() - 1);
                page.add(item);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("total_count", mine.size());
        list.addProperty("tpp", TPP);
        list.add("thread_list", page);
        return forumResult(0, "", list);
    }

    /**
     * 论坛资料：积分为主题数 × 2 + 回复数
     */
    private JsonObject profile(JsonObject user) {
        if (user == null) {
            return forumResult(1, "用户不存在", null);
        }
        int themes = 0;
        int replies = 0;
        long lastPost = 0;
        for (JsonObject thread : threads) {
            JsonArray posts = thread.getAsJsonArray("posts");
            for (int i = 0; i < posts.size(); i++) {
                JsonObject post = posts.get(i).getAsJsonObject();
                if (post.get("authorid").getAsLong() == id(user)) {
                    themes += i == 0 ? 1 : 0;
                    replies += i == 0 ? 0 : 1;
                    lastPost = Math.max(lastPost, post.get("dateline").getAsLong());
                }
            }
        }
        long[] visit = visits.containsKey(id(user)) ? visits.get(id(user)) : new long[] {System.currentTimeMillis() / 1000, 0};
        JsonObject info = new JsonObject();
        info.addProperty("userid", id(user));
        info.addProperty("nickname", nickname(user));
        info.addProperty("avatar_url", avatar(user));
        int credits = themes * 2 + replies;
        info.addProperty("group_title", credits < 5 ? "新手上路" : credits < 20 ? "初级玩家" : "资深玩家");
        info.addProperty("reg_time", visit[0]);
        info.addProperty("online_time", (visit[1] - visit[0]) / 3600);
        info.addProperty("last_visit_time", visit[1]);
        info.addProperty("last_post_time", lastPost);
        info.addProperty("credits", credits);
        JsonArray extra = new JsonArray();
        extra.add(credit("主题", themes));
        extra.add(credit("回复", replies));
        info.add("extcredits", extra);
        return forumResult(0, "", info);
    }

    private static JsonObject credit(String title, int count) {
        JsonObject credit = new JsonObject();
        credit.addProperty("title", title);
        credit.addProperty("count", count);
        return credit;
    }

    private JsonObject newThread(int fid, int typeid, String subject, long author, String message, long dateline, String aids) {
        JsonObject thread = new JsonObject();
        thread.addProperty("tid", ++lastTid);
        thread.addProperty("fid", fid);
        thread.addProperty("typeid", typeid);
        thread.addProperty("subject", subject);
        thread.addProperty("authorid", author);
        thread.addProperty("dateline", dateline);
        thread.addProperty("displayorder", 0);
        thread.add("posts", new JsonArray());
        threads.add(thread);
        addPost(thread, author, text(message), dateline, aids);
        return thread;
    }

    private JsonObject addPost(JsonObject thread, long author, String html, long dateline, String aids) {
        JsonObject post = new JsonObject();
        post.addProperty("pid", ++lastPid);
        post.addProperty("authorid", author);
        post.addProperty("message", html);
        post.addProperty("dateline", dateline);
        JsonArray attached = new JsonArray();
        for (String aid : empty(aids) ? new String[0] : aids.split(",")) {
            if (attachments.containsKey(Integer.parseInt(aid))) {
                attached.add(attachments.get(Integer.parseInt(aid)));
            }
        }
        post.add("attachments", attached);
        thread.getAsJsonArray("posts").add(post);
        thread.addProperty("lastpost", dateline);
        return post;
    }

    private JsonObject comment(JsonObject thread, JsonObject post) {
        JsonObject author = store.byId(post.get("authorid").getAsLong());
        JsonObject comment = new JsonObject();
        comment.add("pid", post.get("pid"));
        comment.add("tid", thread.get("tid"));
        comment.add("authorid", post.get("authorid"));
        comment.addProperty("author", nickname(author));
        comment.addProperty("avatarurl", avatar(author));
        comment.addProperty("authortitle", post.get("authorid").equals(thread.get("authorid")) ? "楼主" : "");
        int floor = 1;
        while (!thread.getAsJsonArray("posts").get(floor - 1).equals(post)) {
            floor++;
        }
        comment.addProperty("number", String.valueOf(floor));
        comment.add("dbdateline", post.get("dateline"));
        comment.add("message", post.get("message"));
        comment.add("attachments", post.get("attachments"));
        return comment;
    }

    /**
     * 列表的一页：hits 从 from 起 TPP 个主题
     */
    private JsonObject themes(List<JsonObject> hits, int from, int total) {
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + TPP); i++) {
            JsonObject thread = hits.get(i);
            JsonObject theme = new JsonObject();
            theme.add("tid", thread.get("tid"));
            theme.addProperty("subject", subject(thread));
            theme.addProperty("author", nickname(store.byId(thread.get("authorid").getAsLong())));
            theme.add("dbdateline", thread.get("dateline"));
            theme.add("dblastpost", thread.get("lastpost"));
            int replies = thread.getAsJsonArray("posts").size() - 1;
            theme.addProperty("replies", String.valueOf(replies));
            theme.add("displayorder", thread.get("displayorder"));
            theme.addProperty("highlight", replies >= PPP ? 1 : 0);
            page.add(theme);
        }
        JsonObject list = new JsonObject();
        list.addProperty("tpp", TPP);
        list.addProperty("total_count", total);
        list.addProperty("downoffset", from + page.size());
        list.add("thread_list", page);
        return list;
    }

    /**
     * 版块及其主题数、帖子数、今日帖子数；没有这个版块时为 null
     */
    private JsonObject section(long fid) {
        for (JsonElement e : forum.getAsJsonArray("sections")) {
            if (e.getAsJsonObject().get("fid").getAsLong() == fid) {
                JsonObject section = e.getAsJsonObject().deepCopy();
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                int count = 0;
                int posts = 0;
                int todayPosts = 0;
                for (JsonObject thread : threads) {
                    if (thread.get("fid").getAsLong() == fid) {
                        count++;
                        for (JsonElement post : thread.getAsJsonArray("posts")) {
                            posts++;
                            todayPosts += post.getAsJsonObject().get("dateline").getAsLong() * 1000 >= today.getTimeInMillis() ? 1 : 0;
                        }
                    }
                }
                section.addProperty("thread_count", count);
                section.addProperty("post_count", posts);
                section.addProperty("today_post_count", todayPosts);
                return section;
            }
        }
        return null;
    }

    private JsonObject thread(int tid) {
        for (JsonObject thread : threads) {
            if (thread.get("tid").getAsInt() == tid) {
                return thread;
            }
        }
        return null;
    }

    /**
     * 主题标题，有分类时前面加上“[分类名]”
     */
    private String subject(JsonObject thread) {
        JsonElement types = forum.getAsJsonObject("types").get(thread.get("fid").getAsString());
        for (JsonElement type : types == null ? new JsonArray() : types.getAsJsonArray()) {
            if (type.getAsJsonObject().get("typeid").getAsInt() == thread.get("typeid").getAsInt()) {
                return "[" + type.getAsJsonObject().get("name").getAsString() + "]" + thread.get("subject").getAsString();
            }
        }
        return thread.get("subject").getAsString();
    }

    private JsonObject favourite(JsonObject me, int tid) {
        for (JsonObject favourite : favourites) {
            if (favourite.get("uid").getAsLong() == id(me) && favourite.get("tid").getAsInt() == tid) {
                return favourite;
            }
        }
        return null;
    }

    private static void byLastPost(List<JsonObject> threads) {
        Collections.sort(threads, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("lastpost").getAsLong(), a.get("lastpost").getAsLong());
            }
        });
    }

    // ---------- 好友 ----------

    private JsonArray friendsOf(JsonObject me, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonObject> link : links(id(me)).entrySet()) {
            list.add(friend(me, store.byId(link.getKey()), p, link.getValue().get("source").getAsInt(),
                    link.getValue().get("sourceMsg").getAsString()));
        }
        return list;
    }

    /**
     * 发给 me 的待处理好友请求，新的在前；full 为 false 时只为计数
     */
    private JsonArray friendRequests(JsonObject me, boolean full) {
        JsonArray list = new JsonArray();
        for (JsonObject request : requests) {
            if (request.get("to").getAsLong() == id(me) && request.get("state").getAsInt() == 0) {
                JsonObject from = store.byId(request.get("from").getAsLong());
                JsonObject item = full ? person(from) : new JsonObject();
                item.addProperty("isFriends", false);
                item.add("inviteMsg", request.get("inviteMsg"));
                item.add("inviteTime", request.get("inviteTime"));
                list.add(item);
            }
        }
        JsonArray newest = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newest.add(list.get(i));
        }
        return newest;
    }

    private JsonObject showUser(JsonObject me, Map<String, String> p) {
        JsonObject other = store.byId(number(p, "toUserId"));
        if (other == null) {
            return sdk(1, "用户不存在", null);
        }
        JsonObject link = links(id(me)).get(id(other));
        return signedIn(me, friend(me, other, p, link == null ? -1 : link.get("source").getAsInt(),
                link == null ? "" : link.get("sourceMsg").getAsString()));
    }

    /**
     * 发好友请求：对方须存在、不是自己、还不是好友；已有待处理的请求时换成新的附言
     */
    private JsonObject inviteFriend(JsonObject me, Map<String, String> p) {
        JsonObject other = store.byId(number(p, "toUserId"));
        if (other == null) {
            return sdk(1, "用户不存在", null);
        }
        if (id(other) == id(me)) {
            return sdk(1, "不能向自己发送加好友请求！", null);
        }
        if (links(id(me)).containsKey(id(other))) {
            return sdk(1, "你们已经是好友了", null);
        }
        int source = empty(p.get("source")) ? -1 : Integer.parseInt(p.get("source"));
        request(id(me), id(other), p.get("inviteMsg"), source, gameId(p));
        return sdk(0, "", null);
    }

    private void request(long from, long to, String message, int source, int appId) {
        for (JsonObject request : requests) {
            if (request.get("from").getAsLong() == from && request.get("to").getAsLong() == to && request.get("state").getAsInt() == 0) {
                requests.remove(request);
                break;
            }
        }
        JsonObject request = new JsonObject();
        request.addProperty("from", from);
        request.addProperty("to", to);
        request.addProperty("inviteMsg", message);
        request.addProperty("inviteTime", System.currentTimeMillis());
        request.addProperty("source", source);
        request.addProperty("sourceMsg", source >= 0 && source < SOURCES.length ? SOURCES[source]
                : "来自" + (games.containsKey(appId) ? games.get(appId).get("name").getAsString() : "游戏"));
        request.addProperty("state", 0);
        requests.add(request);
    }

    /**
     * 同意（两人成为好友，答复新好友）或拒绝 toUserId 发来的待处理请求
     */
    private JsonObject handleFriendRequest(JsonObject me, Map<String, String> p) {
        for (JsonObject request : requests) {
            if (request.get("from").getAsLong() == number(p, "toUserId") && request.get("to").getAsLong() == id(me)
                    && request.get("state").getAsInt() == 0) {
                boolean agree = Boolean.parseBoolean(p.get("agree"));
                request.addProperty("state", agree ? 1 : 2);
                if (!agree) {
                    return sdk(0, "", null);
                }
                befriend(id(me), request.get("from").getAsLong(), request.get("source").getAsInt(), request.get("sourceMsg").getAsString());
                JsonObject link = links(id(me)).get(request.get("from").getAsLong());
                return signedIn(me, friend(me, store.byId(request.get("from").getAsLong()), p, link.get("source").getAsInt(),
                        link.get("sourceMsg").getAsString()));
            }
        }
        return sdk(1, "好友请求不存在或已处理", null);
    }

    private JsonObject removeFriend(JsonObject me, Map<String, String> p) {
        if (links(id(me)).remove(number(p, "toUserId")) == null) {
            return sdk(1, "对方不是你的好友", null);
        }
        links(number(p, "toUserId")).remove(id(me));
        return sdk(0, "", null);
    }

    /**
     * 按昵称（type 0，包含关键字）、手机号（1）或邮箱（2，都须相同）找其他玩家
     */
    private JsonObject findUser(JsonObject me, Map<String, String> p) {
        int type = (int) number(p, "type");
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return sdk(1, "请输入要查找的内容", null);
        }
        JsonArray found = new JsonArray();
        for (JsonObject other : store.accounts()) {
            String field = type == 1 ? "cellphone" : type == 2 ? "email" : "nickname";
            String value = other.has(field) && !other.get(field).isJsonNull() ? other.get(field).getAsString().toLowerCase() : "";
            if (id(other) != id(me) && (type == 0 ? value.contains(keyword) : value.equals(keyword))) {
                found.add(friend(me, other, p, type, SOURCES[type]));
            }
        }
        return signedIn(me, found);
    }

    /**
     * 通讯录：上传的文件是 Base64(AES(JSON, appKey 的末 16 个字符))，JSON 为 {"contacts":[{"号码":"姓名"}]}；
     * 答复号码与某个玩家的手机号相同的那些玩家
     */
    private JsonObject addressBook(JsonObject me, Map<String, String> p) {
        byte[] upload = store.uploaded(p.get("file"));
        JsonObject game = games.get(gameId(p));
        JsonArray contacts;
        try {
            String key = game.get("appKey").getAsString();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.substring(key.length() - 16).getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(new String(upload, StandardCharsets.UTF_8).trim()));
            contacts = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("contacts");
        } catch (Exception e) {
            return sdk(1, "通讯录无法读取", null);
        }
        JsonArray found = new JsonArray();
        Set<Long> added = new HashSet<Long>();
        for (JsonElement contact : contacts) {
            for (Map.Entry<String, JsonElement> entry : contact.getAsJsonObject().entrySet()) {
                String phone = entry.getKey().replaceFirst("^\\+86", "");
                for (JsonObject other : store.accounts()) {
                    if (other.has("cellphone") && phone.equals(other.get("cellphone").getAsString()) && id(other) != id(me)
                            && added.add(id(other))) {
                        found.add(friend(me, other, p, 3, SOURCES[3] + "：" + entry.getValue().getAsString()));
                    }
                }
            }
        }
        return signedIn(me, found);
    }

    /**
     * 微博好友：在微博上关注了我的那些玩家
     */
    private JsonArray fans(JsonObject me, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (long fan : weiboFans) {
            if (fan != id(me)) {
                list.add(friend(me, store.byId(fan), p, 4, SOURCES[4] + "：" + nickname(store.byId(fan))));
            }
        }
        return list;
    }

    private void befriend(long a, long b, int source, String sourceMsg) {
        JsonObject link = new JsonObject();
        link.addProperty("source", source);
        link.addProperty("sourceMsg", sourceMsg);
        links(a).put(b, link);
        links(b).put(a, link);
    }

    private Map<Long, JsonObject> links(long userId) {
        if (!friends.containsKey(userId)) {
            friends.put(userId, new LinkedHashMap<Long, JsonObject>());
        }
        return friends.get(userId);
    }

    /**
     * other 在 me 看来的样子：是否好友、来源、玩过的游戏、是否在玩这次请求的游戏、是否已被 me 邀请来玩
     */
    private JsonObject friend(JsonObject me, JsonObject other, Map<String, String> p, int source, String sourceMsg) {
        JsonObject friend = person(other);
        friend.addProperty("isFriends", links(id(me)).containsKey(id(other)));
        friend.addProperty("source", source);
        friend.addProperty("sourceMsg", sourceMsg);
        JsonArray records = new JsonArray();
        String latest = null;
        long latestTime = 0;
        Map<Integer, Long> history = played.containsKey(id(other)) ? played.get(id(other)) : new HashMap<Integer, Long>();
        for (Map.Entry<Integer, Long> record : history.entrySet()) {
            JsonObject game = games.get(record.getKey());
            if (game != null) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"appId", "name", "icon", "url"}) {
                    item.add(key, game.get(key));
                }
                item.addProperty("lastStartTime", record.getValue());
                item.addProperty("status", "");
                records.add(item);
                if (record.getValue() >= latestTime) {
                    latestTime = record.getValue();
                    latest = game.get("name").getAsString();
                }
            }
        }
        friend.add("gameRecordList", records);
        friend.addProperty("status", latest == null ? "" : "最近在玩：" + latest);
        friend.addProperty("isInGame", history.containsKey(gameId(p)));
        friend.addProperty("isInvited", pendingInvite(id(me), id(other), gameId(p)) != null);
        return friend;
    }

    private static JsonObject person(JsonObject account) {
        JsonObject person = new JsonObject();
        person.add("userId", account.get("userId"));
        person.addProperty("nickname", nickname(account));
        person.add("headImg", account.get("headImg"));
        return person;
    }

    // ---------- 游戏邀请 ----------

    private JsonArray gameInvites(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject invite : invites) {
            if (invite.get("to").getAsLong() == id(me) && invite.get("state").getAsInt() == 0) {
                JsonObject from = store.byId(invite.get("from").getAsLong());
                JsonObject game = games.get(invite.get("gameId").getAsInt());
                JsonObject item = person(from);
                item.addProperty("isFriends", links(id(me)).containsKey(id(from)));
                item.addProperty("inviteMsg", nickname(from) + " 邀请你一起玩" + game.get("name").getAsString());
                item.add("gameId", invite.get("gameId"));
                item.add("gameUrl", game.get("url"));
                item.add("packageName", game.get("packageName"));
                item.add("inviteTime", invite.get("inviteTime"));
                item.add("gameName", game.get("name"));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 邀请 toUserId 来玩这次请求的游戏：对方须存在、不是自己、还没玩过；已有待处理的邀请时不再重复
     */
    private JsonObject sendGameInvite(JsonObject me, Map<String, String> p) {
        JsonObject other = store.byId(number(p, "toUserId"));
        if (other == null || id(other) == id(me)) {
            return sdk(1, other == null ? "用户不存在" : "不能邀请自己", null);
        }
        if (played.containsKey(id(other)) && played.get(id(other)).containsKey(gameId(p))) {
            return sdk(1, "对方已经在玩这个游戏了", null);
        }
        if (pendingInvite(id(me), id(other), gameId(p)) == null) {
            invite(id(me), id(other), gameId(p));
        }
        return sdk(0, "", null);
    }

    private void invite(long from, long to, int gameId) {
        JsonObject invite = new JsonObject();
        invite.addProperty("from", from);
        invite.addProperty("to", to);
        invite.addProperty("gameId", gameId);
        invite.addProperty("inviteTime", System.currentTimeMillis());
        invite.addProperty("state", 0);
        invites.add(invite);
    }

    private JsonObject handleGameInvite(JsonObject me, Map<String, String> p) {
        JsonObject invite = pendingInvite(number(p, "toUserId"), id(me), (int) number(p, "gameId"));
        if (invite == null) {
            return sdk(1, "邀请不存在或已处理", null);
        }
        invite.addProperty("state", Boolean.parseBoolean(p.get("accept")) ? 1 : 2);
        return sdk(0, "", null);
    }

    private JsonObject pendingInvite(long from, long to, int gameId) {
        for (JsonObject invite : invites) {
            if (invite.get("from").getAsLong() == from && invite.get("to").getAsLong() == to && invite.get("gameId").getAsInt() == gameId
                    && invite.get("state").getAsInt() == 0) {
                return invite;
            }
        }
        return null;
    }

    // ---------- 附近的人 ----------

    /**
     * 记下我的位置，答复 NEARBY 米以内、有位置的其他玩家，由近到远；type 1 只要男生，0 只要女生，2 都要
     */
    private JsonArray nearby(JsonObject me, Map<String, String> p) {
        double latitude = Double.parseDouble(p.get("latitude"));
        double longitude = Double.parseDouble(p.get("longitude"));
        positions.put(id(me), new double[] {latitude, longitude, System.currentTimeMillis()});
        int type = (int) number(p, "type");
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (Map.Entry<Long, double[]> position : positions.entrySet()) {
            JsonObject other = store.byId(position.getKey());
            String sex = other.has("sex") && !other.get("sex").isJsonNull() ? other.get("sex").getAsString() : "";
            int distance = distance(latitude, longitude, position.getValue()[0], position.getValue()[1]);
            if (id(other) != id(me) && distance <= NEARBY && (type == 2 || sex.equals(String.valueOf(type == 1)))) {
                JsonObject user = person(other);
                user.addProperty("sex", sex);
                user.addProperty("distance", distance);
                Map<Integer, Long> history = played.get(id(other));
                int latest = -1;
                for (Map.Entry<Integer, Long> record : history == null ? new HashMap<Integer, Long>().entrySet() : history.entrySet()) {
                    latest = latest < 0 || record.getValue() >= history.get(latest) ? record.getKey() : latest;
                }
                user.addProperty("gameInfo", latest < 0 || !games.containsKey(latest) ? "" : "正在玩：" + games.get(latest).get("name").getAsString());
                user.addProperty("updateTime", (long) position.getValue()[2]);
                near.add(user);
            }
        }
        Collections.sort(near, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("distance").getAsInt(), b.get("distance").getAsInt());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject user : near) {
            list.add(user);
        }
        return list;
    }

    /**
     * 两点间的球面距离（米）
     */
    static int distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private JsonObject sayHello(JsonObject me, Map<String, String> p) {
        JsonObject other = store.byId(number(p, "toUserId"));
        if (other == null || id(other) == id(me)) {
            return sdk(1, "无法向该用户打招呼", null);
        }
        JsonObject hello = new JsonObject();
        hello.addProperty("from", id(me));
        hello.addProperty("to", id(other));
        hello.addProperty("latitude", Double.parseDouble(p.get("latitude")));
        hello.addProperty("longitude", Double.parseDouble(p.get("longitude")));
        hello.addProperty("time", System.currentTimeMillis());
        hellos.add(hello);
        return sdk(0, "", null);
    }

    /** 测试读取：发出的招呼 */
    public synchronized List<JsonObject> hellos() {
        return new ArrayList<JsonObject>(hellos);
    }

    /** 测试用：from 向 to 发好友请求（附言 message，来源为游戏 appId） */
    public synchronized void sendFriendRequest(long from, long to, String message, int appId) {
        request(from, to, message, 5, appId);
    }

    /** 测试用：from 邀请 to 来玩 appId */
    public synchronized void sendGameInvite(long from, long to, int appId) {
        invite(from, to, appId);
    }

    // ---------- 通用 ----------

    /**
     * 记下来访时间与这次请求的游戏（appId）；新来的账户收到种子玩家的好友请求与游戏邀请
     */
    private void visit(JsonObject account, Map<String, String> p) {
        long now = System.currentTimeMillis() / 1000;
        if (!visits.containsKey(id(account))) {
            visits.put(id(account), new long[] {now, now});
            for (long seed : seeds.keySet()) {
                if (!seeds.containsKey(id(account))) {
                    greet(seed, id(account), gameId(p));
                }
            }
        }
        visits.get(id(account))[1] = now;
        if (!empty(p.get("appId")) && games.containsKey(gameId(p))) {
            play(id(account), gameId(p));
        }
    }

    /**
     * 有 greeting 的种子玩家向 to（新来的账户与 greets 中的种子玩家）发好友请求（来源为游戏 appId），有 invite 的再邀请他玩那个游戏
     */
    private void greet(long seed, long to, int appId) {
        JsonObject data = seeds.get(seed);
        if (data.has("greeting")) {
            request(seed, to, data.get("greeting").getAsString(), 5, appId);
            if (data.has("invite")) {
                invite(seed, to, data.get("invite").getAsInt());
            }
        }
    }

    private void play(long userId, int appId) {
        if (!played.containsKey(userId)) {
            played.put(userId, new LinkedHashMap<Integer, Long>());
        }
        played.get(userId).put(appId, System.currentTimeMillis());
    }

    /** 请求参数 appId：发出请求的游戏 */
    private static int gameId(Map<String, String> p) {
        return (int) number(p, "appId");
    }

    private static long number(Map<String, String> p, String key) {
        String value = p.get(key);
        return empty(value) || !value.matches("-?\\d+") ? 0 : Long.parseLong(value);
    }

    private static long id(JsonObject account) {
        return account.get("userId").getAsLong();
    }

    private static String nickname(JsonObject account) {
        return account == null ? "" : account.get("nickname").getAsString();
    }

    private static String avatar(JsonObject account) {
        String headImg = account == null || account.get("headImg").isJsonNull() ? "" : account.get("headImg").getAsString();
        return headImg.isEmpty() ? "http://img.gameportal.example/avatar/default.png" : headImg;
    }

    /** 用户写的文字转成论坛帖子的 HTML */
    private static String text(String text) {
        return html(text).replace("\n", "<br />");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String redirect(String url) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + url
                + "\"></head><body></body></html>";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    /**
     * 游戏资料页：攻略心得版块的主题
     */
    private String gameData() {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject thread : threads) {
            if (thread.get("fid").getAsInt() == 38) {
                body.append("<li>").append(html(subject(thread))).append("</li>");
            }
        }
        return page("游戏资料", body.append("</ul>").toString());
    }

    static JsonObject forumResult(int code, String message, Object content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
        return answer;
    }
}
