/*
 * Helpers that start the SDK the way a Unity game does. start() wipes stored accounts, forum and
 * friend state, builds UnityBaseActivity, sets the app info and logs in as a seeded player or as a
 * guest. Later steps open the activities the SDK starts, tap views by id name, and use waitFor()
 * to wait for background results. waitFor() also moves the main clock forward a frame at a time,
 * so layout and delayed posts run while polling.
 */
package com.evdavan.sdk.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.ForumManager;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * 测试用：像 Unity 游戏那样启动 SDK 并登录，打开 SDK 接着开出的界面，按 id 名点击，等后台请求的结果出现在屏幕上。
 */
public final class GameSession {

	private GameSession() {
	}

	/** 种子玩家（密码 123456）作为 SDK 的账户 */
	public static Account player(StubServer server, String username) {
		// Only userId and token are copied from the seeded player's JSON.
		JsonObject seed = server.getStore().findByName(username);
		Account account = new Account();
		account.setUserId(seed.get("userId").getAsInt());
		account.setToken(seed.get("token").getAsString());
		return account;
	}

	/** 列表的 Adapter（有表头时为被包着的那个） */
	public static Adapter items(ListView list) {
		// When the list has header views, its adapter is a HeaderViewListAdapter, so the adapter
		// wrapped inside it is returned.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
				: list.getAdapter();
	}

	/**
	 * 新装的游戏（appId 1001）：没有存下的账号，再以 username（密码 123456）或游客（null）登录
	 */
	public static UnityBaseActivity start(int channel, String username) {
		Application app = RuntimeEnvironment.getApplication();
		AccountManager2 accounts = AccountManager2.getInstance(app);
		// Every stored account is removed and the forum and friend caches are cleared, so no
		// earlier test's login carries over.
		for (Account account : accounts.getAccountList()) {
			accounts.deleteAccount(account.getUserId());
		}
		SdkCore.getInstance().setAccount(null);
		ForumManager.getInstance().clearForumAccount(app);
		FriendManager.getInstance().clearLists();
		try {
			// 先前的测试登录时显示的欢迎提示属于那次测试的窗口
			Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
			// The static field is written with a null receiver. A reflection failure is rethrown
			// as IllegalStateException.
			welcome.setAccessible(true);
			welcome.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Robolectric.buildActivity(UnityBaseActivity.class).setup();
		// The game is read from UnityPlayer.currentActivity after setup(), not taken from the
		// controller.
		UnityBaseActivity game = (UnityBaseActivity) UnityPlayer.currentActivity;
		game.initAppInfo(1001, "stub-app-key-for-unity", channel);
		// A null username takes the guest path through loginCurrentAccount. Otherwise the seeded
		// password 123456 is used.
		if (username == null) {
			AccountLoginHelper.loginCurrentAccount(game);
		} else {
			AccountLoginHelper.loginByPassword(game, username, "123456");
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes one recorded intent, so the empty loop drains them all.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// 初始化时开出的界面不算
		}
		return game;
	}

	/** 等 SDK 开出下一个界面并建立它 */
	public static Activity next() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] started = new Intent[1];
		// The lambda stores each intent it takes, and the first one found is built and returned.
		waitFor("开出新的界面", () -> (started[0] = app.getNextStartedActivity()) != null);
		try {
			return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class),
					started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 空转主线程、等后台线程，直到 done 成立（最多 10 秒） */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// 主线程的时钟也走一帧，界面重新排版、画出来
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// After 10 seconds the test fails with a message that names what it was waiting for.
		fail("等不到：" + what);
	}

	/** 等屏幕上出现含 text 的文字 */
	public static void waitForText(Activity activity, String text) {
		waitFor(text, () -> shows(activity, text));
	}

	public static boolean shows(Activity activity, String text) {
		for (String shown : Screen.texts(activity)) {
			// A substring match: any text on screen that contains text counts.
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** 按 id 名找到视图（屏幕上没有时在最近的对话框里找）并点击；点在不接收点击的子视图上时由上层接收 */
	public static void tap(Activity activity, String idName) {
		View view = find(activity, idName);
		// Climbs to the nearest clickable ancestor. If none is clickable, the click goes to the
		// topmost View ancestor.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, String idName, String text) {
		((TextView) find(activity, idName)).setText(text);
	}

	/** 等界面上出现 id 为 idName 的视图（或在最近的对话框里） */
	public static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View[] view = new View[1];
		waitFor("屏幕上的 id " + idName, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The activity's own view wins. The latest dialog is searched only when it is showing
			// and the activity has no view with that id.
			view[0] = activity.findViewById(id) != null || dialog == null || !dialog.isShowing() ? activity.findViewById(id)
					: dialog.findViewById(id);
			return view[0] != null;
		});
		return view[0];
	}

	/** 列表拉到底：像上推手势那样请求下一页 */
	public static void more(RefreshListView list) {
		try {
			// The private refresh listener is read by reflection, and its more() is called
			// directly to request the next page.
			Field listener = RefreshListView.class.getDeclaredField("mRefreshListener");
			listener.setAccessible(true);
			((RefreshListView.RefreshListener) listener.get(list)).more();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
