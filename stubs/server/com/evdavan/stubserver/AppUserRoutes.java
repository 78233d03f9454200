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

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 应用的用户接口：福利页地址、个人资料与修改、签到、消息、礼包、实物兑换、升级检查、意见反馈
 */
public class AppUserRoutes implements Routes {

    /** 每天签到奖励的奖券 */
    static final int SIGN_IN_TICKETS = 5;

    private static final String USER = "appserver.portal.example/dtcq/user_api/";
    /** 要登录的接口 */
    private static final List<String> SIGNED_IN = Arrays.asList(USER + "personal_info", USER + "user_sign_in",
            USER + "userinfo", USER + "new_msg_list", USER + "get_user_prize", "bbs.portal.example?mywelfare",
            "bbs.portal.example?checknewreply", "bbs.example?joinkeywelfare");

    private final Store store;
    /** 各账户最后签到的日期 */
    private final Map<Long, String> signedOn = new HashMap<Long, String>();
    /** 各账户还没取走的新消息 */
    private final Map<Long, JsonArray> inbox = new HashMap<Long, JsonArray>();
    /** 各账户领到的礼包（兑换码） */
    private final Map<Long, JsonArray> prizes = new HashMap<Long, JsonArray>();
    /** 各账户兑换的实物，新的在前 */
    private final Map<Long, JsonArray> exchanges = new HashMap<Long, JsonArray>();
    private JsonArray shop;
    /** 升级检查提供的版本，默认就是当前的 1（1.0）：没有更新 */
    private final JsonObject release = new JsonObject();

    AppUserRoutes(Store store) {
        this.store = store;
        setRelease(1, "1.0", 1, "0");
    }

