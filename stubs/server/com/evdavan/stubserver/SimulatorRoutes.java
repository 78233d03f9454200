/*
 * Stand-in for the game's servers (for the starts and tests): the hero and equipment simulator (gameserver.example, appserver.example).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.app;
import static com.evdavan.stubserver.StubServer.empty;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 英雄与装备模拟器：gameserver.example/api/index 按参数 service 分派（成功 code 为 200），列表按 pagesize、pagenum 分页，
 * 答复的 down_offset 为这一页的页码；appserver.example 的新手入门列表。英雄按分类攻略由 AppContentRoutes 按标签答复。
 * 数据来自 simulator_heroes.json、simulator_goods.json、simulator_lineups.json、simulator_best_heroes.json、simulator_newbie.json；
 * 图片地址、装备的合成去向与使用它的英雄、英雄的同类英雄、推荐阵容都由这些数据算出。
 */
public class SimulatorRoutes implements Routes {

    private static final String IMG = "http://img.gamesite.example/dtcq/";
    private static final List<String> PLACES = Arrays.asList("前排", "中排", "后排");

    private final Store store;

    SimulatorRoutes(Store store) {
        this.store = store;
    }

    @Override
    public Object route(String host, String path, Map<String, String> p, JsonObject account) {
        switch (host + path) {
        case "gameserver.example/api/index":
            return service(p);
        case "appserver.example/dtcq/cms_api/newbie_intro_list":
            return app(0, "", store.data("simulator_newbie.json"), null);
        default:
            return null;
        }
    }

    private JsonObject service(Map<String, String> p) {
        String service = p.get("service") == null ? "" : p.get("service");
        switch (service) {
        case "app.goods.select_goods":
            return page(goodsList(p), p);
        case "app.goods.get_goods":
            return app(200, "", goods(p.get("goods_id")), null);
        case "app.hero.select_hero":
            return page(heroList(p), p);
        case "app.hero.get_hero":
            return app(200, "", hero(p.get("hero_id")), null);
        case "app.hero.get_awaken":
            return app(200, "", awaken(p.get("hero_id")), null);
        case "app.hero_strong.select_all":
            return page(bestHeroes(), p);
        case "app.zq.select_all":
            return page(lineups(), p);
        case "app.hero_team.get_zudui":
            return app(200, "", team(p.get("hero_id")), null);
        default:
            return null;
        }
    }

    /**
     * 第 pagenum 页（从 1 起），每页 pagesize 条
     */
    private static JsonObject page(List<JsonObject> all, Map<String, String> p) {
        int size = empty(p.get("pagesize")) ? 10 : Integer.parseInt(p.get("pagesize"));
        int num = empty(p.get("pagenum")) ? 1 : Integer.parseInt(p.get("pagenum"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (num - 1) * size); i < Math.min(all.size(), num * size); i++) {
            page.add(all.get(i));
        }
        return app(200, "", page, String.valueOf(num));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** 筛选值为空时不筛选 */
    private static boolean matches(String filter, String value) {
        return empty(filter) || filter.equals(value);
    }

    private List<JsonObject> heroes() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.data("simulator_heroes.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> goodsData() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.data("simulator_goods.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject heroById(String id) {
        for (JsonObject hero : heroes()) {
            if (hero.get("id").getAsString().equals(id)) {
                return hero;
            }
        }
        return null;
    }

    private JsonObject goodsById(String id) {
        for (JsonObject goods : goodsData()) {
            if (goods.get("id").getAsString().equals(id)) {
                return goods;
            }
        }
        return null;
    }

    private static String heroImg(JsonElement id) {
        return IMG + "hero/" + id.getAsString() + ".png";
    }

    private static String heroBigImg(JsonElement id) {
        return IMG + "hero/" + id.getAsString() + "_big.jpg";
    }

    private static String goodsImg(JsonElement id) {
        return IMG + "goods/" + id.getAsString() + ".png";
    }

    /**
     * 物品列表：按稀有度（color）、类型（type）筛选，名称含 name
     */
    private List<JsonObject> goodsList(Map<String, String> p) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject goods : goodsData()) {
            if (matches(p.get("color"), text(goods, "color")) && matches(p.get("type"), text(goods, "type"))
                    && (empty(p.get("name")) || text(goods, "goods_name").contains(p.get("name")))) {
                JsonObject item = new JsonObject();
                item.add("id", goods.get("id"));
                item.addProperty("goods_img", goodsImg(goods.get("id")));
                item.add("goods_name", goods.get("goods_name"));
                item.add("description", goods.get("description"));
                hits.add(item);
            }
        }
        return hits;
    }

