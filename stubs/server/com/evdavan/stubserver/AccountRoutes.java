/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's account server (user.gameportal.example: login, register, captchas, start-up settings).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * SDK 的账户接口：游客、注册、登录、令牌、验证码、启动时的配置与日志
 */
public class AccountRoutes implements Routes {

    private static final String THIRD = "http://user.gameportal.example/m/newThird/";

    private final Store store;

    AccountRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "user.gameportal.example/m/newApi/tempLogin":
            return sdk(0, "", store.createAccount(null, null, null));
        case "user.gameportal.example/m/newApi/checkRegisterUsername":
            // 缺少参数时只答复错误码 122（ErrorCodes：接口参数输入错误），不带提示
            return empty(p.get("username")) ? sdk(122, "", null)
                    : store.findByName(p.get("username")) != null ? sdk(10008, "账号已存在", null) : sdk(0, "", null);
        case "user.gameportal.example/m/newApi/register":
            return empty(p.get("username")) || empty(p.get("password")) ? sdk(1, "请填写账号和密码", null)
                    : store.findByName(p.get("username")) != null ? sdk(10008, "账号已存在", null)
                    : sdk(0, "", store.createAccount(p.get("username"), p.get("nickname"), p.get("password")));
        case "user.gameportal.example/m/newApi/secureLogin":
            account = store.login(p.get("username"), p.get("password"));
            return account == null ? sdk(1, "账号或密码错误", null) : sdk(0, "", account);
        case "user.gameportal.example/m/newApi/sdkValidate":
        case "user.gameportal.example/m/newApi/getUserInfo":
            return signedIn(account, account);
        case "user.gameportal.example/m/newApi/getLevel":
            return signedIn(account, 0);
        // ---------- 验证码 ----------
        case "user.gameportal.example/m/newApi/sendPhoneCaptchaWithOutLogin":
        case "user.gameportal.example/m/newApi/sendPhoneCaptcha":
            return captcha(p.get("cellphone"), null);
        case "user.gameportal.example/m/newApi/sendEmailCaptchaWithOutLogin":
        case "user.gameportal.example/m/newApi/sendEmailCaptcha":
            return captcha(p.get("email"), null);
        case "user.gameportal.example/m/newApi/checkPhoneCaptchaWithOutLogin":
            return captcha(p.get("cellphone"), p.get("captcha"));
        case "user.gameportal.example/m/newApi/checkEmailCaptchaWithOutLogin":
            return captcha(p.get("email"), p.get("captcha"));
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
        case "user.gameportal.example/m/newApi/getGameWebsite":
            return sdk(0, "", new JsonPrimitive("http://www.gamesite.example/dtcq/data.html"));
        case "user.gameportal.example/m/newApi/getAppVersionFlag":
            return sdk(0, "", new JsonPrimitive("1"));
        case "user.gameportal.example/m/newApi/log":
            return sdk(0, "", null);
        default:
            return null;
        }
    }

    /**
     * 发送（code 为 null）或核对验证码
     */
    private JsonObject captcha(String destination, String code) {
        if (empty(destination)) {
            return sdk(1, "请填写手机号或邮箱", null);
        }
        if (code == null) {
            store.sendCaptcha(destination);
            return sdk(0, "", null);
        }
        return code.equals(store.captchaFor(destination)) ? sdk(0, "", null) : sdk(1, "验证码错误", null);
    }
}
