/*
 * Stand-in for the game's servers (for the starts and tests): what users create, kept in memory, and the seed
 * content read from the JSON files in stubs/data/.
 */
package com.evdavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 替身服务器的数据：账户（按 userId 与 token 查找）、各账户的资料、发出的验证码、上传的文件、收藏、回复的消息
 */
public class Store {

    private final Map<Long, JsonObject> accounts = new HashMap<Long, JsonObject>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<Long, String> passwords = new HashMap<Long, String>();
    private final Map<Long, JsonObject> profiles = new HashMap<Long, JsonObject>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private long lastId = 10000;
    private long lastOrderId = 20000;
    private String lastCaptcha;

    /**
     * 种子数据，文件在 stubs/data/ 下（相对于工程目录 basedir）
     */
    public JsonElement data(String name) {
        try {
            File file = new File(System.getProperty("basedir", "."), "stubs/data/" + name);
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * username 为 null 时建立游客账户（source -1，没有密码）
     */
    public synchronized JsonObject createAccount(String username, String nickname, String password) {
        long id = ++lastId;
        JsonObject account = new JsonObject();
        account.addProperty("userId", id);
        account.addProperty("username", username == null ? "guest" + id : username);
        account.addProperty("nickname", nickname != null ? nickname : username == null ? "游客" + id : username);
        account.addProperty("headImg", "");
        // 用手机号或邮箱注册的，账号就是绑定的手机号或邮箱
        account.addProperty("email", username != null && username.contains("@") ? username : "");
        account.addProperty("cellphone", username != null && username.matches("1\\d{10}") ? username : "");
        account.addProperty("source", username == null ? -1 : 0);
        account.addProperty("isActive", true);
        account.addProperty("havePwd", password != null);
        JsonObject bind = new JsonObject();
        bind.addProperty("sina", false);
        bind.addProperty("qq", false);
        account.add("bindRelation", bind);
        accounts.put(id, account);
        passwords.put(id, password);
        return newToken(account);
    }

    private JsonObject newToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.get("userId").getAsLong());
        account.addProperty("token", token);
        return account;
    }

    /**
     * 按用户名或绑定的邮箱、手机号查找
     */
    public synchronized JsonObject findByName(String username) {
        for (JsonObject account : accounts.values()) {
            for (String key : new String[] {"username", "email", "cellphone"}) {
                if (!account.get(key).getAsString().isEmpty() && account.get(key).getAsString().equals(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * 设置密码（token 不变）
     */
    public synchronized void setPassword(JsonObject account, String password) {
        passwords.put(account.get("userId").getAsLong(), password);
        account.addProperty("havePwd", true);
    }

    /**
     * 之前发给的 token 全部作废，发给新 token（改密码、重置密码之后）
     */
    public synchronized JsonObject renewToken(JsonObject account) {
        long id = account.get("userId").getAsLong();
        tokens.values().removeIf(userId -> userId == id);
        return newToken(account);
    }

    public synchronized boolean checkPassword(JsonObject account, String password) {
        return password != null && password.equals(passwords.get(account.get("userId").getAsLong()));
    }

    /**
     * 为账户另发一个 token（第三方登录）
     */
    public synchronized JsonObject signIn(JsonObject account) {
        return newToken(account);
    }

    /**
     * 用户名与密码相符时发给新 token，否则 null
     */
    public synchronized JsonObject login(String username, String password) {
        JsonObject account = findByName(username);
        return account != null && checkPassword(account, password) ? newToken(account) : null;
    }

    public synchronized JsonObject byId(long userId) {
        return accounts.get(userId);
    }

    public synchronized JsonObject byToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    /**
     * 应用的个人资料（奖券、金币、联系信息），第一次读取时建立
     */
    public synchronized JsonObject profile(JsonObject account) {
        long id = account.get("userId").getAsLong();
        if (!profiles.containsKey(id)) {
            JsonObject profile = new JsonObject();
            profile.addProperty("can_signed_in", true);
            for (String key : new String[] {"family_name", "mobile", "qq", "address"}) {
                profile.addProperty(key, "");
            }
            for (String key : new String[] {"tiger_ticket_count", "coin_count", "gender", "has_new_msg"}) {
                profile.addProperty(key, 0);
            }
            profiles.put(id, profile);
        }
        return profiles.get(id);
    }

    /**
     * “发送”验证码：记下发往 destination（手机号或邮箱）的 6 位数字
     */
    public synchronized String sendCaptcha(String destination) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        captchas.put(destination, code);
        lastCaptcha = code;
        return code;
    }

    /**
     * 最后发出的验证码（启动程序里填写验证码用）
     */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /**
     * 最后一次发往 destination 的验证码，没有时为 null
     */
    public synchronized String captchaFor(String destination) {
        return captchas.get(destination);
    }

    /**
     * 支付服务器建立订单时发给的新订单号（与游戏方的订单号区分开）
     */
    public synchronized long newOrderId() {
        return ++lastOrderId;
    }

    /**
     * 保存上传文件的内容，返回其 id
     */
    public synchronized String upload(byte[] bytes) {
        String id = String.valueOf(uploads.size() + 1);
        uploads.put(id, bytes);
        return id;
    }

    private final Map<Long, JsonArray> messages = new HashMap<Long, JsonArray>();
    private long lastMessageId = 1000;

    /**
     * 给账户 userId 的新消息（别人回复了他的帖子或评论），消息 id 带上账户 id，时间为现在；应用取消息时取走
     */
    public synchronized void message(long userId, JsonObject message) {
        message.addProperty("msg_id", userId + "-" + ++lastMessageId);
        message.addProperty("time", System.currentTimeMillis() / 1000);
        messages.computeIfAbsent(userId, id -> new JsonArray()).add(message);
    }

    /**
     * 取走给账户的新消息
     */
    public synchronized JsonArray takeMessages(long userId) {
        JsonArray mine = messages.remove(userId);
        return mine == null ? new JsonArray() : mine;
    }

    private final Map<Long, Map<String, Long>> favourites = new HashMap<Long, Map<String, Long>>();
    private long lastFavId = 30000;

    /**
     * 账户收藏一项内容（key 如 "article:105"、"thread:1004"），返回收藏 id；已收藏时返回原来的 id
     */
    public synchronized long favourite(JsonObject account, String key) {
        Map<String, Long> mine = favouriteMap(account);
        if (!mine.containsKey(key)) {
            mine.put(key, ++lastFavId);
        }
        return mine.get(key);
    }

    /**
     * 取消账户对 key 的收藏，返回原来是否收藏着
     */
    public synchronized boolean unfavourite(JsonObject account, String key) {
        return favouriteMap(account).remove(key) != null;
    }

    /**
     * 账户的收藏：key 到收藏 id，按收藏的先后
     */
    public synchronized Map<String, Long> favourites(JsonObject account) {
        return new LinkedHashMap<String, Long>(favouriteMap(account));
    }

    private Map<String, Long> favouriteMap(JsonObject account) {
        long id = account.get("userId").getAsLong();
        if (!favourites.containsKey(id)) {
            favourites.put(id, new LinkedHashMap<String, Long>());
        }
        return favourites.get(id);
    }

    /**
     * 全部账户，按 userId 排序
     */
    public synchronized List<JsonObject> accounts() {
        return new ArrayList<JsonObject>(new TreeMap<Long, JsonObject>(accounts).values());
    }

    /**
     * 上传文件的内容，没有这个 id 时为 null
     */
    public synchronized byte[] uploaded(String id) {
        return uploads.get(id);
    }
}
