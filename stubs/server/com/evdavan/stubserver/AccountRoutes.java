/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's account server (user.gameportal.example: login, register, captchas, security settings, binds, activation and promotion codes, the QQ/Sina/PWRD sign-in pages, start-up settings).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * SDK 的账户接口：游客、注册、登录、令牌、验证码、密码、绑定邮箱与手机、第三方登录与绑定、激活码、推广码、启动时的配置与日志。
 * 第三方（QQ、新浪、通行证）的授权页是替身：默认答复为用户取消了授权，测试用 signInAs 让它以某个第三方用户授权。
 */
public class AccountRoutes implements Routes {

    private static final String USER = "user.gameportal.example/m/newApi/";
    private static final String THIRD = "http://user.gameportal.example/m/newThird/";
    private static final String[] THIRD_PREFIX = {"", "qq_", "sina_", "pw_"};

    private final Store store;
    /** 通过了验证码的手机号、邮箱（登录后验证的记为 userId:地址） */
    private final Set<String> verified = new HashSet<String>();
    /** 已激活的 userId:appId 与用过的激活码 */
    private final Set<String> activated = new HashSet<String>();
    private final Set<String> usedCodes = new HashSet<String>();
    /** 各账户填写的推广码 */
    private final Map<Long, String> promotions = new HashMap<Long, String>();
    /** 第三方用户（平台:昵称）对应的 userId */
    private final Map<String, Long> thirdParty = new HashMap<String, Long>();
    /** 各平台授权页当前以哪个第三方昵称授权，没有的答复“已取消授权” */
    private final Map<Integer, String> signIns = new HashMap<Integer, String>();

    AccountRoutes(Store store) {
        this.store = store;
    }

