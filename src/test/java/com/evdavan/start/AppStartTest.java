/*
 * Starts the app against the stub server and checks that the home feed shows and that the upgrade
 * check stored newVersionCode 1. It then taps five tab buttons in order. Each row pairs a button
 * id with text expected on its page; the welfare tab has null and is checked by the address its
 * WebView loaded instead.
 */
package com.evdavan.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	/**
	 * 启动后首页显示替身服务器的首页内容、升级检查得到“没有更新”；五个标签按钮各自显示自己的页面
	 */
	@Test
	public void startShowsHomeFeedAndEachTab() throws Exception {
		Screen.startServer();
		Activity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Screen.settle(activity);
		assertTrue(Screen.texts(activity).toString(), Screen.texts(activity).contains("新英雄冰霜射手登场"));
		assertEquals(1, activity.getSharedPreferences("upgrade", Context.MODE_PRIVATE).getInt("newVersionCode", 0));

		String[][] tabs = {{"article_btn", "攻略"}, {"forum_btn", "冰霜射手到底值不值得培养？"}, {"welfare_btn", null},
				{"more_btn", "我的礼包"}, {"home_btn", "今日焦点"}};
		for (String[] tab : tabs) {
			// Screen.tap must return the same activity, so switching tabs starts no new activity.
			assertSame(activity, Screen.tap(activity, tab[0]));
			List<String> texts = Screen.texts(activity);
			assertTrue(tab[0] + ": " + texts, tab[1] == null
					? shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl().startsWith("http://www.gamesite.example/dtcq/welfare.html?")
					: texts.contains(tab[1]));
			// The home headline must appear on the home tab and on no other, which ties each tab
			// to its own page.
			assertFalse(tab[0] + ": " + texts, texts.contains("今日焦点") != tab[0].equals("home_btn"));
		}
	}
}
