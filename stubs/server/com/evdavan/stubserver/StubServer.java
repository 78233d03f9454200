/*
 * Stand-in for the game's servers (every *.example host the app, the SDK and the pay module call), for the starts
 * and tests. It runs in-process on 127.0.0.1; with the system property evdavan.server set to the base URL that
 * start() returns, a request for scheme://host/path?query reaches this server as /host/path?query.
 */
package com.evdavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/**
 * 按第一段路径（原来的主机）与其后的路径分派请求，参数取自 GET 查询串与 POST 表单（上传文件保存在 Store 中，参数值为其 id）。
 * 应用的接口答复 {"code", "msg", "result": {"content", "down_offset"}}，SDK 的接口答复 {"code", "message", "result"}；
 * 没有实现的接口答复非零 code 与“未实现”。图片地址（.jpg/.png/.gif）答复一张纯色 PNG。
 */
public class StubServer extends ExternalResource {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String THIRD = "http://user.gameportal.example/m/newThird/";

    private final Store store = new Store();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * 在 127.0.0.1 的空闲端口上启动，返回基地址，例如 http://127.0.0.1:8765
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 作为测试的 @Rule：每个测试前启动并让 evdavan.server 指向它，测试后停下并清除设置 */
    @Override
    protected void before() throws IOException {
        System.setProperty("evdavan.server", start());
    }

    @Override
    protected void after() {
        System.clearProperty("evdavan.server");
        stop();
    }

    public Store getStore() {
        return store;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
            path = slash < 0 ? "/" : path.substring(slash);
            byte[] body;
            String type;
            if (path.matches(".*\\.(jpg|png|gif)$")) {
                body = image(path.hashCode());
                type = "image/png";
            } else {
                Map<String, String> params = new HashMap<String, String>();
                form(exchange.getRequestURI().getRawQuery(), params);
                byte[] request = read(exchange.getRequestBody());
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/")) {
                    multipart(request, "--" + contentType.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), params);
                } else {
                    form(new String(request, StandardCharsets.UTF_8), params);
                }
                body = GSON.toJson(route(host, path, params)).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(String host, String path, Map<String, String> p) {
        JsonObject account = store.byToken(p.get("token"));
        switch (host + path) {
        // ---------- 应用 ----------
        case "appserver.gamesite.example/dtcq/cms_api/home_content":
            return app(0, "", home(), null);
        case "appserver.portal.example/dtcq/cms_api/article_categories":
            return app(0, "", store.data("article_categories.json"), null);
        case "appserver.portal.example/dtcq/cms_api/article_list":
        case "appserver.example/dtcq/cms_api/article_list":
            return articles(p);
        case "appserver.example/dtcq/cms_api/welfare_url":
            JsonObject welfare = new JsonObject();
            welfare.addProperty("url", "http://www.gamesite.example/dtcq/welfare.html");
            return app(0, "", welfare, null);
        case "bbs.forum.example/api/forumapp/index.php":
            return "forumdisplayflow".equals(p.get("module")) ? threads(p) : route("", "", p);
        case "appserver.portal.example/dtcq/user_api/personal_info":
            return account == null ? app(100000, "请先登录", null, null) : app(0, "", store.profile(account), null);
        case "appserver.portal.example/dtcq/cms_api/app_upgrade":
            // 最新版本就是当前的 1（1.0）：没有更新
            JsonObject release = new JsonObject();
            release.addProperty("newVersionCode", 1);
            release.addProperty("minVersionCode", 1);
            release.addProperty("newVersionName", "1.0");
            release.addProperty("apkUrl", "");
            release.addProperty("description", "");
            release.addProperty("badVersion", "0");
            release.addProperty("time", 1414800000L);
            return app(0, "", release, null);
        case "appserver.feedback.example/dtcq/cms_api/reportfeedback":
            return empty(p.get("feedback")) ? app(100001, "请填写反馈内容", null, null) : app(0, "", null, null);
        // ---------- SDK：账户 ----------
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
        case "user.gameportal.example/m/pm/hasNewPm":
            return signedIn(account, false);
        case "user.gameportal.example/m/newApi/getLatestMsg":
            return signedIn(account, new JsonArray());
        case "user.gameportal.example/m/newApi/remind":
        case "user.gameportal.example/m/newApi/registerPushDevice":
            return signedIn(account, null);
        // ---------- SDK：验证码 ----------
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
        // ---------- SDK：启动时的配置、公告与日志 ----------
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
        case "user.gameportal.example/m/newApi/getNewTipMsg":
            return sdk(1, "暂无公告", null);
        case "user.gameportal.example/m/newApi/getGameWebsite":
            return sdk(0, "", GSON.toJsonTree("http://www.gamesite.example/dtcq/data.html"));
        case "user.gameportal.example/m/newApi/getAppVersionFlag":
            return sdk(0, "", GSON.toJsonTree("1"));
        case "user.gameportal.example/m/newApi/log":
        case "user.gameportal.example/m/newApi/pushMsgClick":
            return sdk(0, "", null);
        // ---------- 支付：建立订单（有效 token 才发给订单号）；计费一律未支付，收银台页面不在替身上 ----------
        case "user.paygate.example/m/newCharge/v1":
            return signedIn(account, account == null ? null : Collections.singletonMap("orderId", store.newOrderId()));
        default:
            JsonObject none = sdk(1, "未实现", null);
            none.addProperty("msg", "未实现");
            return none;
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

    private static JsonObject signedIn(JsonObject account, Object result) {
        return account == null ? sdk(10004, "本次登录失效，请重新登录！", null) : sdk(0, "", GSON.toJsonTree(result));
    }

    private static JsonObject app(int code, String msg, JsonElement content, String downOffset) {
        JsonObject result = new JsonObject();
        result.add("content", content == null ? JsonNull.INSTANCE : content);
        result.addProperty("down_offset", downOffset == null ? "" : downOffset);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject sdk(int code, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("result", result == null ? JsonNull.INSTANCE : result);
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }

    /**
     * multipart 表单：文本部分作为参数，文件部分保存到 Store，参数值为文件 id
     */
    private void multipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            params.put(name.group(1), part.substring(0, head).contains("filename=") ? store.upload(value)
                    : new String(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] image(int color) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 160 * 90; i++) {
            image.setRGB(i % 160, i / 160, color | 0x404040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
