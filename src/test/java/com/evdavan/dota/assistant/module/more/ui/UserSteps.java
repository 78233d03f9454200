/*
 * Test helpers that drive activities in Robolectric the way Android would. A static stack of
 * ActivityControllers holds the screens opened by start, open and back: opening pauses the top
 * screen, and closing pops and destroys it, hands back any result, and resumes the screen below.
 * until polls a condition while idling the main looper and running started services. tap, follow
 * and opened turn a click into the next started activity and skip the guest-account tips screen.
 * start must come first in each test because it clears the stack and the login state; signIn and
 * quickStart then log in a new guest through the app's login entry.
 */
package com.evdavan.dota.assistant.module.more.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.ui.login.ActivityTemporaryAccountTips;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 个人中心、福利与设置的测试共用的步骤：像 Android 那样开关界面（开新的时前一个暂停，关上时回到前一个），等到条件成立，
 * 按 id 名点击，经应用的登录入口以新游客登录
 */
public class UserSteps {

	/**
	 * A check that until polls; an exception thrown from it ends the wait and propagates to the
	 * test.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Open activities, top first. The stack is static, so it outlives a single test, and start
	 * clears it. back peeks again after popping, so the stack must hold at least two entries when
	 * back is called.
	 */
	private static final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<ActivityController<? extends Activity>>();