    /**
     * 测试用：升级检查提供的版本（低于 minVersionCode 或在 badVersion（逗号分隔）中的版本必须升级），安装包由本服务器提供
     */
    public synchronized void setRelease(int newVersionCode, String newVersionName, int minVersionCode, String badVersion) {
        release.addProperty("newVersionCode", newVersionCode);
        release.addProperty("minVersionCode", minVersionCode);
        release.addProperty("newVersionName", newVersionName);
        release.addProperty("apkUrl", "http://appserver.portal.example/dtcq/apk/dtcq_" + newVersionCode + ".apk");
        release.addProperty("description", "版本 " + newVersionName + " 的更新内容");
        release.addProperty("badVersion", badVersion);
        // The release time stays this one fixed value whatever version is set.
        release.addProperty("time", 1414800000L);
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        String module = host.startsWith("bbs.") && path.equals("/api/app/index.php") ? "?" + p.get("module") : null;
        String key = host + (module != null ? module : path);
        if (key.startsWith("appserver.portal.example/dtcq/apk/")) {
            // 安装包：40000 字节
            return new byte[40000];
        }
        if (SIGNED_IN.contains(key) && account == null) {
            return app(100000, "请先登录", null, null);
        }
        switch (key) {
        case "appserver.example/dtcq/cms_api/welfare_url":
            JsonObject welfare = new JsonObject();
            welfare.addProperty("url", "http://www.gamesite.example/dtcq/welfare.html");
            return app(0, "", welfare, null);
        case "www.gamesite.example/dtcq/welfare.html":
            // 福利页：应用带着公共参数打开，页上照登录状态回显它们；登录与“我的奖品”的链接由应用接手
            StringBuilder page = new StringBuilder("<html><body><h3>福利中心</h3><p>").append(account == null ? "未登录"
                    : account.get("nickname").getAsString() + "：" + store.profile(account).get("coin_count") + " 张奖券").append("</p><p>");
            for (Map.Entry<String, String> param : new TreeMap<String, String>(p).entrySet()) {
                page.append(param.getKey()).append('=').append(param.getValue()).append(' ');
            }
            return page.append("</p><p><a href=\"http://www.gamesite.example/dtcq/welfare.html?action=login&amp;type=1\">登录领福利</a> ")
                    .append("<a href=\"http://www.gamesite.example/dtcq/welfare.html?action=prize&amp;type=1\">我的奖品</a></p></body></html>").toString();
        case "www.portal.example/dtcq/m/huquan.html":
            return "<html><body><h3>如何获得奖券</h3><p>每天在“更多”中签到，可得 " + SIGN_IN_TICKETS
                    + " 张奖券。</p><p>奖券可在福利商城兑换实物。</p></body></html>";
        case USER + "personal_info":
            return app(0, "", profile(account), null);
        case USER + "user_sign_in":
            return signIn(account);
        case USER + "userinfo":
            // 只改送来的字段
            for (String field : new String[] {"family_name", "mobile", "qq", "address"}) {
                if (p.containsKey(field)) {
                    store.profile(account).addProperty(field, p.get(field));
                }
            }
            if (p.containsKey("gender")) {
                store.profile(account).addProperty("gender", Integer.valueOf(p.get("gender")));
            }
            return app(0, "", profile(account), null);
        case USER + "new_msg_list":
            // 取走新消息，之后这些消息不再是新的
            JsonArray messages = inbox(account);
            inbox.put(id(account), new JsonArray());
            return app(0, "", messages, null);
        case USER + "get_user_prize":
            return app(0, "", prizes(account), null);
        case "bbs.portal.example?mywelfare":
            JsonArray mine = new JsonArray();
            for (JsonElement e : exchanges(account)) {
                if (mine.size() < (empty(p.get("limit")) ? 10 : Integer.parseInt(p.get("limit")))) {
                    mine.add(e);
                }
            }
            return app(0, "", bbs("welfarelist", mine), null);
        case "bbs.portal.example?checknewreply":
            // 帖子的新回复：新消息里有帖子回复（类型 3）
            boolean newReply = false;
            for (JsonElement e : inbox(account)) {
                newReply |= e.getAsJsonObject().get("type").getAsInt() == 3;
            }
            JsonObject reply = bbs(null, null);
            reply.addProperty("newreplay", newReply);
            return app(0, "", reply, null);
        case "bbs.example?joinkeywelfare":
            return exchange(account, p);
        case "appserver.portal.example/dtcq/cms_api/app_upgrade":
            return app(0, "", release.deepCopy(), null);
        case "appserver.feedback.example/dtcq/cms_api/reportfeedback":
            // Non-empty feedback is answered with success but is not kept anywhere, so a test
            // cannot read it back.
            return empty(p.get("feedback")) ? app(100001, "请填写反馈内容", null, null) : app(0, "", null, null);
        default:
            return null;
        }
    }

    private static long id(JsonObject account) {
        return account.get("userId").getAsLong();
    }

    /**
     * 个人资料：今天签到过就不能再签，还有没取走的消息时 has_new_msg 为 1
     */
    private JsonObject profile(JsonObject account) {
        JsonObject profile = store.profile(account);
        profile.addProperty("can_signed_in", !LocalDate.now().toString().equals(signedOn.get(id(account))));
        profile.addProperty("has_new_msg", inbox(account).size() > 0 ? 1 : 0);
        return profile;
    }

    /**
     * 签到：每个账户每天一次，奖券加到资料的 coin_count（应用显示的奖券数）与 tiger_ticket_count
     */
    private JsonObject signIn(JsonObject account) {
        if (!profile(account).get("can_signed_in").getAsBoolean()) {
            return app(100001, "今天已经签到过了", null, null);
        }
        signedOn.put(id(account), LocalDate.now().toString());
        addTickets(account, SIGN_IN_TICKETS);
        JsonObject result = new JsonObject();
        result.addProperty("ticket_count", String.valueOf(SIGN_IN_TICKETS));
        return app(0, "", result, null);
    }

    private void addTickets(JsonObject account, int count) {
        JsonObject profile = store.profile(account);
        for (String key : new String[] {"coin_count", "tiger_ticket_count"}) {
            profile.addProperty(key, profile.get(key).getAsInt() + count);
        }
    }

