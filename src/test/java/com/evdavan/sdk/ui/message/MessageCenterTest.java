/*
 * Robolectric tests of the SDK message center: the session list, private text and voice chat, chat
 * settings, system messages with their paged history, and background sync. signIn gives every test
 * the same start. It clears static singletons left by earlier tests, creates three accounts on a
 * fresh stub server and logs the first one in. It then waits until login has synced three system
 * sessions into the local chat tables. Other users' actions go directly through ApiClient or the
 * stub's MessageRoutes, and results are checked both on screen, by polling text with shows, and on
 * the server.
 */
package com.evdavan.sdk.ui.message;

import static com.evdavan.sdk.ui.AccountScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AudioManager;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.MessageRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * SDK 的消息中心：会话列表、私信（文字与语音）、群聊设置、系统消息与其历史、登录后的同步
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageCenterTest {

    /**
     * A new stub server for each test; signIn seeds its three accounts.
     */
    @Rule
    public final StubServer server = new StubServer();
    /**
     * Robolectric's application, used as the context for every SDK call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in account as the SDK holds it after login; bob and carol are built from the
     * stub's records and only act through ApiClient.
     */
    private Account me;
    private Account bob;
    private Account carol;

    /** 游戏初始化 SDK，阿丽登录（登录完成时同步系统消息）；阿博与小卡是另外两个账户 */
    @Before
    public void signIn() throws Exception {
        // 同一进程里先前的测试留下的静态状态：欢迎提示不在这次的窗口里，聊天数据库的单例开着上次的库
        for (Field left : new Field[] {ToastUtil.class.getDeclaredField("welcomeView"),
                ChatDataManager.class.getDeclaredField("instance")}) {
            // Both fields are static, so they are set to null on the class itself, with no
            // instance.
            left.setAccessible(true);
            left.set(null, null);
        }
        // This record is not kept: me is read back from the SDK after login and carries the token
        // login issued.
        server.getStore().createAccount("alice", "阿丽", "pw");
        bob = account(server.getStore().createAccount("bob", "阿博", "pw"));
        carol = account(server.getStore().createAccount("carol", "小卡", "pw"));
        EvdavanPlatform.getInstance().initAppInfo(app, 1001, "stub-app-key", 1);
        AccountLoginHelper.loginByPassword(app, "alice", "pw");
        SdkCore.getInstance().login(app);
        me = SdkCore.getInstance().getAccount(app);
        // 登录时在后台把三个系统会话同步到本地表，会话列表打开时读的是本地表
        until(() -> ChatDataManager.getInstance(app).getSystemSessions(me).size() == 3);
    }

    /** 登录时的欢迎提示收起，不留给之后的测试 */
    @After
    public void hideWelcome() {
        ToastUtil.hideWelcome(app);
    }

    /**
     * Copies only the id and the token, which is what ApiClient uses in these tests to act as that
     * user.
     */
    private static Account account(JsonObject json) {
        Account account = new Account();
        account.setUserId(json.get("userId").getAsInt());
        account.setToken(json.get("token").getAsString());
        return account;
    }

    private int id(String name) {
        // Resolves a view id by resource name in the app's package; an unknown name gives 0, so
        // findViewById then finds nothing.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** 直到屏幕上出现这段文字 */
    private static void shows(final Activity activity, final String text) throws Exception {
        // until reports a timeout as an AssertionError; it is rethrown with the screen's current
        // texts so a failure shows what was there.
        try {
            until(() -> Screen.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("屏幕上没有“" + text + "”：" + Screen.texts(activity));
        }
    }

    /** 点列表中第一个满足条件的项 */
    private static void clickItem(AdapterView<?> list, Class<?> type, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // A null text matches any item of the type; otherwise the item's toString must contain
            // the text.
            if (type.isInstance(item) && (text == null || item.toString().contains(text))) {
                // Position and id are both i, and no row view is passed.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("列表中没有 " + text);
    }

    private static Friend friend(Account account, String nickname) {
        Friend friend = new Friend();
        friend.setUserId(account.getUserId());
        friend.setNickname(nickname);
        return friend;
    }

    /** 好友列表此前已经取到（FriendManager 的缓存），邀请界面从中选人 */
    private void friendsLoaded() throws Exception {
        // Order matters: clickItem with no text picks the first Friend offered.
        List<Friend> friends = new ArrayList<Friend>();
        friends.add(friend(bob, "阿博"));
        friends.add(friend(carol, "小卡"));
        // The cache is a private field, set through reflection so that no friend request is
        // needed.
        Field cache = FriendManager.class.getDeclaredField("friends");
        cache.setAccessible(true);
        cache.set(FriendManager.getInstance(), friends);
    }

    private void confirmDialog() {
        // Clicks the confirm button of the most recent dialog, found by id among the dialog's own
        // views.
        ShadowDialog.getLatestDialog().findViewById(id("positiveButton")).performClick();
    }

    /** 账户最近有消息的会话 */
    private long latestSession(Account account) {
        // Takes the first session the server returns for the account, which the doc comment calls
        // the latest.
        return new ApiClient(app).getSessions(account).getResult().get(0).getSessionId();
    }

    /**
     * 会话列表：别人发来的私信与登录时同步到本地的公告、系统消息、常见问题；右上角发起聊天，选好友后建立群聊并进入
     */
    @Test
    public void conversationListShowsChatsAndSyncedSystemSessionsAndStartsChats() throws Exception {
        // Another user sends a private message to the signed-in account, so a session exists
        // before the list opens.
        new ApiClient(app).createSessionWithMessage(bob, me.getUserId() + "", "你好");
        Activity list = Screen.launch(MessageActivity.class, MessageActivity.newSystemMessageIntent(app));
        // 私信与登录时在后台同步的系统会话各自到达
        for (String text : new String[] {"你好", "阿博", "公告", "版本更新", "系统消息", "绑定提醒", "常见问题", "游客账号如何保留？"}) {
            shows(list, text);
        }
        // Opening the list adds no system sessions; there are still exactly 3.
        assertEquals(3, ChatDataManager.getInstance(app).getSystemSessions(me).size());

        friendsLoaded();
        ((ViewGroup) list.findViewById(id("lib_extra_layout"))).getChildAt(0).performClick();
        shows(list, "小卡");
        // With no text, the first Friend in the list is chosen, the first one added in
        // friendsLoaded.
        clickItem((AdapterView<?>) list.findViewById(id("lib_listview")), Friend.class, null);
        // Confirms the choice, which creates the group and enters it.
        list.findViewById(id("lib_right_layout")).performClick();
        shows(list, "阿丽邀请阿博加入了群聊");
        long group = latestSession(me);
        // The new group holds the signed-in user and the invited friend, in that order.
        assertEquals("[" + me.getUserId() + ", " + bob.getUserId() + "]", server.area(MessageRoutes.class).membersOf(group).toString());
    }

    /**
     * 私信：与还没有会话的人聊天，第一条文字建立会话，之后的语音（按住录音）发到这个会话；对方发来的语音下载后播放
     */
    @Test
    public void chatSendsTextAndVoiceAndPlaysReceivedVoice() throws Exception {
        Activity chat = Screen.launch(MessageActivity.class, MessageActivity.newChatIntent(app, bob.getUserId() + "", "阿博"));
        // No session exists yet, so the chat starts empty.
        shows(chat, "暂无消息");
        ((EditText) chat.findViewById(id("lib_reply_edit"))).setText("周末一起打副本？");
        chat.findViewById(id("lib_message_send")).performClick();
        shows(chat, "周末一起打副本？");
        // The first text created the session on the server; its id is read for the checks below.
        long session = latestSession(me);

        // Switches the input from the keyboard to the press-and-hold voice button.
        chat.findViewById(id("lib_voice_to_keyboard_textview")).performClick();
        View voice = chat.findViewById(id("lib_send_voice_message_button"));
        assertEquals(View.VISIBLE, voice.getVisibility());
        long down = SystemClock.uptimeMillis();
        // A touch down at (5, 5) starts the hold; the up event below reuses the same down time, so
        // the two form one gesture.
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Each of five rounds sleeps 300 ms of real time and advances the main looper by 300 ms,
        // holding the button about 1500 ms; the row and the stored voiceSec both show 1.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shows(chat, "1\"语音");
        List<JsonObject> sent = server.area(MessageRoutes.class).messagesOf(session);
        // The text and the voice message, in the order they were sent.
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(1).get("type").getAsInt());
        assertEquals(1, sent.get(1).get("voiceSec").getAsInt());
        // The uploaded file must hold at least 16000 bytes (8000 × 2).
        assertTrue(server.getStore().uploaded(sent.get(1).get("file").getAsString()).length >= 8000 * 2);

        File recorded = new File(app.getCacheDir(), "bob.pcm");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            // 32000 zero bytes, sent below with a length of 2, which the chat shows as 2 seconds.
            out.write(new byte[8000 * 2 * 2]);
        }
        // Sent as the other user, so it arrives as a received voice message in the same session.
        long received = new ApiClient(app).sendVoiceMessage(bob, session, recorded.getPath(), 2).getResult().getMessageId();
        // A new chat screen is launched so that it loads the received message.
        Activity again = Screen.launch(MessageActivity.class, MessageActivity.newChatIntent(app, bob.getUserId() + "", "阿博"));
        shows(again, "2\"语音");
        View receivedRow = null;
        ViewGroup rows = (ViewGroup) again.findViewById(id("lib_message_listview"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Keeps the last received-voice row among the list's children.
            receivedRow = rows.getChildAt(i) instanceof ReceivedAudioMessageView ? rows.getChildAt(i) : receivedRow;
        }
        receivedRow.findViewById(id("lib_message_linearlayout")).performClick();
        // Playback starts after the tap, so the test polls for it.
        until(() -> AudioManager.getInstance().getPlayingMessage() != null);
        assertEquals(received, AudioManager.getInstance().getPlayingMessage().getMessageId());
        // The cached download has the same 32000 bytes that were sent.
        assertEquals(8000 * 2 * 2, new File(CacheManager.getInstance(app).getAudioCache().getFilePath("audio", received + "")).length());
    }

    /**
     * 聊天信息：一对一会话可以清空自己看到的记录；邀请好友把一对一会话变成群聊；群主改群名；退出群聊后会话从本地删除
     */
    @Test
    public void groupChatSettingsClearInviteRenameAndQuit() throws Exception {
        new ApiClient(app).createSessionWithMessage(bob, me.getUserId() + "", "在吗");
        long pair = latestSession(me);
        Activity chat = Screen.launch(MessageActivity.class, MessageActivity.newChatIntent(app, bob.getUserId() + "", "阿博"));
        shows(chat, "在吗");
        // Opens the chat info screen, which for a one-to-one session offers clearing the history.
        chat.findViewById(id("lib_right_layout")).performClick();
        shows(chat, "清空聊天记录");
        // In a one-to-one session the same button that quits a group clears the history, after
        // confirmation.
        chat.findViewById(id("lib_quit_group_chat")).performClick();
        confirmDialog();
        shows(chat, "消息");
        // Clearing is per user: the signed-in account sees no messages, while the other account
        // still has its one.
        assertTrue(new ApiClient(app).getMessages(me, pair, 50).getResult().isEmpty());
        assertEquals(1, new ApiClient(app).getMessages(bob, pair, 50).getResult().size());

        friendsLoaded();
        // Reopens the one-to-one session from the session list.
        clickItem((AdapterView<?>) chat.findViewById(id("lib_session_listview")), Session.class, "阿博");
        shows(chat, "发送");
        chat.findViewById(id("lib_right_layout")).performClick();
        shows(chat, "邀请");
        ViewGroup grid = (ViewGroup) chat.findViewById(id("lib_member_layout"));
        // The last cell in the member grid is the invite entry.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(id("lib_head")).performClick();
        shows(chat, "小卡");
        // Current members are not offered, so only the third account is listed.
        assertFalse(Screen.texts(chat).contains("阿博"));
        clickItem((AdapterView<?>) chat.findViewById(id("lib_listview")), Friend.class, null);
        chat.findViewById(id("lib_right_layout")).performClick();
        shows(chat, "阿丽、阿博、小卡");
        // The invitation turned the session into a group; its id is read from the server for the
        // membership check.
        long group = latestSession(me);

        chat.findViewById(id("lib_right_layout")).performClick();
        shows(chat, "退出群聊");
        // Opens the group settings; the save button shows that the rename form is up.
        chat.findViewById(id("lib_group_chat_info_setting_layout")).performClick();
        shows(chat, "保存");
        ((EditText) chat.findViewById(id("groupchat_name"))).setText("开黑群");
        chat.findViewById(id("save_groupchat_name")).performClick();
        shows(chat, "退出群聊");
        assertTrue(Screen.texts(chat).contains("开黑群"));
        // The new name reaches the server, as seen from the other member's session list.
        assertEquals("开黑群", new ApiClient(app).getSessions(bob).getResult().get(0).getSubject());

        chat.findViewById(id("lib_quit_group_chat")).performClick();
        confirmDialog();
        shows(chat, "消息");
        // Quitting removes only the signed-in user on the server; the other two stay.
        assertEquals("[" + bob.getUserId() + ", " + carol.getUserId() + "]", server.area(MessageRoutes.class).membersOf(group).toString());
        // The session is also gone from the local table.
        for (Session session : ChatDataManager.getInstance(app).getSessions(me)) {
            assertTrue(session.getSessionId() != group);
        }
    }

    /**
     * 系统消息：点公告看本地存的全部公告；历史消息从服务器按页取，新的在前，取完时提示并不再加载
     */
    @Test
    public void systemMessagesShowLocalOnesAndPageTheHistory() throws Exception {
        final Activity list = Screen.launch(MessageActivity.class, MessageActivity.newSystemMessageIntent(app));
        shows(list, "公告");
        // Opens the notice session, whose screen lists the locally stored notices.
        clickItem((AdapterView<?>) list.findViewById(id("lib_session_listview")), SystemSession.class, "公告");
        shows(list, "历史消息");
        final AdapterView<?> notices = (AdapterView<?>) list.findViewById(id("lib_system_message_listview"));
        until(() -> titles(notices).size() == 7);

        list.findViewById(id("lib_right_layout")).performClick();
        // The history replaces the list view, so the wait is for a different view object before
        // the cast.
        until(() -> list.findViewById(id("lib_system_message_listview")) != notices);
        final RefreshListView history = (RefreshListView) list.findViewById(id("lib_system_message_listview"));
        // The first history page has 5 items.
        until(() -> titles(history).size() == 5);
        // The load-more listener is private; calling it directly does what pulling up the list
        // would.
        Field listener = RefreshListView.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((RefreshListView.RefreshListener) listener.get(history)).more();
        // The second page adds the last 2, making 7.
        until(() -> titles(history).size() == 7);
        ((RefreshListView.RefreshListener) listener.get(history)).more();
        // A third request finds nothing more and shows the end toast.
        until(() -> "已经加载完全部消息了".equals(ShadowToast.getTextOfLatestToast()));
        // Newest first, across both pages.
        assertEquals("[版本更新, 竞技场赛季, 新英雄上线, 充值返利, 春节活动, 停服维护, 新服开启]", titles(history).toString());
    }

    private static List<String> titles(AdapterView<?> list) {
        List<String> titles = new ArrayList<String>();
        // A missing adapter gives an empty list; only SystemMessage items are counted, so other
        // rows are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SystemMessage) {
                titles.add(((SystemMessage) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /**
     * 后台同步：登录、登录界面隐藏与打开个人中心时，只取比本地最新的更新的系统消息；私信未读时记下本地状态
     */
    @Test
    public void syncOnLoginHideAndAccountHomeFetchesOnlyNewerMessages() throws Exception {
        // The same wait as in signIn, so the login sync has finished before the flags are read.
        until(() -> ChatDataManager.getInstance(app).getSystemSessions(me).size() == 3);
        assertTrue(PreferenceStore.getInstance().getMessageStore().hasNewMessage(app));
        // hasLocalLogin is still false before there is any unread private message.
        assertFalse(SdkCore.hasLocalLogin(app));
        // Clears the new-message flag on every system session so that only the next sync can set
        // one.
        for (SystemSession session : ChatDataManager.getInstance(app).getSystemSessions(me)) {
            ChatDataManager.getInstance(app).clearSystemSessionNewMessage(me, session);
        }

        // An unread private message and a new notice in system session 2 are created on the server
        // only.
        new ApiClient(app).createSessionWithMessage(bob, me.getUserId() + "", "你好");
        final long notice = server.area(MessageRoutes.class).postSystemMessage(2, "周末双倍", "周末双倍经验");
        // Hiding the login screen starts a sync; the wait needs both the new notice id and the
        // local state the unread message sets.
        SdkCore.getInstance().hideLoginPlatform(app);
        until(() -> ChatDataManager.getInstance(app).getSystemMessageId(me, 2) == notice && SdkCore.hasLocalLogin(app));
        // Session 1 still ends at id 103, since nothing newer was posted there.
        assertEquals(103, ChatDataManager.getInstance(app).getSystemMessageId(me, 1));
        for (SystemSession session : ChatDataManager.getInstance(app).getSystemSessions(me)) {
            // Only session 2 received something new, so only it is flagged.
            assertEquals(session.getSessionId() == 2, session.isHasNewMessage());
        }

        final long faq = server.area(MessageRoutes.class).postSystemMessage(3, "怎样加好友？", "在好友界面搜索昵称。");
        // Opening the account home runs another sync, which brings in the new item in session 3.
        EvdavanPlatform.getInstance().startAccountHome(app);
        until(() -> ChatDataManager.getInstance(app).getSystemMessageId(me, 3) == faq);
    }
}
