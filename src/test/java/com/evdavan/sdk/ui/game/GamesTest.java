/*
 * Covers game invitations and the partner web pages. Invites are seeded on the stub server and
 * opened from the floating window's message button through the header of the message center. Rows
 * are answered by launching an installed game, opening a web game or ignoring, and the server's
 * remaining invites are checked afterwards. Installed games are registered in the shadow package
 * manager, with or without a launcher activity. Pages are checked by the URL last loaded into the
 * activity's WebView and fetched as that WebView would fetch them.
 */
package com.evdavan.sdk.ui.game;

import static com.evdavan.sdk.ui.GameSession.find;
import static com.evdavan.sdk.ui.GameSession.items;
import static com.evdavan.sdk.ui.GameSession.next;
import static com.evdavan.sdk.ui.GameSession.tap;
import static com.evdavan.sdk.ui.GameSession.waitFor;
import static com.evdavan.sdk.ui.GameSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.floatwindow.DataButton;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.floatwindow.MessageButton;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.GameSession;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.stubserver.CommunityRoutes;
import com.evdavan.stubserver.StubServer;
import com.syvetro.net.ServerSetting;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamesTest {

	@Rule
	public final StubServer server = new StubServer();

	Account player(String username) {
		return GameSession.player(server, username);
	}

	/** 列表第 position 项里 id 为 idName 的视图 */
	static View inRow(ListView list, int position, String idName) {
		// Builds a fresh row view through the adapter and finds the view by resource name in the
		// activity's package.
		Activity activity = (Activity) list.getContext();
		return items(list).getView(position, null, list).findViewById(activity.getResources().getIdentifier(idName, "id",
				activity.getPackageName()));
	}

	static WebView web(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = web(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String loaded(Activity activity) {
		WebView web = web(activity.getWindow().getDecorView());
		// Returns null when the activity holds no WebView yet, so callers can poll until a page is
		// loaded.
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}

	/** 像 WebView 那样经 evdavan.server 取网页 */
	static String fetch(String url) throws IOException {
		try (Scanner in = new Scanner(new URL(ServerSetting.rewrite(url)).openStream(), "UTF-8")) {
			// With \A as the delimiter, next returns the whole body in one token.
			return in.useDelimiter("\\A").next();
		}
	}

	/** 悬浮窗的“消息”进入消息中心，点会话列表头的游戏邀请 */
	static Activity gameInvites(UnityBaseActivity game) {
		new MessageButton(game).openMessageCenter();
		Activity messages = next();
		// The invite list is opened from a header entry in the message center.
		tap(messages, "lib_theme_title");
		return next();
	}

	/** 设备上装了 packageName 这个游戏，但它没有启动界面 */
	static void installWithoutLauncher(String packageName) {
		// The package has no activities, so it counts as installed but has nothing to launch.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** 设备上装了 packageName 这个游戏 */
	static ComponentName install(String packageName) {
		installWithoutLauncher(packageName);
		ComponentName main = new ComponentName(packageName, packageName + ".GameActivity");
		// Adds GameActivity with a MAIN/LAUNCHER filter. That is the component the launch test
		// expects to see started.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
		return main;
	}

	/**
	 * 收到的游戏邀请：装了的游戏“启动”它，没装的网页游戏“下载”打开游戏的网页；忽略一个；处理过的邀请不再由服务器列出
	 */
	@Test
	public void receivedInvitesLaunchInstalledGameOpenWebGameOrIgnore() throws Exception {
		Account axe = player("axe2014");
		ComponentName installed = install("com.example.dotaheroes");
		// Two invites are added to the one the server already holds, giving the three rows waited
		// for below.
		server.area(CommunityRoutes.class).sendGameInvite(player("cm@mail.test").getUserId(), axe.getUserId(), 1001);
		server.area(CommunityRoutes.class).sendGameInvite(player("sven").getUserId(), axe.getUserId(), 2001);
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		Activity invites = gameInvites(game);
		ListView list = (ListView) find(invites, "lib_friend_listview");
		waitFor("三个邀请", () -> items(list) != null && items(list).getCount() == 3);
		waitForText(invites, "邀你玩  江湖风云");
		// Row 0's game is not installed, so its button reads download. Row 1's package is
		// installed, so it reads launch.
		assertEquals("下载", ((Button) inRow(list, 0, "agree_friend_request")).getText().toString());
		assertEquals("启动", ((Button) inRow(list, 1, "agree_friend_request")).getText().toString());

		inRow(list, 1, "agree_friend_request").performClick();
		// The launch is read straight after the click, with no wait.
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(installed, launched.getComponent());
		inRow(list, 2, "deny_friend_request").performClick();
		// Ignoring keeps the row, now in the IGNORE state.
		waitFor("忽略", () -> ((GameInvite) items(list).getItem(2)).getAgreeState() == GameInvite.AgreeState.IGNORE);
		inRow(list, 0, "agree_friend_request").performClick();
		waitFor("网页游戏", () -> ((BaseActivity) invites).getCurrentFragment() instanceof GameWebFragment);
		waitFor("游戏网页", () -> "http://game.gameportal.example/web/2001/index.html".equals(loaded(invites)));
		assertTrue(GameSession.shows(invites, "江湖风云"));
		assertTrue(fetch(loaded(invites)).contains("网页版 江湖风云"));
		// All three answers reached the server, which now lists no invites.
		assertTrue(new ApiClient(game).getGameInvites(axe).getResult().isEmpty());
	}

	/**
	 * 装了游戏但它没有启动界面：点“启动”不崩溃、不开界面，邀请照样答复给服务器
	 */
	@Test
	public void acceptInviteForInstalledGameWithoutLauncher() {
		Account axe = player("axe2014");
		installWithoutLauncher("com.example.dotaheroes");
		server.area(CommunityRoutes.class).sendGameInvite(player("cm@mail.test").getUserId(), axe.getUserId(), 1001);
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		Activity invites = gameInvites(game);
		ListView list = (ListView) find(invites, "lib_friend_listview");
		waitFor("两个邀请", () -> items(list) != null && items(list).getCount() == 2);
		// 另一个是种子玩家邀请的网页游戏
		int row = "com.example.dotaheroes".equals(((GameInvite) items(list).getItem(0)).getPackageName()) ? 0 : 1;
		// The installed package still shows launch even though it has no launcher activity.
		assertEquals("启动", ((Button) inRow(list, row, "agree_friend_request")).getText().toString());

		inRow(list, row, "agree_friend_request").performClick();
		waitFor("接受", () -> ((GameInvite) items(list).getItem(row)).getAgreeState() == GameInvite.AgreeState.ACCEPT);
		// Nothing is started, yet the invite is accepted, so only the web game invite remains on
		// the server.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<GameInvite> left = new ApiClient(game).getGameInvites(axe).getResult();
		assertEquals(1, left.size());
		assertEquals("江湖风云", left.get(0).getGameName());
	}

	/**
	 * 邀请好友来玩：平台好友里已在玩本游戏的标“已加入游戏”，邀请另一位后标“已发送邀请”，他收到本游戏的邀请
	 */
	@Test
	public void inviteFriendToThisGame() {
		Account sven = player("sven");
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		Activity invites = gameInvites(game);
		tap(invites, "lib_right_layout");
		tap(invites, "add_game_invite_from_platform");
		ListView list = (ListView) find(invites, "list");
		// Two platform friends are listed, and one of them already plays this game.
		waitFor("好友", () -> items(list) != null && items(list).getCount() == 2);
		waitForText(invites, "已加入游戏");
		inRow(list, 1, "add_button").performClick();
		waitFor("邀请成功", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		// Idling lets the row's status change land before its text is checked.
		shadowOf(Looper.getMainLooper()).idle();
		waitForText(invites, "已发送邀请");
		List<GameInvite> received = new ApiClient(game).getGameInvites(sven).getResult();
		assertEquals(1, received.size());
		assertEquals("刀塔传奇", received.get(0).getGameName());
		assertEquals(player("axe2014").getUserId(), received.get(0).getUserId());
	}

	/**
	 * 合作页面：联通渠道（165）登录后打开联通礼包页（领取后页面转到 /m/home 并关闭）；悬浮窗的“资料”打开游戏资料页；
	 * 游戏调用 chargeTrafficPacket 打开流量包页
	 */
	@Test
	public void unicomGiftGameDataAndTrafficPackPages() throws Exception {
		// Starts on channel 165 with this account. login then opens the gift page.
		UnityBaseActivity game = GameSession.start(165, "axe2014");
		SdkCore.getInstance().login(game);
		Activity gift = next();
		waitFor("礼包页", () -> loaded(gift) != null);
		assertEquals("http://user.gameportal.example/m/ltGift?uid=" + player("axe2014").getUserId(), loaded(gift));
		// Takes the first link on the fetched gift page whose path is /m/home with a query.
		// Handing it to the client shows the toast and closes the page.
		Matcher take = Pattern.compile("href=\"([^\"]*/m/home\\?[^\"]*)\"").matcher(fetch(loaded(gift)));
		assertTrue(take.find());
		WebView page = web(gift.getWindow().getDecorView());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://user.gameportal.example" + take.group(1));
		assertEquals("礼包已领取", ShadowToast.getTextOfLatestToast());
		assertTrue(gift.isFinishing());

		// gameDataUrl is filled in asynchronously, so the test waits for it before pressing the
		// data button.
		waitFor("游戏资料地址", () -> FloatView.gameDataUrl != null);
		new DataButton(game).openGameData();
		Activity data = next();
		waitFor("游戏资料页", () -> "http://www.gamesite.example/dtcq/data.html".equals(loaded(data)));
		// Fetching the page checks its content, not only its URL.
		assertTrue(fetch(loaded(data)).contains("[攻略]斧王出装心得"));

		game.chargeTrafficPacket();
		Activity traffic = next();
		// The traffic pack page is matched by its exact URL, and its body is fetched below.
		waitFor("流量包页", () -> "http://m.gift-portal.example/m/jump2.html?target=05".equals(loaded(traffic)));
		assertTrue(fetch(loaded(traffic)).contains("联通流量包"));
	}
}