    /**
     * 物品详情：由哪些物品合成（be）、可合成哪些物品（tobe：be 中有它的物品）、哪些英雄在哪个品阶用它（heroes）
     */
    private JsonObject goods(String id) {
        JsonObject goods = goodsById(id);
        if (goods == null) {
            return null;
        }
        JsonObject answer = goods.deepCopy();
        answer.addProperty("goods_img", goodsImg(goods.get("id")));
        answer.addProperty("is_delete", 0);
        JsonArray be = new JsonArray();
        for (JsonElement material : goods.getAsJsonArray("be")) {
            JsonObject item = new JsonObject();
            item.addProperty("material_id", material.getAsString());
            item.addProperty("pic_url", goodsImg(material));
            be.add(item);
        }
        answer.add("be", be);
        JsonArray tobe = new JsonArray();
        for (JsonObject other : goodsData()) {
            if (other.getAsJsonArray("be").contains(goods.get("id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("equip_id", other.get("id").getAsString());
                item.addProperty("pic_url", goodsImg(other.get("id")));
                tobe.add(item);
            }
        }
        answer.add("tobe", tobe);
        JsonArray heroes = new JsonArray();
        for (JsonObject hero : heroes()) {
            for (Map.Entry<String, JsonElement> rank : hero.getAsJsonObject("goods").entrySet()) {
                if (rank.getValue().getAsJsonArray().contains(goods.get("id"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("hero_id", hero.get("id").getAsString());
                    item.addProperty("pic_url", heroImg(hero.get("id")));
                    item.addProperty("pinjie", rank.getKey());
                    heroes.add(item);
                    break;
                }
            }
        }
        answer.add("heroes", heroes);
        return answer;
    }

    /**
     * 英雄列表：按类型（class：力量、智力、敏捷）、排位（place：前排、中排、后排）筛选，名称含 name
     */
    private List<JsonObject> heroList(Map<String, String> p) {
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject hero : heroes()) {
            if (matches(p.get("class"), text(hero, "class")) && matches(p.get("place"), text(hero, "place"))
                    && (empty(p.get("name")) || text(hero, "hero_name").contains(p.get("name")))) {
                JsonObject item = new JsonObject();
                item.add("hero_id", hero.get("id"));
                item.add("hero_name", hero.get("hero_name"));
                item.addProperty("hero_big_img", heroBigImg(hero.get("id")));
                hits.add(item);
            }
        }
        return hits;
    }

    /**
     * "名称&id;图片|id;图片"：英雄各品阶的进阶装备（以逗号连接各品阶）与觉醒所需物品
     */
    private static String goodsString(String name, JsonArray ids) {
        StringBuilder sb = new StringBuilder(name).append('&');
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "" : "|").append(ids.get(i).getAsString()).append(';').append(goodsImg(ids.get(i)));
        }
        return sb.toString();
    }

    /**
     * 英雄详情：技能、进阶装备、觉醒简介；同类英雄两组：同一类型、同一排位的其他英雄
     */
    private JsonObject hero(String id) {
        JsonObject hero = heroById(id);
        if (hero == null) {
            return null;
        }
        JsonObject answer = hero.deepCopy();
        answer.remove("awaken");
        answer.addProperty("hero_img", heroImg(hero.get("id")));
        answer.addProperty("hero_big_img", heroBigImg(hero.get("id")));
        answer.addProperty("detail_url", "http://www.gamesite.example/dtcq/hero/" + id + ".html");
        for (int i = 0; i < hero.getAsJsonArray("skill").size(); i++) {
            answer.getAsJsonArray("skill").get(i).getAsJsonObject().addProperty("skill_img",
                    IMG + "skill/" + id + "_" + (i + 1) + ".png");
        }
        StringBuilder goods = new StringBuilder();
        for (Map.Entry<String, JsonElement> rank : hero.getAsJsonObject("goods").entrySet()) {
            goods.append(goods.length() == 0 ? "" : ",").append(goodsString(rank.getKey(), rank.getValue().getAsJsonArray()));
        }
        answer.addProperty("goods", goods.toString());
        JsonObject awaken = hero.getAsJsonObject("awaken");
        answer.addProperty("awake_small_img", awaken == null ? "" : IMG + "awaken/" + id + "_small.png");
        answer.addProperty("awake_img", awaken == null ? "" : IMG + "awaken/" + id + ".jpg");
        answer.addProperty("awake_desc", awaken == null ? "" : text(awaken, "awake_desc"));
        JsonArray same = new JsonArray();
        for (String key : new String[] {"class", "place"}) {
            JsonObject group = new JsonObject();
            group.addProperty("name", key.equals("class") ? text(hero, key) : text(hero, key) + "英雄");
            JsonArray list = new JsonArray();
            for (JsonObject other : heroes()) {
                if (!other.get("id").equals(hero.get("id")) && text(other, key).equals(text(hero, key))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", other.get("id").getAsString());
                    item.addProperty("hero_img", heroImg(other.get("id")));
                    list.add(item);
                }
            }
            group.add("hero_list", list);
            same.add(group);
        }
        answer.add("same_hero_attr", same);
        return answer;
    }

    /**
     * 英雄觉醒：没有觉醒数据的英雄答复空内容
     */
    private JsonObject awaken(String id) {
        JsonObject hero = heroById(id);
        if (hero == null || !hero.has("awaken")) {
            return null;
        }
        JsonObject answer = hero.getAsJsonObject("awaken").deepCopy();
        answer.addProperty("awake_img", IMG + "awaken/" + id + ".jpg");
        answer.getAsJsonObject("skill").addProperty("skill_img", IMG + "awaken/" + id + "_skill.png");
        answer.addProperty("goods", goodsString("觉醒", answer.getAsJsonArray("goods")));
        return answer;
    }

    /**
     * 最强英雄
     */
    private List<JsonObject> bestHeroes() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.data("simulator_best_heroes.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject hero = heroById(item.get("hero_id").getAsString());
            item.add("name", hero.get("hero_name"));
            item.add("hero_name", hero.get("hero_name"));
            item.addProperty("hero_img", heroImg(hero.get("id")));
            item.addProperty("hero_big_img", heroBigImg(hero.get("id")));
            item.addProperty("style", IMG + "style/" + text(hero, "place") + ".png");
            list.add(item);
        }
        return list;
    }