    /**
     * 兑换实物：要有姓名、手机、地址，物品还有剩余、没结束、这个账户没兑换过，奖券够；成功时剩余减一、扣除奖券
     */
    private JsonObject exchange(JsonObject account, Map<String, String> p) {
        JsonObject item = null;
        for (JsonElement e : shop()) {
            if (e.getAsJsonObject().get("welfare_id").getAsString().equals(p.get("welfare_id"))) {
                item = e.getAsJsonObject();
            }
        }
        for (JsonElement e : exchanges(account)) {
            if (e.getAsJsonObject().get("welfare_id").getAsString().equals(p.get("welfare_id"))) {
                return app(100001, "您已经兑换过了", null, null);
            }
        }
        if (item == null) {
            return app(100001, "没有这件福利", null, null);
        } else if (empty(p.get("name")) || empty(p.get("mobile")) || empty(p.get("address"))) {
            return app(100001, "请填写收货信息", null, null);
        } else if (item.get("is_over").getAsBoolean() || item.get("left").getAsInt() <= 0) {
            return app(100001, "已经兑换完了", null, null);
        } else if (store.profile(account).get("coin_count").getAsInt() < item.get("exchange_price").getAsInt()) {
            return app(100001, "奖券不足", null, null);
        }
        item.addProperty("left", item.get("left").getAsInt() - 1);
        addTickets(account, -item.get("exchange_price").getAsInt());
        JsonObject mine = new JsonObject();
        for (String key : new String[] {"welfare_id", "name", "description", "rule", "exchange_price", "is_over", "left"}) {
            mine.add(key, item.get(key));
        }
        mine.add("icon", item.get("pic_url"));
        mine.addProperty("exchange_time", System.currentTimeMillis() / 1000);
        mine.addProperty("store_id", store.newOrderId());
        mine.addProperty("family_name", p.get("name"));
        for (String key : new String[] {"mobile", "qq", "address"}) {
            mine.addProperty(key, p.get(key));
        }
        JsonArray list = new JsonArray();
        list.add(mine);
        list.addAll(exchanges(account));
        exchanges.put(id(account), list);
        JsonObject result = bbs(null, null);
        result.add("welfare_left", item.get("left"));
        return app(0, "", result, null);
    }

    private static JsonObject bbs(String key, JsonArray list) {
        JsonObject result = new JsonObject();
        result.addProperty("appfid", 0);
        if (key != null) {
            result.add(key, list);
        }
        return result;
    }

    private JsonArray shop() {
        if (shop == null) {
            shop = store.data("user_shop.json").getAsJsonArray();
        }
        return shop;
    }

    private JsonArray exchanges(JsonObject account) {
        if (!exchanges.containsKey(id(account))) {
            exchanges.put(id(account), new JsonArray());
        }
        return exchanges.get(id(account));
    }

    /**
     * 账户还没取走的消息：新账户先有种子的系统通知（消息 id 带上账户 id），之后加上 Store 里别人回复他的帖子、评论的消息
     */
    private JsonArray inbox(JsonObject account) {
        if (!inbox.containsKey(id(account))) {
            JsonArray messages = store.data("user_messages.json").getAsJsonArray();
            for (JsonElement e : messages) {
                JsonObject message = e.getAsJsonObject();
                message.addProperty("msg_id", id(account) + "-" + message.remove("id").getAsString());
            }
            inbox.put(id(account), messages);
        }
        inbox.get(id(account)).addAll(store.takeMessages(id(account)));
        return inbox.get(id(account));
    }

    /**
     * 新账户的礼包：种子礼包，兑换码由礼包与账户 id 组成
     */
    private JsonArray prizes(JsonObject account) {
        if (!prizes.containsKey(id(account))) {
            JsonArray list = store.data("user_prizes.json").getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject prize = e.getAsJsonObject();
                prize.addProperty("keycode", "DT" + prize.get("welfare_id").getAsString() + "-" + id(account));
                prize.addProperty("time", System.currentTimeMillis() / 1000);
            }
            prizes.put(id(account), list);
        }
        return prizes.get(id(account));
    }
}
