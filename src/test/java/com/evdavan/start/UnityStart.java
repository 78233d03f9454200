package com.evdavan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evdavan.sdk.unity.UnityBaseActivity;
import com.tencent.map.geolocation.TencentLocationManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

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

/**
 * SDK 的启动：UnityBaseActivity 在 Unity 替身下运行，像游戏脚本那样调用它：initAppInfo、loginForGame，
 * 在登录界面点“快速开始”（游客）登录，再做命令行上的调用（startAccountHome、payment 等无参或下面列出的方法）。
 * 打印收到的每条 UnitySendMessage，打开的界面截图到 target/start/unity-*.png；调用名之后的词是在该界面依次点击的视图 id 名
 * （调用名为 loginForGame 时点击的是登录界面）；其后的词也可以是又一个调用，或 Screen.tap 认得的“id=文字”“列表 id:位置”。
 * mvn -q test-compile exec:java -Dstart=com.evdavan.start.UnityStart -Dexec.args="startAccountHome"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnityStart {

	private static int printed;

	public static void main(String[] args) {
		// Robolectric 在自己的类加载器里重新加载测试类，静态字段带不过去，命令行经系统属性传入
		System.setProperty("unity.start", args.length > 0 ? String.join(" ", args) : "loginForGame");
		Result result = JUnitCore.runClasses(UnityStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** 游戏一方：Unity 的 Activity 已在运行，脚本经 currentActivity 调用 SDK */
	static UnityBaseActivity startGame() throws Exception {
		Screen.startServer();
		UnityPlayer.SENT_MESSAGES.clear();
		// 设备的位置（腾讯定位替身报告它）在北京天安门附近；通讯录里有三个人
		TencentLocationManager.setPosition(39.9087, 116.3975);
		DeviceContacts.install("莉娜", "138-0000-0001", "屠夫", "+86 138 0000 0004", "张三", "13912345678");
		printed = 0;
		Robolectric.buildActivity(UnityBaseActivity.class).setup();
		UnityBaseActivity game = (UnityBaseActivity) UnityPlayer.currentActivity;
		game.initAppInfo(1001, "stub-app-key-for-unity", 1);
		game.loginForGame(true);
		return game;
	}

	/** SDK 的界面以新的 Activity 启动：取 Robolectric 记下的下一个，建立它 */
	static Activity next(Activity current) throws Exception {
		Screen.settle(current);
		Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return current;
		}
		return Screen.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static void printMessages() {
		for (; printed < UnityPlayer.SENT_MESSAGES.size(); printed++) {
			System.out.println("UnitySendMessage: " + UnityPlayer.SENT_MESSAGES.get(printed));
		}
	}

	/** 点击；界面关闭了（例如登录成功后 SDK 关掉自己的界面）就回到游戏，游戏脚本读出当前帐号 */
	private static Activity tap(UnityBaseActivity game, Activity screen, String id, String name) throws Exception {
		screen = Screen.tap(screen, id);
		if (screen.isFinishing()) {
			System.out.println("== " + screen.getClass().getSimpleName() + " 已关闭");
			screen = game;
		} else {
			Screen.show(screen, name);
		}
		printMessages();
		System.out.println("game: userId=" + game.getCurrentAccountUserId() + " nickname=" + game.getCurrentAccountNickname()
				+ " token=" + game.getCurrentAccountToken() + " loginStatus=" + game.getLoginStatus());
		return screen;
	}

	@Test
	public void run() throws Exception {
		String[] args = System.getProperty("unity.start", "loginForGame").split(" ");
		UnityBaseActivity game = startGame();
		Activity screen = next(game);
		Screen.show(screen, "unity-0-loginForGame");
		printMessages();
		int step = 0;
		if (!args[0].equals("loginForGame")) {
			step = 2;
			screen = tap(game, screen, "lib_quick_start_layout", "unity-1-quickStart");
			if (args[0].equals("payment")) {
				game.payment("order-" + System.currentTimeMillis(), 6, "60 钻石", 1, "ext");
			} else {
				UnityBaseActivity.class.getMethod(args[0]).invoke(game);
			}
			screen = next(game);
			Screen.show(screen, "unity-2-" + args[0]);
			printMessages();
		}
		for (int i = 1; i < args.length; i++) {
			String name = args[i];
			if (Arrays.stream(UnityBaseActivity.class.getMethods()).anyMatch(m -> m.getName().equals(name) && m.getParameterCount() == 0)) {
				// 游戏的又一次调用，例如用密码登录之后的 startAccountHome
				UnityBaseActivity.class.getMethod(name).invoke(game);
				screen = next(game);
				Screen.show(screen, "unity-" + (step + i) + "-" + name);
				printMessages();
			} else {
				screen = tap(game, screen, name, "unity-" + (step + i) + "-" + name);
			}
		}
	}
}
