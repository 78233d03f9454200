/*
 * Robolectric tests of the "more" tab: its header with nickname, tickets and daily sign-in, and
 * its rows for welfare, gift codes, posts and messages. Views are found and tapped by id name
 * through UserSteps, which also starts activities, does the guest quick start, goes back and
 * waits. UserSteps.end runs after every test. Red dots are detected by the resource id of each
 * row's right-hand arrow drawable.
 */
package com.evdavan.dota.assistant.module.more.ui;

import static com.evdavan.dota.assistant.module.more.ui.UserSteps.back;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.quickStart;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.shows;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.start;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.tap;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.until;
import static com.evdavan.dota.assistant.module.more.ui.UserSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.net.ArticleCommentDownloader;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreTabTest {

	@Rule
	public final StubServer server = new StubServer();
	/**
	 * This article address is used both for the posted comments and for checking the article that
	 * a message opens.
	 */
	private static final String URL = "http://www.gamesite.example/dtcq/107_m.html";

	@After
	public void tearDown() {
		UserSteps.end();
	}

	private static String tickets(Activity activity) {
		return ((TextView) view(activity, "personTigerTicketTextView")).getText().toString();
	}

	/** 行右边的箭头图片 */
	private static int arrow(Activity activity, String row) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, and its resource id tells
		// the red-dot arrow from the plain one.
		return shadowOf(((TextView) view(activity, row)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/** 应用像重启后那样以 SDK 存下的当前账户静默登录，等到登录的是 userId */
	private static void signedInAs(Activity main, long userId) throws Exception {
		// Repeats the app's silent login from the SDK's current account. Waiting on the user id
		// makes sure the switch has finished, rather than the previous account still being
		// current.
		AccountManager.getInstance().autoLoginNoDialog(main, null);
		until(() -> AccountManager.getInstance().getCurrentAccount(main).getUserId() == userId);
	}

	/**
	 * “更多”的头部：点头像经登录入口以游客登录后显示昵称、奖券，新消息（系统通知）标红点，新账户的帖子没有新回复；
	 * 签到得奖券、按钮变灰，回到页面再取资料时今天仍不能再签
	 */
	@Test
	public void headerSignsInOncePerDay() throws Exception {
		final Activity main = start(MainTabActivity.class);
		tap(main, "more_btn");
		assertTrue(shows(main, "登录"));
		quickStart(tap(main, "user_avatar_imageView"));
		// A new account already has a system notice, so the messages row gets the red dot while
		// the posts row stays plain.
		until(() -> arrow(main, "myMegsTextView") == R.drawable.game_red_dot_right_arrow);
		Screen.settle(main);
		assertEquals(R.drawable.game_right_arrow, arrow(main, "myPostsTextView"));
		String nick = AccountManager.getInstance().getCurrentAccount(main).getNick();
		assertTrue(Screen.texts(main).toString(), shows(main, nick));
		assertEquals("0", tickets(main));
		assertTrue(view(main, "personCenterSignBtn").isEnabled());

		tap(main, "personCenterSignBtn");
		// Signing in adds 5 tickets, taking the count from 0 to 5, and disables the button.
		until(() -> "签到成功，奖励5金币".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", tickets(main));
		assertFalse(view(main, "personCenterSignBtn").isEnabled());

		// The profile object is kept so that waiting for a different instance detects the refetch
		// caused by leaving and returning to the page.
		final CmsUserInfo before = AccountManager.getInstance().getCurrentCmsUserInfo(main);
		tap(tap(main, "SettingView"), "top_return");
		back();
		until(() -> AccountManager.getInstance().getCurrentCmsUserInfo(main) != before);
		assertFalse(AccountManager.getInstance().getCurrentCmsUserInfo(main).isCanSignedIn());
		assertFalse(view(main, "personCenterSignBtn").isEnabled());
		assertEquals("5", tickets(main));
	}

	/** 登录后资料还没取回时签到：照样提示奖励，按钮变灰 */
	@Test
	public void signingBeforeTheProfileArrives() throws Exception {
		final Activity main = start(MainTabActivity.class);
		tap(main, "more_btn");
		quickStart(tap(main, "user_avatar_imageView"));
		Screen.settle(main);
		// Clearing the cached profile reproduces a sign-in whose profile has not arrived yet.
		AccountManager.getInstance().upDataCurCmsUserInfo(null);
		tap(main, "personCenterSignBtn");
		until(() -> "签到成功，奖励5金币".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(view(main, "personCenterSignBtn").isEnabled());
	}

	/**
	 * 没登录时点“我的福利”先进登录入口；登录后它打开我的福利（实物），“我的礼包”列出兑换码、点开弹出兑换码；
	 * 这个账户发帖、评论文章，另一个账户回复帖子与评论，这个账户再登录时“我的帖子”与“我的消息”标红点，
	 * “我的消息”列出系统通知与两条回复，文章回复打开那篇文章；看过消息回到页面后红点消失
	 */
	@Test
	public void rowsOpenWelfareCdkeysAndMessages() throws Exception {
		final Activity main = start(MainTabActivity.class);
		tap(main, "more_btn");
		// While signed out, the welfare row leads to the login entry, where the guest quick start
		// is done.
		quickStart(tap(main, "myShopTextView"));
		until(() -> AccountManager.getInstance().getCurrentCmsUserInfo(main) != null);
		long userId = AccountManager.getInstance().getCurrentAccount(main).getUserId();

		final Activity welfare = tap(main, "myShopTextView");
		assertTrue(welfare instanceof MyShopListActivity);
		until(() -> shows(welfare, welfare.getString(R.string.noWelfareTips)));
		tap(welfare, "top_return");
		back();

		final Activity cdkeys = tap(main, "myWelfareCdkeyTextView");
		// Each account's gift code ends in its user id, and tapping the gift row shows the same
		// code in a popup.
		until(() -> shows(cdkeys, "DT201-" + userId));
		shadowOf((ListView) view(cdkeys, "my_prize_list")).clickFirstItemContainingText("新手礼包");
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("DT201-" + userId, ((TextView) popup.findViewById(R.id.gift_pop_number)).getText().toString());
		tap(cdkeys, "top_return");
		back();

		Account me = AccountManager.getInstance().getCurrentAccount(main);
		// This account publishes a thread and comments on the article. A second account is then
		// created in the store and signed in, replies to both with an at-mention in the comment,
		// and this account signs back in.
		int tid = new ForumDownloader(main).publishPost(main, null, "我的第一帖", "大家好", null).getResult().tid;
		new ArticleCommentDownloader(main).postComment("107", "", "火法真强", me.getNick(), URL);
		long other = server.getStore().createAccount("bob", "阿博", "pw").get("userId").getAsLong();
		AccountLoginHelper.loginByPassword(main, "bob", "pw");
		signedInAs(main, other);
		new ForumDownloader(main).replyPost(tid, "我的第一帖", "欢迎新人", null, null);
		new ArticleCommentDownloader(main).postComment("107", String.valueOf(userId), "@" + me.getNick() + ":同意", "阿博", URL);
		AccountLoginHelper.loginAccount(main, me);
		signedInAs(main, userId);
		// Visiting settings and coming back makes the page refetch, which is when the red dots
		// appear.
		tap(tap(main, "SettingView"), "top_return");
		back();
		until(() -> arrow(main, "myPostsTextView") == R.drawable.game_red_dot_right_arrow
				&& arrow(main, "myMegsTextView") == R.drawable.game_red_dot_right_arrow);

		final Activity messages = tap(main, "myMegsTextView");
		final ListView list = (ListView) view(messages, "msg_listview");
		// Three rows remain after removing headers and footers: the system notice and the two
		// replies.
		until(() -> list.getAdapter().getCount() - shadowOf(list).getHeaderViews().size() - shadowOf(list).getFooterViews().size() == 3);
		assertTrue(Screen.texts(messages).toString(), shows(messages, "系统消息") && shows(messages, "阿博 在火焰法师进阶攻略中回复了你：")
				&& shows(messages, "阿博 在我的第一帖中回复了你：") && shows(messages, "欢迎新人"));
		shadowOf(list).clickFirstItemContainingText("火焰法师进阶攻略");
		Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(URL, ((ArticleModel) article.getSerializableExtra("key_article_model")).getUrl());
		tap(messages, "top_return");
		back();
		// Once the messages have been read, both rows return to the plain arrow.
		until(() -> arrow(main, "myMegsTextView") == R.drawable.game_right_arrow
				&& arrow(main, "myPostsTextView") == R.drawable.game_right_arrow);
	}
}
