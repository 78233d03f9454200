/*
 * Robolectric tests of the upgrade check, with the stub server's AppUserRoutes set to the release
 * the app should find. Three tests start MainTabActivity and wait for UpgradeDialog, then cover a
 * forced download and install, a plain prompt, and manual checks from the settings screen.
 * upgradeDecision calls onReceiveResult directly with a list of releases to trace the found,
 * forced, newest and none outcomes. The last test counts the launcher shortcut broadcasts across
 * two launches.
 */
package com.evdavan.dota.assistant.module.upgrade;

import static com.evdavan.dota.assistant.module.more.ui.UserSteps.open;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.start;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.tap;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.until;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.more.ui.UserSteps;
import com.evdavan.dota.assistant.module.setting.SettingActivity;
import com.evdavan.stubserver.AppUserRoutes;
import com.evdavan.stubserver.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UpgradeTest {

	@Rule
	public final StubServer server = new StubServer();

	@Before
	public void setUp() {
		// 检查中的标志是进程里的静态量：前面的测试开过应用却没让检查跑完时它还留着，这里像新进程那样从没有检查开始
		new UpgradeManager(RuntimeEnvironment.getApplication()).stop();
	}

	@After
	public void tearDown() {
		UserSteps.end();
	}

	private static Dialog upgradeDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is a showing UpgradeDialog, so until can poll it
		// and a dismissed dialog counts as none.
		return dialog instanceof UpgradeDialog && dialog.isShowing() ? dialog : null;
	}

	private static String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	/**
	 * 启动时自动检查：当前版本低于 minVersionCode 时必须升级，对话框说明当前版本已停用；升级时显示下载进度，下载完交给安装程序
	 * （ACTION_VIEW、apk 类型），然后关掉应用
	 */
	@Test
	public void forcedUpgradeAtStartDownloadsAndInstalls() throws Exception {
		// The third argument of 2 is above the current version 1, which is what makes this prompt
		// forced; manualCheckFromSettings sets 1 there with the same "0" and gets no forced
		// prompt.
		server.area(AppUserRoutes.class).setRelease(2, "1.1", 2, "0");
		final Activity main = start(MainTabActivity.class);
		until(() -> upgradeDialog() != null);
		Dialog found = upgradeDialog();
		// The message doubles as the failure text, so a failed check shows what the dialog really
		// said.
		assertTrue(message(found), message(found).contains("发现新版本：1.1") && message(found).contains("当前版本已停用，请升级后使用"));

		((AlertDialog) found).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the progress dialog is showing before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		final Intent[] install = {null};
		// The one-slot array lets the lambda store what it read; the first launch after the
		// download is the installer intent checked below.
		until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file the install intent points at must hold all 40000 bytes, so the download has
		// finished before the installer is called.
		assertEquals(40000, new File(install[0].getData().getPath()).length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Handing over to the installer ends with the main activity finishing itself.
		until(main::isFinishing);
	}

	/**
	 * 启动时自动检查：服务器的 badVersion 为空（没有停用的版本）时照常提示新版本，不强制
	 */
	@Test
	public void upgradeAtStartWithNoBadVersions() throws Exception {
		// Minimum 1 and an empty bad-version list give a prompt that is not forced.
		server.area(AppUserRoutes.class).setRelease(2, "1.1", 1, "");
		start(MainTabActivity.class);
		until(() -> upgradeDialog() != null);
		assertTrue(message(upgradeDialog()), message(upgradeDialog()).contains("发现新版本：1.1"));
		assertFalse(message(upgradeDialog()).contains("当前版本已停用"));
	}

	/**
	 * 设置里的手动检查：当天自动检查已提示过也照样显示新版本（不强制）；没有新版本时标为最新版本，之后再点只提示
	 */
	@Test
	public void manualCheckFromSettings() throws Exception {
		server.area(AppUserRoutes.class).setRelease(2, "1.1", 1, "0");
		start(MainTabActivity.class);
		until(() -> upgradeDialog() != null);
		// The automatic prompt is dismissed first, so the next until waits for the dialog from the
		// manual check rather than this one.
		upgradeDialog().dismiss();

		final Activity settings = open(SettingActivity.class, null);
		tap(settings, "setting_check_update");
		until(() -> upgradeDialog() != null);
		assertFalse(message(upgradeDialog()).contains("当前版本已停用"));
		((AlertDialog) upgradeDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// New version 1 equals the current version, so the manual check reports newest.
		server.area(AppUserRoutes.class).setRelease(1, "1.0", 1, "0");
		tap(settings, "setting_check_update");
		until(() -> "已是最新版本".equals(((TextView) view(settings, "setting_update_tips")).getText().toString()));
		// Clears earlier toasts, so the assertion reads only what the third tap shows.
		ShadowToast.reset();
		// The tip already says newest here, so this tap must show the toast at once, without a
		// wait.
		tap(settings, "setting_check_update");
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * 检查结果的判断：新版本高于当前（1）时提示，低于 minVersionCode 或在 badVersion 里时强制；不强制的自动检查一天只提示一次，
	 * 手动检查不受限；同一版本为最新，更低的版本不提示
	 */
	@Test
	public void upgradeDecision() {
		final List<String> heard = new ArrayList<String>();
		UpgradeManager manager = new UpgradeManager(RuntimeEnvironment.getApplication());
		manager.setOnCheckVersionListener(new UpgradeManager.OnCheckVersionListener() {
			public void onCheckStart() {
			}

			public void onCheckStop() {
			}

			public void onNeedUpgradeFound(Upgrade upgrade, boolean isForce) {
				heard.add(isForce ? "forced" : "found");
			}

			public void onNewest() {
				heard.add("newest");
			}

			public void onNotFound() {
				heard.add("none");
			}
		});
		// Traced with current version 1: row 0 {2,1} is found, and row 1, the same release, is
		// none because the daily limit already used today's prompt. Row 2 {2,2} is forced since
		// the minimum is above 1, and row 3 is forced since "3,1" lists 1. Row 4 {1,1} is newest
		// and row 5 {0,0} is none.
		int[][] releases = {{2, 1}, {2, 1}, {2, 2}, {2, 1}, {1, 1}, {0, 0}};
		String[] bad = {"0", "0", "0", "3,1", "0", "0"};
		for (int i = 0; i < releases.length; i++) {
			Upgrade upgrade = new Upgrade();
			upgrade.setNewVersionCode(releases[i][0]);
			upgrade.setMinVersionCode(releases[i][1]);
			upgrade.setBadVersion(bad[i]);
			Bundle data = new Bundle();
			data.putParcelable(UpgradeManager.UPGRADE, upgrade);
			// Results go straight into onReceiveResult, so no request to the server is made.
			manager.onReceiveResult(UpgradeManager.RESULT_VERSION_FOUND, data);
		}
		// After start(true) the same release as row 0 is heard as found again, the manual check
		// that the daily limit does not cover.
		manager.start(true);
		Upgrade upgrade = new Upgrade();
		upgrade.setNewVersionCode(2);
		upgrade.setMinVersionCode(1);
		upgrade.setBadVersion("0");
		Bundle data = new Bundle();
		data.putParcelable(UpgradeManager.UPGRADE, upgrade);
		manager.onReceiveResult(UpgradeManager.RESULT_VERSION_FOUND, data);
		assertEquals("[found, none, forced, forced, newest, none, found]", heard.toString());
	}

	/**
	 * 启动时为这个版本在桌面加一次快捷方式（打开 MainTabActivity），再启动不再加
	 */
	@Test
	public void launcherShortcutOncePerVersion() throws Exception {
		start(MainTabActivity.class);
		List<Intent> shortcuts = new ArrayList<Intent>();
		// Only broadcasts with the launcher's install-shortcut action count; the app may send
		// others.
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
				shortcuts.add(broadcast);
			}
		}
		assertEquals(1, shortcuts.size());
		assertEquals("刀塔助手", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainTabActivity.class.getName(), launch.getComponent().getClassName());

		// Cleared so the loop below sees only broadcasts from the second launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		open(MainTabActivity.class, null);
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()));
		}
	}
}
