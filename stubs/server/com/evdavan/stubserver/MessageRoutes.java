/*
 * Stand-in for the game's servers (for the starts and tests): the SDK's messages, notices and push (user.gameportal.example).
 */
package com.evdavan.stubserver;

import static com.evdavan.stubserver.StubServer.empty;
import static com.evdavan.stubserver.StubServer.sdk;
import static com.evdavan.stubserver.StubServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 的私信、系统消息、公告与推送：
 * 私信会话在已有账户之间（一对一 pType 1，群聊 pType 2），消息与语音（上传的文件）保存在内存中，各成员的已读与清空位置分开记；
 * 系统消息（1 系统、2 公告、3 常见问题）取自 message_system.json，测试可以再发新的；
 * 另记下推送设备、推送点击、微博分享与接受的邀请。
 */
public class MessageRoutes implements Routes {

    /** 历史系统消息每页条数 */
    static final int SYSTEM_PAGE = 5;

    private final Store store;
    private final Map<Long, Pm> sessions = new LinkedHashMap<Long, Pm>();
    /** 语音消息 pMid → 上传文件 id */
    private final Map<Long, String> voices = new HashMap<Long, String>();
    /** 系统会话 type → {type, name, icon, messages（从旧到新）} */
    private final Map<Long, JsonObject> systemSessions = new LinkedHashMap<Long, JsonObject>();
    private final List<JsonObject> pushDevices = new ArrayList<JsonObject>();
    private final List<Long> clickedPushes = new ArrayList<Long>();
    private final List<JsonObject> weiboPosts = new ArrayList<JsonObject>();
    private final List<JsonObject> acceptedInvites = new ArrayList<JsonObject>();
    private long lastSessionId = 100;
    private long lastMessageId = 1000;
    private long lastTime;

    /** 一个私信会话 */
    private static final class Pm {
        long id;
        int type;
        long authorId;
        String subject;
        long startTime;
        final List<Long> members = new ArrayList<Long>();
        final List<JsonObject> messages = new ArrayList<JsonObject>();
        /** 成员 → 读到的消息 id */
        final Map<Long, Long> read = new HashMap<Long, Long>();
        /** 成员 → 清空到的消息 id */
        final Map<Long, Long> cleared = new HashMap<Long, Long>();
    }

    MessageRoutes(Store store) {
        this.store = store;
        for (JsonElement e : store.data("message_system.json").getAsJsonArray()) {
            systemSessions.put(e.getAsJsonObject().get("type").getAsLong(), e.getAsJsonObject());
        }
    }

    @Override
    public synchronized Object route(String host, String path, Map<String, String> p, JsonObject account) {
        if (!host.equals("user.gameportal.example")) {
            return null;
        }
        switch (path) {
        case "/m/newApi/getNewTipMsg":
            return sdk(1, "暂无公告", null);
        case "/m/newApi/registerPushDevice":
            // 设备 token 与设备 id（登录后还有 userId）一起记下，登录前也可以上报
            if (empty(p.get("deviceToken"))) {
                return sdk(122, "", null);
            }
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", p.get("deviceId"));
            device.addProperty("deviceToken", p.get("deviceToken"));
            device.addProperty("userId", account == null ? null : account.get("userId").getAsLong());
            pushDevices.add(device);
            return sdk(0, "", null);
        case "/m/newApi/pushMsgClick":
            if (number(p.get("msgId")) <= 0) {
                return sdk(122, "", null);
            }
            clickedPushes.add(number(p.get("msgId")));
            return sdk(0, "", null);
        case "/m/pm/getPmMultiBytes":
            return voice(account, p.get("pMid"));
        case "/m/pm/getPmLists":
        case "/m/pm/hasNewPm":
        case "/m/pm/getPm":
        case "/m/pm/getListMessages":
        case "/m/pm/startPm":
        case "/m/pm/startMediaPm":
        case "/m/pm/sendPm":
        case "/m/pm/sendMediaPm":
        case "/m/pm/getListMembers":
        case "/m/pm/addMember":
        case "/m/pm/modifySubject":
        case "/m/pm/quitPmList":
        case "/m/pm/deleteAllMsg":
        case "/m/newApi/getLatestMsg":
        case "/m/newApi/getAllMsg":
        case "/m/newApi/remind":
        case "/m/newApi/addTForSina":
        case "/m/newApi/addTForQQ":
        case "/m/gameinvite/gameInviteSucc":
            return account == null ? signedIn(null, null) : signedInRoute(path, p, account);
        default:
            return null;
        }
    }