    /**
     * 测试用：此后平台 platform（1 QQ、2 新浪、3 通行证）的授权页以昵称 nickname 的第三方用户授权；null 为取消授权
     */
    public void signInAs(int platform, String nickname) {
        signIns.put(platform, nickname);
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case USER + "tempLogin":
            return sdk(0, "", game(store.createAccount(null, null, null), p, true));
        case USER + "checkRegisterUsername":
            // 缺少参数时只答复错误码 122（ErrorCodes：接口参数输入错误），不带提示；绑定的邮箱、手机号也算已存在
            return empty(p.get("username")) ? sdk(122, "", null)
                    : store.findByName(p.get("username")) != null ? sdk(10008, "账号已存在", null) : sdk(0, "", null);
        case USER + "register":
            return empty(p.get("username")) || empty(p.get("password")) ? sdk(1, "请填写账号和密码", null)
                    : store.findByName(p.get("username")) != null ? sdk(10008, "账号已存在", null)
                    : p.get("username").matches("1\\d{10}") && !verified.remove(p.get("username")) ? sdk(1, "请先验证手机号", null)
                    : sdk(0, "", game(store.createAccount(p.get("username"), p.get("nickname"), p.get("password")), p, true));
        case USER + "secureLogin":
            account = store.login(p.get("username"), p.get("password"));
            return account == null ? sdk(1, "账号或密码错误", null) : sdk(0, "", game(account, p, true));
        case USER + "sdkValidate":
            return signedIn(account, account == null ? null : game(account, p, true));
        case USER + "getUserInfo":
            return signedIn(account, account == null ? null : game(account, p, false));
        case USER + "getLevel":
            // 临时账户（游客）需要提醒完善账户
            return signedIn(account, account == null ? null : account.get("source").getAsInt() == -1 ? 1 : 0);
        // ---------- 验证码 ----------
        case USER + "sendPhoneCaptchaWithOutLogin":
            return send(p.get("cellphone"));
        case USER + "sendEmailCaptchaWithOutLogin":
            return send(p.get("email"));
        case USER + "checkPhoneCaptchaWithOutLogin":
            return check(p.get("cellphone"), p.get("captcha"), p.get("cellphone"));
        case USER + "checkEmailCaptchaWithOutLogin":
            return check(p.get("email"), p.get("captcha"), p.get("email"));
        case USER + "sendPhoneCaptcha":
            return account == null ? signedIn(null, null) : send(p.get("cellphone"));
        case USER + "sendEmailCaptcha":
            return account == null ? signedIn(null, null) : send(p.get("email"));
        case USER + "checkPhoneCaptcha":
            return account == null ? signedIn(null, null) : check(p.get("cellphone"), p.get("captcha"), key(account, p.get("cellphone")));
        case USER + "checkEmailCaptcha":
            return account == null ? signedIn(null, null) : check(p.get("email"), p.get("captcha"), key(account, p.get("email")));
        case USER + "checkPhoneCaptchaAndBind":
            return bind(account, "cellphone", p.get("cellphone"), p.get("captcha"));
        case USER + "checkEmailCaptchaAndBind":
            return bind(account, "email", p.get("email"), p.get("captcha"));
        // ---------- 密码 ----------
        case USER + "updatePwdByPhone":
            return reset(p.get("cellphone"), p);
        case USER + "updatePwdByEmail":
            return reset(p.get("email"), p);
        case USER + "updatePwd":
            if (account == null || !store.checkPassword(account, p.get("oldPassword")) || empty(p.get("newPassword"))) {
                return account == null ? signedIn(null, null) : sdk(1, empty(p.get("newPassword")) ? "请填写新密码" : "原密码错误", null);
            }
            store.setPassword(account, p.get("newPassword"));
            return sdk(0, "", store.renewToken(account).get("token"));
        case USER + "createNewPassword":
            if (account == null || account.get("havePwd").getAsBoolean() || empty(p.get("password"))) {
                return account == null ? signedIn(null, null) : sdk(1, "已经设置过密码", null);
            }
            store.setPassword(account, p.get("password"));
            return sdk(0, "", null);
        case USER + "completeUserInfo":
            return complete(account, p);
        // ---------- 资料、激活码、推广码 ----------
        case USER + "changeNickName":
            if (account != null && !empty(p.get("nickname"))) {
                account.addProperty("nickname", p.get("nickname"));
            }
            return account == null ? signedIn(null, null) : empty(p.get("nickname")) ? sdk(1, "昵称不能为空", null) : sdk(0, "", null);
        case USER + "uploadHeadImg":
            // 上传的文件保存在 Store 中，参数 file 为其 id；头像地址指向一张图片
            if (account != null && !empty(p.get("file"))) {
                account.addProperty("headImg", "http://user.gameportal.example/m/headImg/" + p.get("file") + ".png");
            }
            return account == null ? signedIn(null, null) : empty(p.get("file")) ? sdk(1, "请选择头像", null)
                    : sdk(0, "", account.get("headImg"));
        case USER + "activeGame":
            return activate(account, p);
        case USER + "isNewAppUser":
            // 还没有填写过推广码的可以填写
            return account == null ? signedIn(null, null)
                    : promotions.containsKey(id(account)) ? sdk(1, "已填写过推广码", null) : sdk(0, "", null);
        case USER + "bindPromotionCode":
            if (account == null || promotions.containsKey(id(account))) {
                return account == null ? signedIn(null, null) : sdk(1, "已填写过推广码", null);
            }
            if (!store.data("account_promotion_codes.json").getAsJsonArray().contains(new JsonPrimitive(String.valueOf(p.get("promotionCode"))))) {
                return sdk(1, "推广码无效", null);
            }
            promotions.put(id(account), p.get("promotionCode"));
            return sdk(0, "推广码填写成功", null);
        // ---------- 第三方绑定 ----------
        case USER + "queryBindRelation":
            return signedIn(account, account == null ? null : account.get("bindRelation"));
        case USER + "unBindRelation":
            // type 2 为新浪，0 为 QQ
            if (account == null) {
                return signedIn(null, null);
            }
            unlink(account, "2".equals(p.get("type")) ? 2 : 1);
            return sdk(0, "解除绑定成功", null);
        case "user.gameportal.example/m/newThird/qq":
            return signInPage(1, p);
        case "user.gameportal.example/m/newThird/sina":
            return signInPage(2, p);
        case "user.gameportal.example/m/newThird/pw":
            return signInPage(3, p);
        // ---------- 启动时的配置与日志 ----------
        case "user.gameportal.example/m/newThird/getWebViewUrl":
            JsonObject urls = new JsonObject();
            urls.addProperty("qqUrl", THIRD + "qq?redirect=%s");
            urls.addProperty("sinaUrl", THIRD + "sina?redirect=%s&info=%s");
            urls.addProperty("pwUrl", THIRD + "pw?redirect=%s&info=%s");
            for (String key : new String[] {"qqLoginRedi", "qqBindRedi", "qqCompRedi", "sinaLoginRedi", "sinaBindRedi",
                    "sinaCompRedi", "sinaGetFansRedi", "pwLoginRedi", "pwCompRedi"}) {
                urls.addProperty(key, THIRD + key.replace("Redi", ""));
            }
            return sdk(0, "", urls);
        case USER + "getGameWebsite":
            return sdk(0, "", new JsonPrimitive("http://www.gamesite.example/dtcq/data.html"));
        case USER + "getAppVersionFlag":
            return sdk(0, "", new JsonPrimitive("1"));
        case USER + "log":
            return sdk(0, "", null);
        default:
            return null;
        }
    }

    private static long id(JsonObject account) {
        return account.get("userId").getAsLong();
    }

    private static String key(JsonObject account, String destination) {
        return id(account) + ":" + destination;
    }

    /**
     * 账户在这次请求的游戏（参数 appId）中是否已激活；record 为 true（登录）时把这个游戏记入账户玩过的游戏（最近启动的在前）
     */
    private JsonObject game(JsonObject account, Map<String, String> p, boolean record) {
        JsonObject game = null;
        for (JsonElement e : store.data("account_games.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("appId").getAsString().equals(p.get("appId"))) {
                game = e.getAsJsonObject();
            }
        }
        account.addProperty("isActive", game == null || !game.has("activationCodes") || activated.contains(key(account, p.get("appId"))));
        if (game != null && record) {
            JsonArray games = account.has("userGames") ? account.getAsJsonArray("userGames") : new JsonArray();
            for (Iterator<JsonElement> i = games.iterator(); i.hasNext();) {
                if (i.next().getAsJsonObject().get("appId").equals(game.get("appId"))) {
                    i.remove();
                }
            }
            JsonObject played = new JsonObject();
            for (String key : new String[] {"appId", "name", "icon", "url"}) {
                played.add(key, game.get(key));
            }
            long now = System.currentTimeMillis();
            played.addProperty("lastStartTime", now);
            played.addProperty("status", "最近登录 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
            JsonArray sorted = new JsonArray();
            sorted.add(played);
            sorted.addAll(games);
            account.add("userGames", sorted);
        }
        return account;
    }

    private JsonObject send(String destination) {
        if (empty(destination)) {
            return sdk(1, "请填写手机号或邮箱", null);
        }
        store.sendCaptcha(destination);
        return sdk(0, "", null);
    }

    /**
     * 核对发往 destination 的验证码，相符时记下 verifiedKey 已验证
     */
    private JsonObject check(String destination, String code, String verifiedKey) {
        if (empty(destination) || code == null || !code.equals(store.captchaFor(destination))) {
            return sdk(1, "验证码错误", null);
        }
        verified.add(verifiedKey);
        return sdk(0, "", null);
    }

    /**
     * 核对验证码并把邮箱或手机号绑定到账户；已绑定的要换成新的，须先验证原来的
     */
    private JsonObject bind(JsonObject account, String field, String value, String code) {
        if (account == null) {
            return signedIn(null, null);
        }
        String old = account.get(field).getAsString();
        JsonObject owner = store.findByName(value);
        if (owner != null && owner != account) {
            return sdk(10008, "账号已存在", null);
        }
        if (!old.isEmpty() && !old.equals(value) && !verified.contains(key(account, old))) {
            return sdk(1, "请先验证原来绑定的" + ("email".equals(field) ? "邮箱" : "手机号"), null);
        }
        if (empty(value) || code == null || !code.equals(store.captchaFor(value))) {
            return sdk(1, "验证码错误", null);
        }
        verified.remove(key(account, old));
        account.addProperty(field, value);
        return sdk(0, "", null);
    }

    /**
     * 找回密码：手机号或邮箱通过了验证码才能设置新密码，之前的 token 作废
     */
    private JsonObject reset(String destination, Map<String, String> p) {
        JsonObject account = empty(destination) ? null : store.findByName(destination);
        if (account == null || empty(p.get("password"))) {
            return sdk(1, account == null ? "账号不存在" : "请填写新密码", null);
        }
        if (!verified.remove(destination)) {
            return sdk(1, "请先验证手机号或邮箱", null);
        }
        store.setPassword(account, p.get("password"));
        return sdk(0, "", game(store.renewToken(account), p, true));
    }

    /**
     * 临时账户升级为正式账户：手机号或邮箱须先验证，账号不能已存在
     */
    private JsonObject complete(JsonObject account, Map<String, String> p) {
        if (account == null) {
            return signedIn(null, null);
        }
        String destination = empty(p.get("cellphone")) ? p.get("email") : p.get("cellphone");
        JsonObject owner = store.findByName(p.get("username"));
        if (owner != null && owner != account) {
            return sdk(10008, "账号已存在", null);
        }
        if (account.get("source").getAsInt() != -1 || empty(p.get("password")) || !verified.remove(key(account, destination))) {
            return sdk(1, account.get("source").getAsInt() != -1 ? "已经是正式账号" : "请先验证手机号或邮箱", null);
        }
        for (String key : new String[] {"username", "nickname", "email", "cellphone"}) {
            account.addProperty(key, empty(p.get(key)) ? "" : p.get(key));
        }
        account.addProperty("source", 0);
        store.setPassword(account, p.get("password"));
        return sdk(0, "", null);
    }

    private JsonObject activate(JsonObject account, Map<String, String> p) {
        if (account == null) {
            return signedIn(null, null);
        }
        for (JsonElement e : store.data("account_games.json").getAsJsonArray()) {
            JsonObject game = e.getAsJsonObject();
            if (game.get("appId").getAsString().equals(p.get("appId")) && game.has("activationCodes")
                    && game.getAsJsonArray("activationCodes").contains(new JsonPrimitive(String.valueOf(p.get("activeCode"))))
                    && usedCodes.add(p.get("activeCode"))) {
                activated.add(key(account, p.get("appId")));
                account.addProperty("isActive", true);
                return sdk(0, "激活成功", null);
            }
        }
        return sdk(1, "激活码无效或已被使用", null);
    }

    /**
     * 解除账户与平台 platform（1 QQ、2 新浪）的绑定
     */
    private void unlink(JsonObject account, int platform) {
        String name = platform == 2 ? "sina" : "qq";
        account.getAsJsonObject("bindRelation").addProperty(name, false);
        account.getAsJsonObject("bindRelation").addProperty(name + "_name", "");
        thirdParty.entrySet().removeIf(e -> e.getKey().startsWith(platform + ":") && e.getValue() == id(account));
    }

    /**
     * 第三方授权页：按回调地址（…Login、…Bind、…Comp、…GetFans）登录、绑定或完善账户，页面随即转到 /m/home?结果参数
     */
    private String signInPage(int platform, Map<String, String> p) {
        String redirect = p.get("redirect") == null ? "" : p.get("redirect");
        String info = p.get("info");
        if (info == null && redirect.contains("?")) {
            // QQ 的地址把 sdkInfo 接在回调地址的 ? 之后
            info = redirect.substring(redirect.indexOf('?') + 1);
            redirect = redirect.substring(0, redirect.indexOf('?'));
        }
        // sdkInfo：appId,channelId,机型,imei,mac[,,userId,token]
        String[] sdkInfo = info == null ? new String[0] : info.split(",", -1);
        JsonObject account = sdkInfo.length > 7 ? store.byToken(sdkInfo[7]) : null;
        // The platform user comes only from signInAs and not from a sign-in at QQ, Sina or the
        // pass, which real third-party authorization needs before it redirects back.
        String nickname = signIns.get(platform);
        String identity = platform + ":" + nickname;
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (redirect.endsWith("Login")) {
            if (nickname == null) {
                answer.put("userId", 0);
            } else {
                JsonObject user = thirdParty.containsKey(identity) ? store.byId(thirdParty.get(identity)) : null;
                if (user == null) {
                    user = store.createAccount(THIRD_PREFIX[platform] + nickname, nickname, null);
                    user.addProperty("source", platform);
                    thirdParty.put(identity, id(user));
                }
                Map<String, String> game = new HashMap<String, String>();
                game.put("appId", sdkInfo.length > 0 ? sdkInfo[0] : "");
                game(store.signIn(user), game, true);
                for (String key : new String[] {"userId", "username", "nickname", "token", "isActive"}) {
                    answer.put(key, user.get(key).getAsString());
                }
                answer.put("flag", platform);
            }
        } else if (account == null || nickname == null) {
            answer.put("error", 1);
            answer.put("msg", account == null ? "请先登录" : "已取消授权");
        } else if (thirdParty.containsKey(identity) && thirdParty.get(identity) != id(account)) {
            answer.put("error", 10010);
            answer.put("msg", "该账号已绑定其他游戏账号");
        } else {
            thirdParty.put(identity, id(account));
            if (platform != 3) {
                String name = platform == 2 ? "sina" : "qq";
                account.getAsJsonObject("bindRelation").addProperty(name, true);
                account.getAsJsonObject("bindRelation").addProperty(name + "_name", nickname);
            }
            if (redirect.endsWith("Comp")) {
                // 临时账户完善为第三方账户
                account.addProperty("source", platform);
                account.addProperty("nickname", nickname);
                answer.put("nickname", nickname);
                answer.put("flag", platform);
            }
            answer.put("error", 0);
            answer.put("msg", "绑定成功");
        }
        StringBuilder url = new StringBuilder("http://user.gameportal.example/m/home?");
        for (Map.Entry<String, Object> e : answer.entrySet()) {
            try {
                url.append(url.charAt(url.length() - 1) == '?' ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        String href = url.toString().replace("&", "&amp;");
        String text = nickname == null ? "已取消授权" : "已授权：" + nickname;
        return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + href + "\"><title>"
                + text + "</title></head><body><p>" + text + "</p><a href=\"" + href + "\">返回游戏</a></body></html>";
    }
}
