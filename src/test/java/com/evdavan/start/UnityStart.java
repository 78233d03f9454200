/*
 * Drives the SDK's Unity-facing activity from the command line inside one Robolectric test. main
 * passes the words through a system property to run. run starts the game with startGame, opens
 * each screen the SDK starts through next, and then handles each word in turn: a public
 * UnityBaseActivity method name is invoked reflectively by call, and any other word goes to tap.
 * The static counter printed is shared by startGame and printMessages so that each
 * UnitySendMessage is printed only once.
 */
package com.evdavan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavan.sdk.floatwindow.MessageButton;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.tencent.map.geolocation.TencentLocationManager;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * SDK 的启动：UnityBaseActivity 在 Unity 替身下运行，像游戏脚本那样调用它：initAppInfo、loginForGame，
 * 在登录界面点“快速开始”（游客）登录，再依次做命令行上的词：UnityBaseActivity 的方法名是一次调用（要参数的用 EXAMPLES 中的示例参数），
 * 其余的是在当前界面点击的视图（见 tap）；第一个词为 loginForGame 时不登录，之后的词点在登录界面上。
 * 打印收到的每条 UnitySendMessage 与有返回值的调用的结果，打开的界面截图到 target/start/unity-*.png。
 * mvn -q test-compile exec:java -Dstart=com.evdavan.start.UnityStart -Dexec.args="startAccountHome"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnityStart {

	/**
	 * Index of the next entry in UnityPlayer.SENT_MESSAGES to print. startGame sets it to 0 right
	 * after clearing that list, which keeps the two in step.
	 */
	private static int printed;

	public static void main(String[] args) {
		// Robolectric 在自己的类加载器里重新加载测试类，静态字段带不过去，命令行经系统属性传入
		System.setProperty("unity.start", args.length > 0 ? String.join(" ", args) : "loginForGame");
		// JUnitCore runs the class under its RobolectricTestRunner, and that runner is what
		// provides the Android environment the test needs.
		Result result = JUnitCore.runClasses(UnityStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit code is 0 only if the test passed, so a calling script can check the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** 游戏一方：Unity 的 Activity 已在运行，脚本经 currentActivity 调用 SDK */
	static UnityBaseActivity startGame() throws Exception {
		Screen.startServer();
		// Clearing the messages here and zeroing printed below mean a second startGame in the same
		// process prints and asserts only its own messages; UnityStartTest compares this list
		// exactly.
		UnityPlayer.SENT_MESSAGES.clear();
		// 设备的位置（腾讯定位替身报告它）在北京天安门附近；通讯录里有三个人
		TencentLocationManager.setPosition(39.9087, 116.3975);
		DeviceContacts.install("莉娜", "138-0000-0001", "屠夫", "+86 138 0000 0004", "张三", "13912345678");
		printed = 0;
		Screen.launch(UnityBaseActivity.class, null);
		// This relies on the launch just above having set UnityPlayer.currentActivity to the new
		// UnityBaseActivity; otherwise the cast fails.
		UnityBaseActivity game = (UnityBaseActivity) UnityPlayer.currentActivity;
		game.initAppInfo(1001, "stub-app-key-for-unity", 1);
		// This call only asks the SDK to start its login activity; the caller must call next
		// afterwards to actually create that screen.
		game.loginForGame(true);
		return game;
	}

	/** SDK 的界面以新的 Activity 启动：取 Robolectric 记下的下一个，建立它 */
	static Activity next(Activity current) throws Exception {
		Screen.settle(current);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// If no activity start was recorded, or the intent has no component, the current screen
		// stays current, so calls that open nothing leave screen unchanged in run.
		if (intent == null || intent.getComponent() == null) {
			return current;
		}
		// The class named in the intent is loaded and launched with that same intent, so the new
		// screen receives its extras. asSubclass throws ClassCastException if the class is not an
		// Activity.
		return Screen.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static void printMessages() {
		// Prints from index printed to the end and advances printed. For example, with 3 messages
		// sent and printed at 1, entries 1 and 2 are printed and printed ends at 3.
		for (; printed < UnityPlayer.SENT_MESSAGES.size(); printed++) {
			System.out.println("UnitySendMessage: " + UnityPlayer.SENT_MESSAGES.get(printed));
		}
	}

	/**
	 * 悬浮窗（加在窗口管理器里的窗口）中显示着的视图：float 为浮标，bubble 为提醒气泡，AccountButton 等类名为菜单的按钮
	 */
	private static View floating(String name) {
		Application app = RuntimeEnvironment.getApplication();
		// Each window added to the window manager is searched in order, and the first visible root
		// that contains a match wins.
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// The names float and bubble are looked up as resource ids by name at runtime; any
			// other name is matched against view class simple names by named.
			View found = name.equals("float") ? root.findViewById(app.getResources().getIdentifier("floatViewBg1", "id", app.getPackageName()))
					: name.equals("bubble") ? root.findViewById(app.getResources().getIdentifier("content", "id", app.getPackageName()))
					: named(root, name);
			if (found != null && root.getVisibility() == View.VISIBLE) {
				// For float and bubble the whole window root is returned rather than the inner
				// view. A MessageButton match returns its first child instead.
				return found instanceof MessageButton ? ((ViewGroup) found).getChildAt(0) : name.equals("float") || name.equals("bubble") ? root : found;
			}
		}
		return null;
	}

	/**
	 * Depth-first search by simple class name in which the first match in child order wins. For a
	 * view that is not a ViewGroup the loop condition fails at once, so only the view itself is
	 * checked.
	 */
	private static View named(View view, String name) {
		if (view.getClass().getSimpleName().equals(name)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = named(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 点击 id（以及 Screen.tap 认得的“id=文字”“列表 id:位置”等）；悬浮窗的视图没有 id，按 floating 的名字点。
	 * 界面关闭了（例如登录成功后 SDK 关掉自己的界面）就回到游戏，游戏脚本读出当前帐号
	 */
	private static Activity tap(UnityBaseActivity game, Activity screen, String id, String name) throws Exception {
		// A word that names no visible floating view is passed to Screen.tap as an id on the
		// current screen.
		if (floating(id) == null) {
			screen = Screen.tap(screen, id);
		} else if (id.equals("float")) {
			// The float receives a touch down and then a touch up at (10, 10), both stamped with
			// the same uptime. Unlike the other floating branch, screen is not advanced
			// afterwards.
			long down = SystemClock.uptimeMillis();
			floating(id).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
			floating(id).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
		} else {
			floating(id).performClick();
			// After a click on another floating view, next picks up any activity the click
			// started.
			screen = next(screen);
		}
		// A finishing screen is replaced by the game activity, so later words are tapped or called
		// against the game.
		if (screen.isFinishing()) {
			System.out.println("== " + screen.getClass().getSimpleName() + " 已关闭");
			screen = game;
		} else {
			Screen.show(screen, name);
		}
		printMessages();
		// The game's account fields are printed after every tap, so changes made by login or
		// account screens show up in the output.
		System.out.println("game: userId=" + game.getCurrentAccountUserId() + " nickname=" + game.getCurrentAccountNickname()
				+ " token=" + game.getCurrentAccountToken() + " loginStatus=" + game.getLoginStatus());
		return screen;
	}

	/** 要参数的调用用这些示例参数（payment 的订单号每次新的）；其余的调用不带参数 */
	private static final Map<String, Object[]> EXAMPLES = new HashMap<String, Object[]>();
	static {
		String url = "http://www.gamesite.example/dtcq/", icon = "http://www.gamesite.example/dtcq/icon.png";
		EXAMPLES.put("initAppInfo", new Object[] {1001, "stub-app-key-for-unity", 1});
		EXAMPLES.put("setDebugMode", new Object[] {true});
		EXAMPLES.put("loginForGame", new Object[] {false});
		EXAMPLES.put("startFloatView", new Object[] {true, 0.3f});
		EXAMPLES.put("stopFloatView", new Object[] {true});
		EXAMPLES.put("payment", new Object[] {"order", 6, "60 钻石", 1, "ext"});
		EXAMPLES.put("initUnicomPayParams", new Object[] {"soft-code", "keys", "游戏公司", "刀塔传奇"});
		EXAMPLES.put("initWeixin", new Object[] {"wx-stub-app"});
		EXAMPLES.put("shareToSinaWeibo", new Object[] {"一起来玩刀塔传奇！", null});
		EXAMPLES.put("shareToQQWeibo", new Object[] {"一起来玩刀塔传奇！", null});
		EXAMPLES.put("shareToWeixinFriend", new Object[] {url, "刀塔传奇", "一起来玩刀塔传奇！", icon});
		EXAMPLES.put("shareToWeixinCommunity", new Object[] {url, "刀塔传奇", "一起来玩刀塔传奇！", icon});
		EXAMPLES.put("openPickerToShare", new Object[] {"刀塔传奇", url, "一起来玩刀塔传奇！", icon, null});
		EXAMPLES.put("setScreenOrientation", new Object[] {1});
		EXAMPLES.put("setFullScreen", new Object[] {false});
		EXAMPLES.put("setOpenWifiPowerLock", new Object[] {true});
		EXAMPLES.put("setScene", new Object[] {"Main Camera"});
	}

	/** UnityBaseActivity 的公开方法名 */
	static boolean isCall(String name) {
		// getDeclaredMethods sees only methods declared on UnityBaseActivity itself, so inherited
		// public methods are treated as tap ids. call, by contrast, searches getMethods, which
		// includes inherited public methods.
		for (Method method : UnityBaseActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers())) {
				return true;
			}
		}
		return false;
	}

	/** 像游戏脚本那样按名字调用，打印调用与返回值 */
	static void call(UnityBaseActivity game, String name) throws Exception {
		// The array is cloned so that overwriting the payment order id never changes the shared
		// EXAMPLES entry. Names without an entry get zero arguments.
		Object[] args = EXAMPLES.containsKey(name) ? EXAMPLES.get(name).clone() : new Object[0];
		if (name.equals("payment")) {
			// For example, at currentTimeMillis 12345 the order id becomes order-12345.
			args[0] = "order-" + System.currentTimeMillis();
		}
		// The first public method with this name and the same parameter count is invoked, without
		// checking types, so boxed arguments must fit the parameters or invoke throws
		// IllegalArgumentException. If no method has that count, nothing is called or printed.
		for (Method method : UnityBaseActivity.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				Object result = method.invoke(game, args);
				// A result is printed only for methods that are not void.
				System.out.println("game: " + name + Arrays.toString(args) + (method.getReturnType() == void.class ? "" : " = " + result));
				return;
			}
		}
	}

	@Test
	public void run() throws Exception {
		// Words are split on single spaces. loginForGame is the default when main did not set the
		// property, for example when a test runner starts the class directly.
		String[] args = System.getProperty("unity.start", "loginForGame").split(" ");
		UnityBaseActivity game = startGame();
		Activity screen = next(game);
		Screen.show(screen, "unity-0-loginForGame");
		printMessages();
		int step = 0;
		// Unless the first word is loginForGame, the guest quick start is tapped first. For
		// example, the args "startAccountHome" give step 1 quickStart and then step 2
		// startAccountHome.
		if (!args[0].equals("loginForGame")) {
			screen = tap(game, screen, "lib_quick_start_layout", "unity-" + ++step + "-quickStart");
		}
		for (int i = args[0].equals("loginForGame") ? 1 : 0; i < args.length; i++) {
			if (isCall(args[i])) {
				call(game, args[i]);
				// After a call, next picks up any screen the call opened, and the screenshot is
				// named after the word.
				screen = next(screen);
				Screen.show(screen, "unity-" + ++step + "-" + args[i]);
				printMessages();
			} else {
				screen = tap(game, screen, args[i], "unity-" + ++step + "-" + args[i]);
			}
		}
	}
}
