/*
 * Stand-in for the game's servers (every *.example host the app, the SDK and the pay module call), for the starts
 * and tests. It runs in-process on 127.0.0.1; with the system property evdavan.server set to the base URL that
 * start() returns, a request for scheme://host/path?query reaches this server as /host/path?query.
 */
package com.evdavan.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/**
 * 按第一段路径（原来的主机）与其后的路径交给各组接口（Routes），参数取自 GET 查询串与 POST 表单（上传文件保存在 Store 中，参数值为其 id）。
 * 应用的接口答复 {"code", "msg", "result": {"content", "down_offset"}}，SDK 的接口答复 {"code", "message", "result"}；
 * 没有实现的接口答复非零 code 与“未实现”。图片地址（.jpg/.png/.gif）答复一张纯色 PNG。
 */
public class StubServer extends ExternalResource {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final List<Routes> areas = Arrays.<Routes>asList(new AppContentRoutes(store), new AppForumRoutes(store),
            new AppUserRoutes(store), new SimulatorRoutes(store), new AccountRoutes(store), new CommunityRoutes(store),
            new MessageRoutes(store), new PayRoutes(store));
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastAnswered;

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
        // 先等还在进行的请求答完、300 毫秒内不再有新的（最多 10 秒）：测试里的后台任务这时已拿到答复，不会在下一个测试里才结束
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (inFlight.get() > 0 || System.currentTimeMillis() - lastAnswered < 300);) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.clearProperty("evdavan.server");
        stop();
    }

    public Store getStore() {
        return store;
    }

    /** 某一组接口，测试用来改它的数据 */
    public <T extends Routes> T area(Class<T> type) {
        for (Routes area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    private void serve(HttpExchange exchange) throws IOException {
        inFlight.incrementAndGet();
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
                Object answer = route(host, path, params);
                if (answer instanceof byte[]) {
                    body = (byte[]) answer;
                    type = "application/octet-stream";
                } else if (answer instanceof String) {
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                    type = "text/html;charset=UTF-8";
                } else {
                    body = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
                    type = "application/json;charset=UTF-8";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private Object route(String host, String path, Map<String, String> p) throws IOException {
        JsonObject account = store.byToken(p.get("token"));
        for (Routes area : areas) {
            Object answer = area.route(host, path, p, account);
            if (answer != null) {
                return answer;
            }
        }
        JsonObject none = sdk(1, "未实现", null);
        none.addProperty("msg", "未实现");
        return none;
    }

    static JsonObject signedIn(JsonObject account, Object result) {
        return account == null ? sdk(10004, "本次登录失效，请重新登录！", null) : sdk(0, "", GSON.toJsonTree(result));
    }

    static JsonObject app(int code, String msg, JsonElement content, String downOffset) {
        JsonObject result = new JsonObject();
        result.add("content", content == null ? JsonNull.INSTANCE : content);
        result.addProperty("down_offset", downOffset == null ? "" : downOffset);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("result", result);
        return answer;
    }

    static JsonObject sdk(int code, String message, JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("result", result == null ? JsonNull.INSTANCE : result);
        return answer;
    }

    static boolean empty(String value) {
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