    /**
     * 最强阵容：英雄 id 与头像各以逗号连接
     */
    private List<JsonObject> lineups() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.data("simulator_lineups.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            List<JsonObject> members = new ArrayList<JsonObject>();
            for (JsonElement id : item.getAsJsonArray("hero_id")) {
                members.add(heroById(id.getAsString()));
            }
            item.addProperty("hero_id", join(members, "id", ","));
            item.addProperty("hero_img", images(members));
            list.add(item);
        }
        return list;
    }

    private static String join(List<JsonObject> heroes, String key, String separator) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject hero : heroes) {
            sb.append(sb.length() == 0 ? "" : separator).append(text(hero, key));
        }
        return sb.toString();
    }

    private static String images(List<JsonObject> heroes) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject hero : heroes) {
            sb.append(sb.length() == 0 ? "" : ",").append(heroImg(hero.get("id")));
        }
        return sb.toString();
    }

    private static int attribute(JsonObject hero, String name) {
        for (String part : text(hero, "attributes").split(",")) {
            if (part.startsWith(name + "：")) {
                return Integer.parseInt(part.substring(name.length() + 1));
            }
        }
        return 0;
    }

    /**
     * 智能组队：从送来的英雄（以逗号分隔的 id）中选两支最多 5 人的队伍，按前排、中排、后排排列。
     * 推图阵容（tt）取星级最高的，远征阵容（yz）取最大生命值最高的（远征中生命不回复），
     * 远征的攻略地址取与它相同英雄最多的最强阵容的地址。没有认得的英雄时答复空内容。
     */
    private JsonObject team(String ids) {
        List<JsonObject> chosen = new ArrayList<JsonObject>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            JsonObject hero = heroById(id.trim());
            if (hero != null && !chosen.contains(hero)) {
                chosen.add(hero);
            }
        }
        if (chosen.isEmpty()) {
            return null;
        }
        List<JsonObject> tt = best(chosen, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.parseInt(text(b, "star")) - Integer.parseInt(text(a, "star"));
            }
        });
        List<JsonObject> yz = best(chosen, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return attribute(b, "最大生命值") - attribute(a, "最大生命值");
            }
        });
        JsonObject answer = new JsonObject();
        answer.add("tt", teamJson(tt, "推图阵容", "选出的英雄中星级最高的" + tt.size() + "位：" + join(tt, "hero_name", "、")));
        JsonObject expedition = teamJson(yz, "远征阵容", "远征中生命不会回复，选出的英雄中生命值最高的" + yz.size() + "位："
                + join(yz, "hero_name", "、"));
        String url = "";
        int shared = 0;
        for (JsonObject lineup : lineups()) {
            List<String> members = Arrays.asList(text(lineup, "hero_id").split(","));
            int count = 0;
            for (JsonObject hero : yz) {
                count += members.contains(text(hero, "id")) ? 1 : 0;
            }
            if (count > shared) {
                shared = count;
                url = text(lineup, "url");
            }
        }
        expedition.addProperty("url", url);
        answer.add("yz", expedition);
        return answer;
    }

    /**
     * 按 order 取前 5 位（相同时按送来的先后），再按前排、中排、后排排列
     */
    private static List<JsonObject> best(List<JsonObject> chosen, Comparator<JsonObject> order) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(chosen);
        Collections.sort(sorted, order);
        List<JsonObject> team = new ArrayList<JsonObject>(sorted.subList(0, Math.min(5, sorted.size())));
        Collections.sort(team, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return PLACES.indexOf(text(a, "place")) - PLACES.indexOf(text(b, "place"));
            }
        });
        return team;
    }

    private static JsonObject teamJson(List<JsonObject> team, String name, String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("name", name);
        answer.addProperty("hero_id", join(team, "id", ","));
        answer.addProperty("hero_img", images(team));
        answer.addProperty("reason", reason);
        return answer;
    }
}
