/*
 * Exercises StubServer over real HTTP. Each test gets a server that setUp starts on a base URL and
 * tearDown stops. post sends a UTF-8 URL-encoded form and parses the reply as a JSON object. The
 * paging test feeds the down_offset from one reply into the next request.
 */
package com.evdavan.stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StubServerTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server.
     */
    private final StubServer server = new StubServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        // start returns the base URL that request paths are appended to.
        base = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // With setDoOutput the request is sent as a POST, and the body is written before
        // getInputStream reads the reply.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The reply must be a single JSON object. A non-2xx status makes getInputStream throw
        // IOException.
        return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * 分类 2 的文章按页取：每页 limit 篇，答复的 down_offset 取下一页
     */
    @Test
    public void articleListPagesThroughOneCategory() throws Exception {
        String url = "/appserver.portal.example/dtcq/cms_api/article_list";
        JsonObject first = post(url, "limit=2&tag=&article_category_id=2").getAsJsonObject("result");
        JsonArray page = first.getAsJsonArray("content");
        assertEquals(2, page.size());
        // The ids come back in descending order: 107 and 105 here, and the next page starts at
        // 103.
        assertEquals(107, page.get(0).getAsJsonObject().get("article_id").getAsInt());
        assertEquals(105, page.get(1).getAsJsonObject().get("article_id").getAsInt());

        // down_offset is read as a string whatever its JSON type and sent back unchanged.
        JsonObject second = post(url, "limit=2&tag=&article_category_id=2&down_offset="
                + first.get("down_offset").getAsString()).getAsJsonObject("result");
        assertEquals(2, second.getAsJsonArray("content").size());
        assertEquals(103, second.getAsJsonArray("content").get(0).getAsJsonObject().get("article_id").getAsInt());
    }
}