    private JsonObject signedInRoute(String path, Map<String, String> p, JsonObject account) {
        long me = id(account);
        switch (path) {
        // ---------- 私信 ----------
        case "/m/pm/getPmLists":
            return sdk(0, "", sessionsOf(me));
        case "/m/pm/hasNewPm":
            return signedIn(account, hasNew(me));
        case "/m/pm/getPm":
            return pmWith(me, p.get("toUserId"));
        case "/m/pm/getListMessages":
            return messages(me, p);
        case "/m/pm/startPm":
        case "/m/pm/startMediaPm":
            return start(account, p, path.endsWith("MediaPm"));
        case "/m/pm/sendPm":
        case "/m/pm/sendMediaPm":
            return send(account, p, path.endsWith("MediaPm"));
        case "/m/pm/getListMembers":
            return members(me, p.get("pLid"));
        case "/m/pm/addMember":
            return addMembers(account, p);
        case "/m/pm/modifySubject":
        case "/m/pm/quitPmList":
        case "/m/pm/deleteAllMsg":
            return manage(account, path, p);
        // ---------- 系统消息与提醒 ----------
        case "/m/newApi/getLatestMsg":
            return sdk(0, "", latestSystemMessages(p));
        case "/m/newApi/getAllMsg":
            return sdk(0, "", systemPage(p));
        case "/m/newApi/remind":
            return signedIn(account, remind(me, number(p.get("time"))));
        // ---------- 微博分享与邀请 ----------
        case "/m/newApi/addTForSina":
        case "/m/newApi/addTForQQ":
            return weibo(account, path.endsWith("Sina") ? "sina" : "qq", p);
        case "/m/gameinvite/gameInviteSucc":
        default:
            return acceptInvite(account, p.get("uid"));
        }
    }

    // ---------- 给测试用的 ----------

    /**
     * 发一条新的系统消息（type 1 系统、2 公告、3 常见问题），返回其 id
     */
    public synchronized long postSystemMessage(long type, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", ++lastMessageId);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("createTime", now());
        systemSessions.get(type).getAsJsonArray("messages").add(message);
        return lastMessageId;
    }

    /** 上报的推送设备：{deviceId, deviceToken, userId（登录前为 null）}，按先后 */
    public synchronized List<JsonObject> pushDevices() {
        return new ArrayList<JsonObject>(pushDevices);
    }

    /** 上报过点击的推送消息 id，按先后 */
    public synchronized List<Long> clickedPushes() {
        return new ArrayList<Long>(clickedPushes);
    }

    /** 发出的微博：{site: sina/qq, userId, content, picture（上传文件 id，可为 null）} */
    public synchronized List<JsonObject> weiboPosts() {
        return new ArrayList<JsonObject>(weiboPosts);
    }

    /** 接受的邀请：{userId, inviter} */
    public synchronized List<JsonObject> acceptedInvites() {
        return new ArrayList<JsonObject>(acceptedInvites);
    }

