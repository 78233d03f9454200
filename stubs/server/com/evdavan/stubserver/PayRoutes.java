/*
 * Stand-in for the game's servers (for the starts and tests): the pay server (user.paygate.example).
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付：建立订单（有效 token 才发给订单号）、余额、分页的订单记录、收银台与充值网页；计费一律未支付，
 * 只有测试自己调用 markPaid / recharge 才有已支付的订单与余额
 */
public class PayRoutes implements Routes {

    private final Store store;
    /** 建立的订单，先建的在前 */
    private final List<JsonObject> orders = new ArrayList<JsonObject>();
    /** 各账户的余额（分） */
    private final Map<Long, Integer> balances = new HashMap<Long, Integer>();

    PayRoutes(Store store) {
        this.store = store;
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "user.paygate.example/m/newCharge/v1":
            return signedIn(account, account == null ? null : Collections.singletonMap("orderId", newOrder(account, p)));
        case "user.paygate.example/m/newApi/getUserBillInfo":
            return signedIn(account, account == null ? null : balance(account.get("userId").getAsLong()));
        case "user.paygate.example/m/newApi/myOrderByPage":
            return signedIn(account, account == null ? null : page(account.get("userId").getAsLong(), p));
        case "user.paygate.example/m/newCharge/v2":
            return chargePage(account, p.get("orderId"));
        case "user.paygate.example/m/newCharge/laohu/v1":
            return account == null ? tokenInvalidPage() : page("recharge", "老虎币余额：" + yuan(balance(account.get("userId").getAsLong())) + " 元",
                    alipayButton("老虎币充值", 1000));
        default:
            return null;
        }
    }

    /** 测试用：支付服务器收到计费成功的通知，订单记为已支付并已发货，返回这个订单 */
    public synchronized JsonObject markPaid(long orderId) {
        JsonObject order = order(orderId);
        long now = System.currentTimeMillis();
        order.addProperty("chargeTime", now);
        order.addProperty("callbackTime", now);
        order.addProperty("realAmount", order.get("amount").getAsInt());
        order.addProperty("payType", 6);
        order.addProperty("payTypeName", "支付宝");
        order.addProperty("payStatus", 1);
        order.addProperty("chargeStatus", 1);
        return order;
    }

    /** 测试用：账户用 cents 分充值成功（老虎币），加到余额并记一笔充值订单 */
    public synchronized JsonObject recharge(long userId, int cents) {
        JsonObject order = record(userId, "R" + store.newOrderId(), cents, "老虎币充值", 0);
        order.addProperty("chargeTime", order.get("createTime").getAsLong());
        order.addProperty("realAmount", cents);
        order.addProperty("payType", 6);
        order.addProperty("payTypeName", "支付宝");
        order.addProperty("payStatus", 2);
        order.addProperty("chargeStatus", 1);
        balances.put(userId, balance(userId) + cents);
        return order;
    }

    /** 支付服务器的订单号为 orderId 的订单，没有时为 null */
    public synchronized JsonObject order(long orderId) {
        for (JsonObject order : orders) {
            if (order.get("orderId").getAsLong() == orderId) {
                return order;
            }
        }
        return null;
    }

    private int balance(long userId) {
        Integer cents = balances.get(userId);
        return cents == null ? 0 : cents;
    }

    private long newOrder(JsonObject account, Map<String, String> p) {
        JsonObject order = record(account.get("userId").getAsLong(), p.get("appOrder"), Integer.parseInt(p.get("amount")), p.get("desc"),
                Integer.parseInt(p.get("appId")));
        order.addProperty("serverId", p.get("serverId"));
        order.addProperty("ext", p.get("ext"));
        return order.get("orderId").getAsLong();
    }

    private JsonObject record(long userId, String appOrder, int amount, String description, int appId) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", store.newOrderId());
        order.addProperty("userId", userId);
        order.addProperty("appId", appId);
        order.addProperty("appName", "");
        for (JsonElement game : store.data("account_games.json").getAsJsonArray()) {
            if (game.getAsJsonObject().get("appId").getAsInt() == appId) {
                order.add("appName", game.getAsJsonObject().get("name"));
            }
        }
        order.addProperty("appOrder", appOrder);
        order.addProperty("createTime", System.currentTimeMillis());
        order.addProperty("chargeTime", 0);
        order.addProperty("callbackTime", 0);
        order.addProperty("amount", amount);
        order.addProperty("realAmount", 0);
        order.addProperty("description", description);
        order.addProperty("platform", 2);
        order.addProperty("callType", 1);
        order.addProperty("payType", 0);
        order.addProperty("payTypeName", "");
        order.addProperty("payStatus", 0);
        order.addProperty("chargeStatus", 0);
        orders.add(order);
        return order;
    }

    /** 账户的订单，新的在前，按 pageNo（从 1 起）与 pageSize 分页：{count, list} */
    private JsonObject page(long userId, Map<String, String> p) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject order : orders) {
            if (order.get("userId").getAsLong() == userId) {
                mine.add(0, order);
            }
        }
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Math.min(mine.size(), (Integer.parseInt(p.get("pageNo")) - 1) * size);
        JsonArray list = new JsonArray();
        for (JsonObject order : mine.subList(from, Math.min(mine.size(), from + size))) {
            list.add(order);
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", mine.size());
        page.add("list", list);
        return page;
    }

    /** 收银台：已支付的订单显示 notice success（支付界面读 section 的 class），未支付的给支付宝按钮 */
    private String chargePage(JsonObject account, String orderId) {
        JsonObject order = empty(orderId) ? null : order(Long.parseLong(orderId));
        if (account == null) {
            return tokenInvalidPage();
        } else if (order == null || order.get("userId").getAsLong() != account.get("userId").getAsLong()) {
            return page("notice fail", "订单不存在", "<a href=\"https://user.paygate.example/m/charge/ret?code=1\">返回游戏</a>");
        } else if (order.get("payStatus").getAsInt() == 1) {
            return page("notice success", "支付成功", "<a href=\"https://user.paygate.example/m/charge/ret?code=0\">返回游戏</a>");
        }
        return page("order", escape(order.get("description").isJsonNull() ? "" : order.get("description").getAsString()) + " "
                + yuan(order.get("amount").getAsInt()) + " 元", alipayButton(order.get("orderId").getAsString(), order.get("amount").getAsInt()));
    }

    private static String tokenInvalidPage() {
        return page("notice token", "登录已失效", "<script>window.pay.callbackOnTokenInvalid();</script>");
    }

    private static String alipayButton(String tradeNo, int cents) {
        return "<button onclick=\"window.pay.callAlipayPlugin('out_trade_no=&quot;" + tradeNo + "&quot;&amp;total_fee=&quot;" + yuan(cents)
                + "&quot;')\">支付宝支付</button>";
    }

    private static String page(String sectionClass, String text, String more) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>收银台</title></head><body><section class=\"" + sectionClass
                + "\"><p>" + text + "</p>" + more + "</section></body></html>";
    }

    private static String yuan(int cents) {
        return String.format("%.2f", cents / 100.0);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