	/** 空转主线程并运行启动的 Service，直到条件成立（最多 15 秒） */
	public static void until(Condition condition) throws Exception {
		// The condition is checked before each round, so a condition that is already true returns
		// without idling. Between rounds the loop sleeps 20 ms, so the timeout assertion runs at
		// most once per round.
		for (long end = System.currentTimeMillis() + 15000; !condition.holds(); Thread.sleep(20)) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Screen.runServices();
		}
	}

	/** 测试结束时让等着的延时工作按时运行（例如 SDK 五秒后收起登录欢迎条），不留给下一个测试 */
	public static void end() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/**
	 * 像新进程那样从这个界面开始：没有登录，没有存下的账户，也没有前面的测试登录后留下的 SDK 欢迎条（它是进程里的静态量，
	 * 窗口却属于前一个测试）；替身服务器是测试的 @Rule
	 */
	public static Activity start(Class<? extends Activity> type) throws Exception {
		// Clears the static welcome view by reflection. getDeclaredField throws
		// NoSuchFieldException if the SDK class has no field by this exact name.
		Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
		welcome.setAccessible(true);
		welcome.set(null, null);
		AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
		AccountManager2 accounts = AccountManager2.getInstance(RuntimeEnvironment.getApplication());
		// Deletes every stored account by user id, so no saved account carries over into the test.
		for (Account account : accounts.getAccountList()) {
			accounts.deleteAccount(account.getUserId());
		}
		SdkCore.getInstance().setAccount(null);
		shown.clear();
		return open(type, null);
	}

	/**
	 * Pushes a fully set-up activity. The previous top is only paused, not stopped. intent may be
	 * null for a plain launch.
	 */
	public static Activity open(Class<? extends Activity> type, Intent intent) {
		if (!shown.isEmpty()) {
			shown.peek().pause();
		}
		shown.push(Robolectric.buildActivity(type, intent).setup());
		return shown.peek().get();
	}

	/** 最上面的界面关闭后回到前一个界面，返回它；关上的界面设了结果时像 Android 那样交给前一个界面 */
	public static Activity back() throws Exception {
		// Waits until the top activity has called finish. Nothing here finishes it, so the click
		// that closes it must come before this call.
		until(() -> shown.peek().get().isFinishing());
		// The closed activity runs through the rest of its lifecycle before its result is
		// delivered to the activity below.
		Activity closed = shown.pop().pause().stop().destroy().get();
		// A result is passed on only when a result intent was set; a bare result code with no data
		// is dropped.
		if (shadowOf(closed).getResultIntent() != null) {
			shadowOf(shown.peek().get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
					shadowOf(closed).getResultIntent());
		}
		shown.peek().resume();
		return shown.peek().get();
	}

	public static View view(Activity activity, String idName) {
		// The id is resolved by name at run time. getIdentifier returns 0 for an unknown name,
		// findViewById then yields null, and the assertion message is the id name.
		View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
		assertNotNull(idName, view);
		return view;
	}

	/** 屏幕上有这段文字 */
	public static boolean shows(Activity activity, String text) {
		return Screen.texts(activity).contains(text);
	}

	/** 点击视图；点击打开了界面时显示它并返回它，否则返回原来的界面 */
	public static Activity tap(Activity activity, String idName) throws Exception {
		return follow(activity, view(activity, idName));
	}

	public static Activity follow(Activity activity, View view) throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// 只跟随这次点击启动的界面
		}
		// The click runs synchronously; anything it posts to the main looper runs when opened
		// idles the looper.
		view.performClick();
		return opened(activity);
	}

	/** 刚启动的界面（显示它），没有时为 activity */
	public static Activity opened(Activity activity) throws Exception {
		// Idling first lets launches that the click posted be recorded before the next started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Every queued tips intent is skipped. The first other intent, or null, decides what is
		// returned.
		while (isGuestTips(next)) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // 游客的保留账号提醒，玩家不去管它
		}
		return show(next, activity);
	}

	private static Activity show(Intent next, Activity activity) throws Exception {
		// A null intent, or one without a component, keeps the current activity. Otherwise the
		// class named in the component is loaded and opened with the same intent, so its extras
		// reach onCreate.
		return next == null || next.getComponent() == null ? activity
				: open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** 经应用的登录入口（SDK 的登录界面上的“快速开始”）以新游客登录，等到 CMS 资料取回；SDK 要先由应用启动（MainTabActivity）初始化 */
	public static void signIn(Activity host) throws Exception {
		// A one-element array is used because the anonymous listener can only capture effectively
		// final locals; until polls the array.
		final boolean[] done = {false};
		AccountManager.getInstance().showSdkLogin(host, new AccountManager.OnLoginResultListener() {
			@Override
			public void onLoginSuccess() {
				done[0] = true;
			}

			@Override
			public void onLoginFailed() {
			}

			@Override
			public void onLogout() {
			}
		});
		// showSdkLogin starts the SDK login screen, and quickStart finds that screen through
		// opened.
		quickStart(host);
		until(() -> done[0]);
	}

	/** 等 SDK 的登录界面打开（current 就是它，或者还要等它打开），点“快速开始”，回到前一个界面 */
	public static Activity quickStart(Activity current) throws Exception {
		// Holds the latest opened activity between polls. Each round replaces it with whatever
		// opened returns, so an early round can already move from current to the login screen.
		final Activity[] login = {current};
		final int quick = current.getResources().getIdentifier("lib_quick_start_layout", "id", current.getPackageName());
		// Polling stops once the held activity has the quick-start view. If current lacks that
		// view, polling continues until the login screen appears or the 15-second timeout fails
		// the test.
		until(() -> (login[0] = opened(login[0])).findViewById(quick) != null);
		follow(login[0], login[0].findViewById(quick));
		// back waits for the login screen to finish, so the quick-start click must close that
		// screen.
		Activity previous = back();
		dismissGuestTips();
		return previous;
	}

	/**
	 * 游客登录后 SDK 在后台问服务器要不要提醒保留账号（getLevel，在 AsyncTask 的串行执行器上），替身服务器对游客说要：
	 * 等登录完成、问完，提醒的界面打开了，玩家不去管它
	 */
	public static void dismissGuestTips() throws Exception {
		until(() -> AccountManager.getInstance().getCurrentAccount(RuntimeEnvironment.getApplication()) != null);
		final boolean[] asked = {false};
		// The serial executor runs tasks one at a time in submission order, so this marker sets
		// the flag only after every task queued on it earlier has run.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> asked[0] = true);
		until(() -> asked[0]);
		// Idling lets a tips launch posted from the query's result be recorded before the loop
		// below skips it.
		shadowOf(Looper.getMainLooper()).idle();
		// Peeking first means only tips intents are consumed; any other started intent stays
		// queued.
		while (isGuestTips(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	private static boolean isGuestTips(Intent intent) {
		return intent != null && intent.getComponent().getClassName().equals(ActivityTemporaryAccountTips.class.getName());
	}
}
