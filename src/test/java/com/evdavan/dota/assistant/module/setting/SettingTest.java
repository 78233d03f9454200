/*
 * End-to-end test of the settings screen driven through UserSteps. It starts from the main tab,
 * signs in a new guest, and fills the image cache by loading one picture. It then opens settings
 * and walks through cache clearing, feedback, about, recommend-and-share and logout in that order;
 * each step leaves settings back on top of the UserSteps stack for the next one. tearDown resets
 * the test usid and lets delayed work run so neither carries into the next test.
 */
package com.evdavan.dota.assistant.module.setting;

import static com.evdavan.dota.assistant.module.more.ui.UserSteps.back;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.open;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.shows;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.signIn;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.start;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.tap;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.until;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.RefreshListener;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.ui.UserSteps;
import com.evdavan.stubserver.StubServer;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingTest {

	@Rule
	public final StubServer server = new StubServer();

	@After
	public void tearDown() {
		// The empty usid undoes the one the share step sets.
		UMSocialService.setUsidForTests("");
		UserSteps.end();
	}

	/**
	 * 设置：显示版本与图片缓存大小，清理缓存（没有缓存时只提示）；反馈打开反馈对话框，关于显示版本，推荐打开分享列表
	 * （授权后关闭）；登录时有注销，注销后通知福利页刷新并关上设置
	 */
	@Test
	public void settingsScreen() throws Exception {
		Activity host = start(MainTabActivity.class);
		signIn(host);
		// An ImageView that is not attached to any window serves only as a load target. The wait
		// needs both a drawable and a non-zero cache size so the size line has something to show.
		final ImageView picture = new ImageView(host);
		ImageWorkerManager.getImageFetcher().loadImage("http://img.gamesite.example/dtcq/108.jpg", picture);
		until(() -> picture.getDrawable() != null && ImageWorkerManager.getImageFetcher().getCacheSize() > 0);
		final boolean[] refreshed = {false};
		// The listener stores the flag passed to onRefresh, so refreshed ends true only if logout
		// calls it with info true.
		SettingActivity.setRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh(boolean info) {
				refreshed[0] = info;
			}
		});

		final Activity settings = open(SettingActivity.class, null);
		assertEquals("1.0", ((TextView) view(settings, "setting_update_tips")).getText().toString());
		final String size = ((TextView) view(settings, "setting_cache_size")).getText().toString();
		// The size must look like two decimals followed by MB, for example 1.25 MB; 0.00 MB would
		// mean the cache was empty.
		assertTrue(size, size.matches("\\d+\\.\\d+ MB") && !size.equals("0.00 MB"));
		tap(settings, "setting_clear_cache");
		// The toast quotes the size shown before clearing, which is why size was read before the
		// tap.
		until(() -> ("已清理缓存 " + size).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.00 MB", ((TextView) view(settings, "setting_cache_size")).getText().toString());
		assertEquals(0, ImageWorkerManager.getImageFetcher().getCacheSize());
		// A second clear finds nothing and only shows the empty-cache toast.
		tap(settings, "setting_clear_cache");
		assertEquals("暂无缓存可清理", ShadowToast.getTextOfLatestToast());

		tap(settings, "setting_feedback");
		assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog && ShadowDialog.getLatestDialog().isShowing());
		// The dialog is closed here so the later steps start with no dialog showing.
		ShadowDialog.getLatestDialog().dismiss();

		Activity about = tap(settings, "setting_about");
		assertTrue(shows(about, "V 1.0"));
		// top_return must finish the about screen, because back waits for it to finish before
		// resuming settings.
		tap(about, "top_return");
		back();

		// The test usid is set before the share list opens; the authorization toast is checked
		// right after the share tap.
		UMSocialService.setUsidForTests("usid-1");
		Activity share = tap(settings, "setting_recommend");
		assertTrue(share instanceof ShareListActivity);
		tap(share, "sinaWeiboShareBtn");
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		// back waits until the share list has finished after authorization, then resumes settings.
		back();

		tap(settings, "setting_logout");
		assertFalse(AccountManager.getInstance().isHasLogin(settings));
		// Settings finishes itself after logout, so the test does not call back for it.
		assertTrue(refreshed[0] && settings.isFinishing());
	}
}
