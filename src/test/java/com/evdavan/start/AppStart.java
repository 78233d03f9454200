/*
 * Command-line launcher that runs the app under Robolectric. main puts the tap arguments in a
 * system property, runs the run() test through JUnitCore, prints failure traces and exits 0 only
 * on success. run() starts the stub server, launches MainTabActivity and saves a first screenshot.
 * It then taps each id name in turn, saving a screenshot named with its step number after each.
 */
package com.evdavan.start;

import android.app.Activity;

import com.evdavan.dota.assistant.module.MainTabActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 应用的启动：在 Robolectric 里像 Android 那样先建 Application，再开启动器 MainTabActivity，服务器用替身。
 * 截图存到 target/start/，打印屏幕上的文字；命令行上的每个视图 id 名依次点击。
 * mvn -q test-compile exec:java -Dstart=com.evdavan.start.AppStart -Dexec.args="forum_btn"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	public static void main(String[] args) {
		// 测试类由 Robolectric 的类加载器另行加载，静态字段传不过去，所以用系统属性传要点击的 id
		System.setProperty("start.taps", String.join(" ", args));
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Screen.startServer();
		Activity activity = Screen.launch(MainTabActivity.class, null);
		Screen.show(activity, "0-start");
		// With no arguments the property is empty, split gives a single empty string, and the
		// loop's isEmpty check skips it.
		String[] taps = System.getProperty("start.taps", "").trim().split("\\s+");
		for (int i = 0; i < taps.length && !taps[i].isEmpty(); i++) {
			activity = Screen.tap(activity, taps[i]);
			Screen.show(activity, (i + 1) + "-" + taps[i]);
		}
	}
}
