/*
 * Covers the friend features opened from the account home: the friend list with pending requests,
 * finding a user by phone or email, requests sent through the game API, the address book, a
 * third-party followers list and nearby players. Accounts are looked up by username on the stub
 * server. Server state is seeded or checked directly through CommunityRoutes and ApiClient
 * alongside what the screens show. Row buttons are clicked on views built from the list adapter.
 * Pages behind web flows are fetched through the rewritten server address.
 */
package com.evdavan.sdk.ui.friend;

import static com.evdavan.sdk.ui.GameSession.find;
import static com.evdavan.sdk.ui.GameSession.items;
import static com.evdavan.sdk.ui.GameSession.next;
import static com.evdavan.sdk.ui.GameSession.tap;
import static com.evdavan.sdk.ui.GameSession.type;
import static com.evdavan.sdk.ui.GameSession.waitFor;
import static com.evdavan.sdk.ui.GameSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.UserLbsView;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.GameSession;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.start.DeviceContacts;
import com.evdavan.stubserver.CommunityRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.syvetro.net.ServerSetting;
import com.tencent.map.geolocation.TencentLocationManager;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest {

	@Rule
	public final StubServer server = new StubServer();

	Account player(String username) {
		// Resolves a seeded account by username on this test's stub server.
		return GameSession.player(server, username);
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < items(list).getCount(); i++) {
			// A trailing '?' marks a FriendRequest row. One list of strings then records both the
			// order and which rows are pending. Without an adapter the list is empty.
			names.add(((AbsFriend) items(list).getItem(i)).getNickname() + (items(list).getItem(i) instanceof FriendRequest ? "?" : ""));
		}
		return names;
	}

	/** 点列表第 position 项里 id 为 idName 的按钮 */
	static void tapInRow(ListView list, int position, String idName) {
		Activity activity = (Activity) list.getContext();
		// Builds a fresh row view through the adapter rather than using an on-screen child, and
		// resolves the id by name in the activity's package. Idling afterwards runs the work the
		// click posted.
		items(list).getView(position, null, list).findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()))
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 好友列表：新的好友请求在前（带附言），好友在后；同意一个（成为好友，排进好友里），拒绝一个，长按删除一个好友；服务器上的好友随之改变
	 */
	@Test
	public void friendListAcceptsDeniesAndDeletes() {
		Account cm = player("cm@mail.test");
		Account axe = player("axe2014");
		// Adds one pending request. Together with the one already on the server, home counts two.
		server.area(CommunityRoutes.class).sendFriendRequest(cm.getUserId(), axe.getUserId(), "加个好友吧", 1001);
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		game.startAccountHome();
		Activity home = next();
		waitForText(home, "有2个好友申请");
		tap(home, "lib_friend_layout");
		Activity friends = next();
		ListView list = (ListView) find(friends, "lib_friend_listview");
		waitFor("好友列表", () -> names(list).equals(Arrays.asList("冰女?", "火女莉娜?", "屠夫", "流浪剑客")));
		waitForText(friends, "加个好友吧");

		// Row 1 is the seeded request. Accepting keeps its row, now AGREE, and appends the sender
		// as a friend at the end.
		tapInRow(list, 1, "agree_friend_request");
		waitFor("同意", () -> names(list).equals(Arrays.asList("冰女?", "火女莉娜?", "屠夫", "流浪剑客", "火女莉娜")));
		assertEquals(FriendRequest.AgreeState.AGREE, ((FriendRequest) items(list).getItem(1)).getAgreeState());
		tapInRow(list, 0, "deny_friend_request");
		waitFor("拒绝", () -> ((FriendRequest) items(list).getItem(0)).getAgreeState() == FriendRequest.AgreeState.DENY);

		// Long-click position 3 removes the third item, so this list's positions count one header
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		tap(friends, "positiveButton");
		waitFor("删除", () -> names(list).equals(Arrays.asList("冰女?", "火女莉娜?", "流浪剑客", "火女莉娜")));

		List<String> onServer = new ArrayList<String>();
		// The server must agree with the list: only the two remaining friends, no pending
		// requests, and the denied sender is not a friend.
		for (Friend friend : new ApiClient(friends).getFriends(axe).getResult()) {
			onServer.add(friend.getNickname());
		}
		assertEquals(Arrays.asList("流浪剑客", "火女莉娜"), onServer);
		assertTrue(new ApiClient(friends).getFriendRequests(axe).getResult().isEmpty());
		assertFalse(new ApiClient(friends).getFriendInfo(cm, axe.getUserId()).getResult().isFriend());
	}

	/** id 为 agree 的好友请求的来源（在 to 看来） */
	static FriendRequest requestFrom(ApiClient client, Account to, long from) {
		// Scans the requests pending for to and returns the one whose sender id is from, or null
		// if there is none.
		for (FriendRequest request : client.getFriendRequests(to).getResult()) {
			if (request.getUserId() == from) {
				return request;
			}
		}
		return null;
	}

	/**
	 * 按手机号/邮箱找人：格式不对时提示；按邮箱找到的玩家打开资料（论坛资料、来源），加好友须写验证信息，发出后对方收到请求，
	 * 同意后在我的好友里，来源仍是“通过邮箱找到”；资料页的私信打开与他的会话
	 */
	@Test
	public void findUserByEmailViewProfileAndSendRequest() {
		Account cm = player("cm@mail.test");
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		game.startAccountHome();
		Activity home = next();
		waitForText(home, "好友");
		tap(home, "lib_friend_layout");
		Activity friends = next();
		waitForText(friends, "流浪剑客");
		tap(friends, "lib_right_layout");
		tap(friends, "add_friend_from_phone_email");
		type(friends, "input_phone_or_email", "12345");
		tap(friends, "lib_search_button");
		assertEquals("手机号或邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		// The upper-case email still finds the player, so the lookup accepts a different case.
		type(friends, "input_phone_or_email", "CM@mail.test");
		tap(friends, "lib_search_button");
		Activity profile = next();
		waitForText(profile, "通过邮箱找到");
		waitForText(profile, "初级玩家");
		assertTrue(GameSession.shows(profile, "冰女"));

		tap(profile, "lib_right_layout");
		Activity request = next();
		// A single space is refused as empty, so the message is trimmed before the check.
		type(request, "lib_check_msg", " ");
		tap(request, "confirm");
		assertEquals("好友请求验证信息不能为空！", ShadowToast.getTextOfLatestToast());
		type(request, "lib_check_msg", "一起开黑吧");
		tap(request, "confirm");
		waitFor("发送成功", request::isFinishing);
		ApiClient client = new ApiClient(request);
		assertEquals("一起开黑吧", requestFrom(client, cm, player("axe2014").getUserId()).getRequestMsg());
		// The other side accepts through the API, completing the friendship without a second
		// screen.
		assertEquals(0, client.respondFriendInvite(cm, player("axe2014").getUserId(), true).getCode());
		Friend now = client.getFriendInfo(player("axe2014"), cm.getUserId()).getResult();
		assertTrue(now.isFriend());
		assertEquals("通过邮箱找到", now.getSourceMsg());

		tap(profile, "lib_send_message");
		Activity chat = next();
		// The chat screen receives the target as the string extra toUserId.
		assertEquals(String.valueOf(cm.getUserId()), chat.getIntent().getStringExtra("toUserId"));
	}

	/**
	 * 游戏调用 sendFriendRequest：不能加自己；加已是好友的人时服务器拒绝并提示；加别人时打开验证信息，发出后对方收到以游戏为来源的请求
	 */
	@Test
	public void apiSendFriendRequestChecksTargetAndSendsFromGame() {
		Account axe = player("axe2014");
		Account moderator = player("moderator");
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		EvdavanPlatform.getInstance().sendFriendRequest(game, axe.getUserId());
		assertEquals("不能向自己发送加好友请求！", ShadowToast.getTextOfLatestToast());
		EvdavanPlatform.getInstance().sendFriendRequest(game, player("sven").getUserId());
		Activity request = next();
		type(request, "lib_check_msg", "你好");
		tap(request, "confirm");
		// The server refuses a current friend. The request screen stays open so another target can
		// be tried.
		waitFor("已是好友", () -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(request.isFinishing());

		EvdavanPlatform.getInstance().sendFriendRequest(game, moderator.getUserId());
		Activity second = next();
		type(second, "lib_check_msg", "版主你好");
		tap(second, "confirm");
		waitFor("发送成功", second::isFinishing);
		FriendRequest sent = requestFrom(new ApiClient(game), moderator, axe.getUserId());
		assertEquals("版主你好", sent.getRequestMsg());
		assertEquals(0, new ApiClient(game).respondFriendInvite(moderator, axe.getUserId(), true).getCode());
		// A request sent through the game API carries the game as its source.
		assertEquals("来自刀塔传奇", new ApiClient(game).getFriendInfo(axe, moderator.getUserId()).getResult().getSourceMsg());
	}

	/** 打开好友列表，再点“添加好友”里的一种方式 */
	static Activity addFriendBy(UnityBaseActivity game, String way) {
		// Waiting for a seeded friend's name ensures the list has loaded before the add menu
		// opens. The chosen page is shown in the same activity, so that activity is returned.
		game.startAccountHome();
		Activity home = next();
		waitForText(home, "好友");
		tap(home, "lib_friend_layout");
		Activity friends = next();
		waitForText(friends, "流浪剑客");
		tap(friends, "lib_right_layout");
		tap(friends, way);
		return friends;
	}

	/**
	 * 通讯录：读设备的联系人、加密上传，列出号码是玩家手机号的那些人（已是好友的标“已添加”）；加其中一人，对方收到来自通讯录的请求
	 */
	@Test
	public void addressBookListsPlayersWithTheseNumbers() {
		// Two numbers are written with dashes, or with a +86 prefix and spaces, yet both players
		// are listed. The third number matches no player.
		DeviceContacts.install("莉娜", "138-0000-0001", "屠夫", "+86 138 0000 0004", "张三", "13912345678");
		Account lina = player("lina@mail.test");
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		Activity friends = addFriendBy(game, "add_friend_from_address_book");
		ListView list = (ListView) find(friends, "list");
		waitFor("通讯录好友", () -> names(list).equals(Arrays.asList("火女莉娜", "屠夫")));
		// The source joins the kind with the name stored on the device, while the row shows the
		// player's nickname.
		assertEquals("通讯录好友：莉娜", ((Friend) items(list).getItem(0)).getSourceMsg());
		// This contact is already a friend, so the row is flagged as one.
		assertTrue(((Friend) items(list).getItem(1)).isFriend());

		tapInRow(list, 0, "add_button");
		type(friends, "lib_check_msg", "我是你通讯录里的斧王");
		tap(friends, "confirm");
		waitFor("发送成功", () -> "发送好友请求成功！".equals(ShadowToast.getTextOfLatestToast()));
		ApiClient client = new ApiClient(game);
		assertEquals("我是你通讯录里的斧王", requestFrom(client, lina, player("axe2014").getUserId()).getRequestMsg());
		client.respondFriendInvite(lina, player("axe2014").getUserId(), true);
		assertEquals("通讯录好友", client.getFriendInfo(lina, player("axe2014").getUserId()).getResult().getSourceMsg());
	}

	/**
	 * 微博好友：还没授权时打开新浪的授权页；授权页回到 /m/home 后列出在微博上关注了我的玩家
	 */
	@Test
	public void weiboFriendsAfterSinaAuthorisation() throws Exception {
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		Activity friends = addFriendBy(game, "add_friend_from_weibo");
		waitFor("新浪授权页", () -> ((BaseActivity) friends).getCurrentFragment() instanceof SinaFansLoginFragment);
		WebView page = findWebView(friends.getWindow().getDecorView());
		waitFor("授权页地址", () -> shadowOf(page).getLastLoadedUrl() != null);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://user.gameportal.example/m/newThird/sina?redirect="));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("sinaGetFans"));
		// 像授权页那样：授权后转到 redirect（带上 info），服务器的页面再转到 /m/home
		Uri sina = Uri.parse(shadowOf(page).getLastLoadedUrl());
		// Builds the URL the authorization page would redirect to: the redirect target plus its
		// info parameter, encoded again.
		String redirect = sina.getQueryParameter("redirect") + "?info=" + Uri.encode(sina.getQueryParameter("info"));
		// The client must let this load go ahead, returning false.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
		// The server's page names /m/home in a url= attribute. That path, joined to the host, is
		// given to the client, which then lists the fans.
		Matcher home = Pattern.compile("url=([^\"]*)").matcher(fetch(redirect));
		assertTrue(home.find());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://user.gameportal.example" + home.group(1));
		ListView list = (ListView) find(friends, "list");
		waitFor("微博好友", () -> names(list).equals(Arrays.asList("火女莉娜", "冰女")));
		assertEquals("微博好友：冰女", ((Friend) items(list).getItem(1)).getSourceMsg());
	}

	/** 像 WebView 那样经 evdavan.server 取网页 */
	static String fetch(String url) throws IOException {
		// rewrite maps the public URL to the stub server. With \A as the delimiter, next returns
		// the whole body as one token.
		try (Scanner in = new Scanner(new URL(ServerSetting.rewrite(url)).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Depth-first: the first WebView found is returned, or null if there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 附近的人：第一次先选性别；定位替身报告的位置交给服务器，列出 50 公里内的玩家由近到远（上海的不在内），只看女生时只列女生；
	 * 向第一位打招呼，服务器收到带我的位置的招呼
	 */
	@Test
	public void nearbyPlayersAfterChoosingSexFilteredAndGreeted() {
		// The location manager reports this latitude and longitude, and the distances below are
		// measured from it.
		TencentLocationManager.setPosition(39.9087, 116.3975);
		Account moderator = player("moderator");
		UnityBaseActivity game = GameSession.start(1, "moderator");
		game.startAccountHome();
		Activity home = next();
		waitForText(home, "附近的人");
		tap(home, "lib_nearby_layout");
		Activity nearby = next();
		// Choosing male stores the sex as the string "true" on the server, as checked below.
		tap(nearby, "choose_boy");
		ListView list = (ListView) find(nearby, "nearby_user_list");
		waitFor("附近的人", () -> nearbyNames(list).equals(Arrays.asList("火女莉娜", "斧王", "冰女", "流浪剑客")));
		assertEquals("true", new ApiClient(game).getUserInfo(moderator).getResult().getSex());
		waitForText(nearby, "2百米以内");
		// Each distance must be strictly greater than the one before it, so the list runs nearest
		// first.
		for (int i = 1; i < 4; i++) {
			assertTrue(((UserLbsView) items(list).getItem(i - 1)).getDistance() < ((UserLbsView) items(list).getItem(i)).getDistance());
		}
		// Distances are in metres. Integer division by 1000 gives 9, so the fourth player is 9000
		// to 9999 m away, inside the range.
		assertEquals(9, ((UserLbsView) items(list).getItem(3)).getDistance() / 1000);

		tap(nearby, "lib_only_girl");
		waitFor("只看女生", () -> nearbyNames(list).equals(Arrays.asList("火女莉娜", "冰女")));
		tapInRow(list, 0, "add_button");
		waitFor("打招呼", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject hello = server.area(CommunityRoutes.class).hellos().get(0);
		assertEquals(player("lina@mail.test").getUserId(), hello.get("to").getAsLong());
		// The greeting carries the sender's own latitude, within 1e-6.
		assertEquals(39.9087, hello.get("latitude").getAsDouble(), 1e-6);
		assertTrue(((UserLbsView) items(list).getItem(0)).isIfSayHello());
	}

	static List<String> nearbyNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < items(list).getCount(); i++) {
			names.add(((UserLbsView) items(list).getItem(i)).getNickname());
		}
		return names;
	}
}