    /** 会话里的消息（含语音消息的 file：上传文件 id），从旧到新 */
    public synchronized List<JsonObject> messagesOf(long sessionId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject message : sessions.get(sessionId).messages) {
            JsonObject copy = message.deepCopy();
            if (voices.containsKey(copy.get("pMid").getAsLong())) {
                copy.addProperty("file", voices.get(copy.get("pMid").getAsLong()));
            }
            list.add(copy);
        }
        return list;
    }

    /** 会话的成员 userId，会话不存在时为 null */
    public synchronized List<Long> membersOf(long sessionId) {
        return sessions.containsKey(sessionId) ? new ArrayList<Long>(sessions.get(sessionId).members) : null;
    }

    // ---------- 私信 ----------

    private static long id(JsonObject account) {
        return account.get("userId").getAsLong();
    }

    private static long number(String value) {
        try {
            return empty(value) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 严格递增的时间（毫秒），同一毫秒里先后发的消息也分得出先后 */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** 成员看得见的消息：清空之后的 */
    private static List<JsonObject> visible(Pm pm, long me) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        long cleared = pm.cleared.containsKey(me) ? pm.cleared.get(me) : 0;
        for (JsonObject message : pm.messages) {
            if (message.get("pMid").getAsLong() > cleared) {
                list.add(message);
            }
        }
        return list;
    }

    /** 会话在成员 me 看来的样子：一对一会话的对方、未读数、最后一条消息 */
    private JsonObject view(Pm pm, long me) {
        JsonObject s = new JsonObject();
        s.addProperty("pLid", pm.id);
        s.addProperty("authorId", pm.authorId);
        s.addProperty("pType", pm.type);
        s.addProperty("subject", pm.subject);
        s.addProperty("members", pm.members.size());
        s.addProperty("startTime", pm.startTime);
        if (pm.type == 1) {
            JsonObject other = store.byId(pm.members.get(0) == me ? pm.members.get(1) : pm.members.get(0));
            s.addProperty("toUserId", other.get("userId").getAsLong());
            s.addProperty("toUserNickname", other.get("nickname").getAsString());
            s.addProperty("toUserHeadImg", other.get("headImg").getAsString());
            s.addProperty("subject", other.get("nickname").getAsString());
        }
        List<JsonObject> visible = visible(pm, me);
        long read = pm.read.containsKey(me) ? pm.read.get(me) : 0;
        int unread = 0;
        for (JsonObject message : visible) {
            if (message.get("authorId").getAsLong() != me && message.get("pMid").getAsLong() > read) {
                unread++;
            }
        }
        s.addProperty("newCount", unread);
        s.addProperty("totalCount", visible.size());
        s.add("lastMsgView", visible.isEmpty() ? null : visible.get(visible.size() - 1));
        s.addProperty("new", unread > 0);
        return s;
    }

    /** 成员 me 的会话，最近有消息的在前 */
    private JsonArray sessionsOf(long me) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (Pm pm : sessions.values()) {
            if (pm.members.contains(me)) {
                mine.add(view(pm, me));
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(lastTime(b), lastTime(a)));
        JsonArray list = new JsonArray();
        for (JsonObject session : mine) {
            list.add(session);
        }
        return list;
    }

    private static long lastTime(JsonObject session) {
        JsonElement last = session.get("lastMsgView");
        return last == null || last.isJsonNull() ? session.get("startTime").getAsLong()
                : last.getAsJsonObject().get("createTime").getAsLong();
    }

    private boolean hasNew(long me) {
        for (Pm pm : sessions.values()) {
            if (pm.members.contains(me) && view(pm, me).get("new").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** 两人之间的一对一会话，没有时为 null */
    private Pm between(long me, long other) {
        for (Pm pm : sessions.values()) {
            if (pm.type == 1 && pm.members.contains(me) && pm.members.contains(other)) {
                return pm;
            }
        }
        return null;
    }

    /** 与 toUserId 的一对一会话；还没有会话时答复 11101（聊天界面留着，第一条消息发起会话） */
    private JsonObject pmWith(long me, String toUserId) {
        JsonObject other = store.byId(number(toUserId));
        if (other == null) {
            return sdk(101428, "", null);
        }
        Pm pm = between(me, number(toUserId));
        return pm == null ? sdk(11101, "还没有与对方的会话", null) : sdk(0, "", view(pm, me));
    }

    /** 会话与成员的检查：会话不存在 101440，不是成员 101441；通过时为 null */
    private JsonObject refuse(Pm pm, long me) {
        return pm == null ? sdk(101440, "", null) : pm.members.contains(me) ? null : sdk(101441, "", null);
    }

    /** 会话最后 count 条看得见的消息（从旧到新），并记为已读 */
    private JsonObject messages(long me, Map<String, String> p) {
        Pm pm = sessions.get(number(p.get("pLid")));
        if (refuse(pm, me) != null) {
            return refuse(pm, me);
        }
        List<JsonObject> visible = visible(pm, me);
        long count = number(p.get("count")) > 0 ? number(p.get("count")) : visible.size();
        JsonArray list = new JsonArray();
        for (int i = (int) Math.max(0, visible.size() - count); i < visible.size(); i++) {
            list.add(visible.get(i));
        }
        if (!pm.messages.isEmpty()) {
            pm.read.put(me, pm.messages.get(pm.messages.size() - 1).get("pMid").getAsLong());
        }
        return sdk(0, "", list);
    }

    /**
     * 新消息：文字（type 0）要有内容，语音（type 1）要有上传的文件；答复中的错误码时为 null
     */
    private JsonObject message(JsonObject author, Pm pm, Map<String, String> p, boolean voice) {
        JsonObject message = new JsonObject();
        message.addProperty("pLid", pm.id);
        message.addProperty("pMid", ++lastMessageId);
        message.addProperty("type", voice ? 1 : 0);
        message.addProperty("message", voice ? "" : p.get("message"));
        message.addProperty("voiceSec", voice ? number(p.get("voiceSec")) : 0);
        message.addProperty("authorId", id(author));
        message.addProperty("nickname", author.get("nickname").getAsString());
        message.addProperty("headImg", author.get("headImg").getAsString());
        message.addProperty("createTime", now());
        if (voice) {
            voices.put(lastMessageId, p.get("file"));
        }
        pm.messages.add(message);
        pm.read.put(id(author), lastMessageId);
        return message;
    }

    /** 文字为空时 101426，语音没有文件时 101014；可以发时为 null */
    private static JsonObject refuseContent(Map<String, String> p, boolean voice) {
        if (voice) {
            return empty(p.get("file")) ? sdk(101014, "", null) : null;
        }
        return empty(p.get("message")) || p.get("message").trim().isEmpty() ? sdk(101426, "", null) : null;
    }

    /** 向 toUserId 发第一条消息：没有会话时建立一对一会话，答复会话（lastMsgView 为这条消息） */
    private JsonObject start(JsonObject account, Map<String, String> p, boolean voice) {
        long me = id(account), to = number(p.get("toUserId"));
        if (store.byId(to) == null) {
            return sdk(101428, "", null);
        }
        if (to == me) {
            return sdk(101438, "", null);
        }
        if (refuseContent(p, voice) != null) {
            return refuseContent(p, voice);
        }
        Pm pm = between(me, to);
        if (pm == null) {
            pm = newSession(1, me, "");
            pm.members.add(to);
        }
        message(account, pm, p, voice);
        return sdk(0, "", view(pm, me));
    }

    private Pm newSession(int type, long author, String subject) {
        Pm pm = new Pm();
        pm.id = ++lastSessionId;
        pm.type = type;
        pm.authorId = author;
        pm.subject = subject;
        pm.startTime = now();
        pm.members.add(author);
        sessions.put(pm.id, pm);
        return pm;
    }

    private JsonObject send(JsonObject account, Map<String, String> p, boolean voice) {
        Pm pm = sessions.get(number(p.get("pLid")));
        if (refuse(pm, id(account)) != null) {
            return refuse(pm, id(account));
        }
        if (refuseContent(p, voice) != null) {
            return refuseContent(p, voice);
        }
        return sdk(0, "", message(account, pm, p, voice));
    }

    /** 语音文件的内容；不是会话成员或没有这条语音时为空 */
    private byte[] voice(JsonObject account, String pMid) {
        String file = voices.get(number(pMid));
        if (account == null || file == null) {
            return new byte[0];
        }
        for (Pm pm : sessions.values()) {
            for (JsonObject message : pm.messages) {
                if (message.get("pMid").getAsLong() == number(pMid) && pm.members.contains(id(account))) {
                    return store.uploaded(file) == null ? new byte[0] : store.uploaded(file);
                }
            }
        }
        return new byte[0];
    }

    private JsonObject members(long me, String pLid) {
        Pm pm = sessions.get(number(pLid));
        if (refuse(pm, me) != null) {
            return refuse(pm, me);
        }
        JsonArray list = new JsonArray();
        for (long member : pm.members) {
            JsonObject user = store.byId(member);
            JsonObject item = new JsonObject();
            item.addProperty("id", member);
            item.addProperty("headImg", user.get("headImg").getAsString());
            item.addProperty("nickname", user.get("nickname").getAsString());
            list.add(item);
        }
        return sdk(0, "", list);
    }

    /** 提示消息（type 3），如“某某邀请某某加入了群聊” */
    private void alert(JsonObject author, Pm pm, String text) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("message", text);
        message(author, pm, p, false).addProperty("type", 3);
    }

    /**
     * 邀请成员：pLid 为群聊时加入其中；为 0 或一对一会话时建立新的群聊（一对一的对方也在内），主题为成员的昵称。
     * 没有新成员时 101439，有不存在的用户时 101428
     */
    private JsonObject addMembers(JsonObject account, Map<String, String> p) {
        long me = id(account);
        Pm pm = sessions.get(number(p.get("pLid")));
        if (pm != null && refuse(pm, me) != null) {
            return refuse(pm, me);
        }
        List<Long> invited = new ArrayList<Long>();
        for (String member : empty(p.get("members")) ? new String[0] : p.get("members").split(",")) {
            if (store.byId(number(member)) == null) {
                return sdk(101428, "", null);
            }
            if (number(member) != me && (pm == null || pm.type == 1 || !pm.members.contains(number(member)))
                    && !invited.contains(number(member))) {
                invited.add(number(member));
            }
        }
        if (invited.isEmpty()) {
            return sdk(101439, "", null);
        }
        if (pm == null || pm.type == 1) {
            List<Long> others = pm == null ? new ArrayList<Long>() : new ArrayList<Long>(pm.members);
            others.remove(me);
            pm = newSession(2, me, "");
            pm.members.addAll(others);
        }
        StringBuilder names = new StringBuilder();
        for (long member : invited) {
            if (!pm.members.contains(member)) {
                pm.members.add(member);
            }
            names.append(names.length() == 0 ? "" : "、").append(store.byId(member).get("nickname").getAsString());
        }
        if (pm.subject.isEmpty()) {
            StringBuilder subject = new StringBuilder();
            for (long member : pm.members) {
                subject.append(subject.length() == 0 ? "" : "、").append(store.byId(member).get("nickname").getAsString());
            }
            pm.subject = subject.toString();
        }
        alert(account, pm, account.get("nickname").getAsString() + "邀请" + names + "加入了群聊");
        return sdk(0, "", view(pm, me));
    }

    /** 群聊改名（只有创建者）、退出群聊（最后一人退出时会话删除）、清空自己看到的记录 */
    private JsonObject manage(JsonObject account, String path, Map<String, String> p) {
        long me = id(account);
        Pm pm = sessions.get(number(p.get("pLid")));
        if (refuse(pm, me) != null) {
            return refuse(pm, me);
        }
        if (path.endsWith("deleteAllMsg")) {
            pm.cleared.put(me, lastMessageId);
            return sdk(0, "", null);
        }
        if (pm.type != 2) {
            return sdk(101442, "", null);
        }
        if (path.endsWith("modifySubject")) {
            if (pm.authorId != me) {
                return sdk(101441, "", null);
            }
            if (empty(p.get("subject")) || p.get("subject").trim().isEmpty()) {
                return sdk(122, "", null);
            }
            pm.subject = p.get("subject").trim();
            return sdk(0, "", null);
        }
        pm.members.remove(me);
        if (pm.members.isEmpty()) {
            sessions.remove(pm.id);
        } else {
            alert(account, pm, account.get("nickname").getAsString() + "退出了群聊");
        }
        return sdk(0, "", null);
    }

    // ---------- 系统消息与提醒 ----------

    private static JsonObject systemSession(JsonObject seed, JsonArray messages) {
        JsonObject session = new JsonObject();
        session.addProperty("type", seed.get("type").getAsLong());
        session.addProperty("icon", seed.get("icon").getAsString());
        session.addProperty("name", seed.get("name").getAsString());
        session.addProperty("sys_isHasNew", messages.size() > 0);
        session.add("msgList", messages);
        return session;
    }

    /** 各系统会话中比给出的 id（noticeId 公告、systemId 系统、faqId 常见问题）新的消息，新的在前 */
    private JsonArray latestSystemMessages(Map<String, String> p) {
        Map<Long, Long> after = new HashMap<Long, Long>();
        after.put(1L, number(p.get("systemId")));
        after.put(2L, number(p.get("noticeId")));
        after.put(3L, number(p.get("faqId")));
        JsonArray list = new JsonArray();
        for (JsonObject seed : systemSessions.values()) {
            JsonArray newer = new JsonArray();
            JsonArray all = seed.getAsJsonArray("messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getAsJsonObject().get("id").getAsLong() > after.get(seed.get("type").getAsLong())) {
                    newer.add(all.get(i));
                }
            }
            list.add(systemSession(seed, newer));
        }
        return list;
    }

    /** 某类系统消息的第 page 页（从 1 起，每页 SYSTEM_PAGE 条），新的在前；没有这一类时为空 */
    private JsonArray systemPage(Map<String, String> p) {
        JsonArray page = new JsonArray();
        JsonObject seed = systemSessions.get(number(p.get("type")));
        long from = (Math.max(1, number(p.get("page"))) - 1) * SYSTEM_PAGE;
        if (seed != null) {
            JsonArray all = seed.getAsJsonArray("messages");
            for (long i = all.size() - 1 - from; i >= 0 && i > all.size() - 1 - from - SYSTEM_PAGE; i--) {
                page.add(all.get((int) i));
            }
        }
        return page;
    }

    /**
     * time 之后最新的提醒：别人发给 me 的私信（type 3，标题为发送人）或系统消息（type 2）；没有时为 null
     */
    private JsonObject remind(long me, long time) {
        JsonObject latest = null;
        for (JsonObject seed : systemSessions.values()) {
            for (JsonElement e : seed.getAsJsonArray("messages")) {
                JsonObject message = e.getAsJsonObject();
                if (message.get("createTime").getAsLong() > time
                        && (latest == null || message.get("createTime").getAsLong() > latest.get("time").getAsLong())) {
                    latest = reminder(2, message.get("title").getAsString(), message.get("content").getAsString(),
                            message.get("createTime").getAsLong());
                }
            }
        }
        for (Pm pm : sessions.values()) {
            for (JsonObject message : pm.members.contains(me) ? visible(pm, me) : new ArrayList<JsonObject>()) {
                if (message.get("authorId").getAsLong() != me && message.get("createTime").getAsLong() > time
                        && (latest == null || message.get("createTime").getAsLong() > latest.get("time").getAsLong())) {
                    latest = reminder(3, message.get("nickname").getAsString(),
                            message.get("type").getAsInt() == 1 ? "[语音]" : message.get("message").getAsString(),
                            message.get("createTime").getAsLong());
                }
            }
        }
        return latest;
    }

    private static JsonObject reminder(int type, String title, String content, long time) {
        JsonObject reminder = new JsonObject();
        reminder.addProperty("type", type);
        reminder.addProperty("title", title);
        reminder.addProperty("content", content);
        reminder.addProperty("time", time);
        return reminder;
    }

    // ---------- 微博分享与邀请 ----------

    /** 发微博：账户要已绑定该微博，内容 1 到 140 字；图片可有可无 */
    private JsonObject weibo(JsonObject account, String site, Map<String, String> p) {
        if (!account.getAsJsonObject("bindRelation").get(site).getAsBoolean()) {
            return sdk(1, "sina".equals(site) ? "请先绑定新浪微博" : "请先绑定腾讯微博", null);
        }
        if (empty(p.get("content")) || p.get("content").length() > 140) {
            return sdk(122, "", null);
        }
        JsonObject post = new JsonObject();
        post.addProperty("site", site);
        post.addProperty("userId", id(account));
        post.addProperty("content", p.get("content"));
        post.addProperty("picture", p.get("file"));
        weiboPosts.add(post);
        return sdk(0, "", null);
    }

    /** 通过邀请链接进入游戏的账户接受邀请人 uid（已有的另一个账户） */
    private JsonObject acceptInvite(JsonObject account, String uid) {
        if (store.byId(number(uid)) == null || number(uid) == id(account)) {
            return sdk(1, "邀请人不存在", null);
        }
        JsonObject invite = new JsonObject();
        invite.addProperty("userId", id(account));
        invite.addProperty("inviter", number(uid));
        acceptedInvites.add(invite);
        return sdk(0, "", null);
    }
}
