/*
 * Robolectric tests that drive the article screens end to end against the StubServer rule. The app
 * starts from MainTabActivity, and an article is opened by tapping its title. Login, favourites,
 * comments, paging and replies in the comment list, and the share sheet are all exercised through
 * clicks. Background work runs on real threads, so the static helpers poll with until, idling the
 * main looper between checks, until the expected text, toast, popup or state appears. Each next
 * activity is built by hand from the Intent that the click started. The public static helpers are
 * written so that other tests can reuse them.
 */
package com.evdavan.dota.assistant.module.article.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.bean.ArticleComment;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.ui.UserSteps;
import com.evdavan.dota.assistant.module.setting.ShareListActivity;
import com.evdavan.dota.assistant.module.setting.weixinActivity;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.AppContentRoutes;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.syvetro.net.HttpConnection;
import com.syvetro.net.HttpRequest;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed screen size and density keep layouts, and therefore which texts are visible, the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleDetailActivityTest {
	/**
	 * The rule answers the app's requests, and its store and route areas are read back to check
	 * what the app sent.
	 */
	@Rule
	public final StubServer server = new StubServer();

	/**
	 * 同一进程里前面的测试登录、存下的帐号不算；SDK 登录后加在窗口上的欢迎提示（静态字段）在这个测试的窗口里已不存在
	 */
	@Before
	public void signedOut() throws Exception {
		AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
		AccountManager2 accounts = AccountManager2.getInstance(RuntimeEnvironment.getApplication());
		for (Account account : accounts.getAccountList()) {
			accounts.deleteAccount(account.getUserId());
		}
		// The field is private, so reflection with setAccessible is needed to clear the static
		// value.
		Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
		welcome.setAccessible(true);
		welcome.set(null, null);
	}

	/** 空转主线程直到 condition 成立（后台任务在真线程上跑），最多 10 秒 */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked before any wait, so one that is already true returns at once.
		// Otherwise each round checks the deadline, drains the main looper, then sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				// The message uses the condition's toString, which the helpers below override to
				// show what was there instead.
				throw new AssertionError("等不到 " + condition);
			}
			// Runs what background threads posted to the main looper, such as results handed back
			// through a main-thread Handler. Without this step those callbacks stay queued and the
			// condition never turns true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** 直到屏幕上有文字 text */
	public static void untilShown(final Activity activity, final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screen.texts(activity).contains(text);
			}

			@Override
			public String toString() {
				return text + "，屏幕上是 " + Screen.texts(activity);
			}
		});
	}

	/** 直到最近的 Toast 为 text */
	public static void untilToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}

			@Override
			public String toString() {
				return "Toast " + text + "，最近的是 " + ShadowToast.getTextOfLatestToast();
			}
		});
	}

	/**
	 * 点 root 下文字为 text 的视图：它或上层有点击处理的点它，在列表里的点那一行；返回这次点击启动的 Activity 的 Intent（没有时 null）
	 */
	public static Intent tapText(View root, String text) {
		// findText searches depth-first, so when the same text appears twice the first visible one
		// in view order is tapped.
		View view = findText(root, text);
		if (view == null) {
			throw new IllegalArgumentException("屏幕上没有 " + text);
		}
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedActivity removes each Intent it returns, so this loop empties the queue.
		while (shadow.getNextStartedActivity() != null) {
			// 只看这次点击启动的
		}
		// Climbs from the text view through its parents and clicks the first one with a click
		// listener, or a row whose parent is an AdapterView. If neither is found nothing is
		// clicked and, with the queue emptied, null is returned.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				break;
			} else if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				// The row's position and id are passed as a real tap passes them, so item
				// listeners that read the position see the right row.
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		// Work the click posted to the main looper runs before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadow.getNextStartedActivity();
	}

	public static View findText(View view, String text) {
		// isShown needs the view and every ancestor to be visible, so hidden copies of the same
		// text are skipped.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
			return view;
		}
		// The loop condition doubles as the ViewGroup check, so leaf views fall straight through
		// to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 像 Android 那样启动应用（MainTabActivity），等首页显示出 text */
	public static Activity start(String text) throws Exception {
		// setup takes the activity through its launch lifecycle up to visible, before waiting for
		// the home screen's data.
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		untilShown(main, text);
		return main;
	}

	/** 在首页点文章 title 打开文章页：WebView 打开的是文章的地址，页面已载入完成（Screen.LoadingWebView 像手机那样通知它） */
	private static ArticleDetailActivity open(Activity main, String title) throws Exception {
		Intent intent = tapText(main.getWindow().getDecorView(), title);
		// The article screen is built from the Intent the tap produced, so it receives exactly the
		// extras the home screen sent.
		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		WebView web = web(activity);
		// The WebView must report the ArticleModel's url, read from the key_article_model extra,
		// as the address it loaded.
		assertEquals(((ArticleModel) intent.getSerializableExtra("key_article_model")).getUrl(), Screen.address(web));
		return activity;
	}

	private static ArticleDetailActivity open(String title) throws Exception {
		return open(start(title), title);
	}

	private static WebView web(Activity activity) {
		return (WebView) activity.findViewById(R.id.informationDetailWebView);
	}

	/** 登录入口打开了 SDK 的登录界面：点“快速开始”以游客登录，等应用取到资料 */
	private static void quickStart(final Activity activity) throws Exception {
		quickStart(activity, null);
	}

	/** opened 为点击时已经打开了的登录界面（没有时等它打开） */
	private static void quickStart(final Activity activity, Intent opened) throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Some taps open the login screen straight away, and tapText has already taken that
		// Intent, so the caller passes it in. Otherwise wait, with peek so the Intent stays
		// queued, until a start appears.
		if (opened == null) {
			until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return app.peekNextStartedActivity() != null;
				}
			});
		}
		Intent intent = opened != null ? opened : app.getNextStartedActivity();
		// The login activity class is resolved from the Intent's component name and built with
		// that Intent.
		Activity login = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		// The quick-start view is found by resource name at run time, not through the app's R
		// class.
		login.findViewById(login.getResources().getIdentifier("lib_quick_start_layout", "id", login.getPackageName())).performClick();
		// Login counts as finished for these tests once the app holds the CMS user info for the
		// account.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AccountManager.getInstance().getCurrentCmsUserInfo(activity) != null;
			}
		});
		UserSteps.dismissGuestTips();
	}

	private JsonObject account() {
		// Looks up the server store's record of the signed-in account by its token, to compare
		// what the server saved with the app's nickname and favourites.
		return server.getStore().byToken(AccountManager.getInstance().getCurrentAccount(null).getToken());
	}

	/**
	 * 读文章：WebView 打开文章的地址；登录着读完得抽奖券，记到应用的资料上；点页面里的图片打开看大图的界面
	 */
	@Test
	public void readingAnArticleEarnsTicketsAndOpensItsImages() throws Exception {
		Activity main = start("火焰法师进阶攻略");
		// Logging in on the home screen before opening the article is what makes reading earn a
		// ticket.
		AccountManager.getInstance().showSdkLogin(main, null);
		quickStart(main);

		ArticleDetailActivity activity = open(main, "火焰法师进阶攻略");
		untilToast("恭喜获得1张抽奖券");
		// The app's own copy of the user info must show the one coin just awarded.
		assertEquals(1, AccountManager.getInstance().getCurrentCmsUserInfo(activity).getCoin_count());

		// 页面里的图片：WebView 会从服务器取到这一页，页面上的脚本在点图片时调用 imagelistner.openImage
		String page = new HttpConnection().getContent(HttpRequest.getRequest(activity, "http://www.gamesite.example/dtcq/107_m.html", (short) 0));
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		assertTrue(page, img.find());
		((ArticleDetailActivity.JavascriptActivity) shadowOf(web(activity)).getJavascriptInterface("imagelistner")).openImage(img.group(1));
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleImageDetailActivity.class.getName(), image.getComponent().getClassName());
		// The image screen loads HTML with a base URL into its WebView, so the loaded data is
		// checked for the image address.
		assertTrue(shadowOf((WebView) Robolectric.buildActivity(ArticleImageDetailActivity.class, image).setup().get()
				.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("http://img.gamesite.example/dtcq/107.jpg"));
	}

	/**
	 * 收藏：没登录时点收藏先登录（登录后查收藏状态），再点收藏、再点取消，按钮与服务器上的收藏跟着变
	 */
	@Test
	public void collectingNeedsLoginAndToggles() throws Exception {
		ArticleDetailActivity activity = open("火焰法师进阶攻略");
		TextView button = (TextView) activity.findViewById(R.id.collectButton_tv);
		activity.findViewById(R.id.top_rightBtn).performClick();
		activity.findViewById(R.id.top_collectBtn).performClick();
		// The collect click while signed out started the login screen, which quickStart waits for
		// and completes.
		quickStart(activity);
		final ArticleDetailActivity checking = activity;
		// Polls the activity's flag until the post-login favourite check has finished, because the
		// button text means nothing before that answer.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return checking.CHECKED_COLLECTED_STATUS;
			}
		});
		assertEquals("收藏", button.getText().toString());

		activity.findViewById(R.id.top_collectBtn).performClick();
		untilToast("收藏成功");
		assertEquals("取消", button.getText().toString());
		// The store keeps favourites by type and id, so this article is article:107.
		assertTrue(server.getStore().favourites(account()).containsKey("article:107"));

		activity.findViewById(R.id.top_collectBtn).performClick();
		untilToast("已取消收藏");
		assertEquals("收藏", button.getText().toString());
		assertTrue(server.getStore().favourites(account()).isEmpty());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void untilPopup() throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return popup() != null && popup().isShowing();
			}
		});
	}

	private static EditText commentBox() {
		return (EditText) popup().getContentView().findViewById(R.id.commentContent);
	}

	private static void send() {
		popup().getContentView().findViewById(R.id.commentSend).performClick();
	}

	/**
	 * 评论：没登录时先登录；空的不发，超过 200 字的输入被截到 200 字；发出的评论带着昵称存到服务器（原有 3 条），得抽奖券
	 */
	@Test
	public void commentingRefusesEmptyAndOverlongText() throws Exception {
		// A different article is used here; the server's comment list for 108 is the one counted
		// at the end.
		ArticleDetailActivity activity = open("周末双倍金币活动开启");
		activity.findViewById(R.id.bottom_comment_layout).performClick();
		quickStart(activity);
		untilPopup();

		// Sending with an empty box only shows a toast, and nothing reaches the server, as the
		// final count of 4 shows.
		send();
		untilToast("请输入内容");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 201; i++) {
			text.append('好');
		}
		// The limit acts while typing: the toast is already the latest with no wait, and the box
		// keeps 200 characters.
		commentBox().append(text);
		assertEquals("字数超200啦", ShadowToast.getTextOfLatestToast());
		assertEquals(200, commentBox().length());

		commentBox().setText("周末见");
		send();
		untilToast("恭喜获得2张抽奖券");
		// Three earlier comments plus this one. The newest comes first, so get(0) is the one just
		// sent.
		assertEquals(4, server.area(AppContentRoutes.class).comments("108").size());
		JsonObject comment = server.area(AppContentRoutes.class).comments("108").get(0);
		assertEquals("周末见", comment.get("content").getAsString());
		assertEquals(account().get("nickname").getAsString(), comment.get("user_nickname").getAsString());
	}

	/**
	 * 全部评论：新的在前，每次 10 条，滚到底取下一页；点一条评论回复它（没登录时先登录），回复发出后列表从头刷新，
	 * 返回时文章页的评论数多了这几条
	 */
	@Test
	public void commentListPagesAndReplies() throws Exception {
		ArticleDetailActivity article = open("火焰法师进阶攻略");
		Intent intent = tapText(article.getWindow().getDecorView(), "更多评论(12)");
		ArticleCommentListActivity list = Robolectric.buildActivity(ArticleCommentListActivity.class, intent).setup().get();
		untilShown(list, "加点思路很清楚，照着练了。");
		assertTrue(Screen.texts(list).contains("全部列表（12）"));
		final RefreshListView rows = (RefreshListView) list.findViewById(R.id.comment_list_refreshview);
		// The adapter reports one row more than the 10 comments of the first page; after paging,
		// 13 rows hold all 12 comments, and index 12 is the last comment.
		assertEquals(11, rows.getAdapter().getCount());
		// Reports rows 0 to 10 as all 11 visible out of 11, and then the list coming to rest, so
		// the list sees it has reached the end and asks for the next page.
		rows.onScroll(rows, 0, 11, 11);
		rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter().getCount() == 13;
			}
		});
		assertEquals("团战站后排没错。", ((ArticleComment) rows.getAdapter().getItem(12)).content);

		// Tapping a comment while signed out opens the login screen at once, and tapText has
		// already taken that Intent, so it is passed to quickStart.
		quickStart(list, tapText(list.getWindow().getDecorView(), "加点思路很清楚，照着练了。"));
		untilPopup();
		assertEquals("@烈焰之心:", commentBox().getText().toString());
		commentBox().append("同意");
		// 关掉没发的回复再点另一条评论：打好的字留着，接在新的“@昵称:”后面
		popup().dismiss();
		tapText(list.getWindow().getDecorView(), "装备那段说得好，先出法强。");
		assertEquals("@冰原猎手:同意", commentBox().getText().toString());
		popup().dismiss();
		tapText(list.getWindow().getDecorView(), "加点思路很清楚，照着练了。");
		assertEquals("@烈焰之心:同意", commentBox().getText().toString());
		send();
		untilToast("恭喜获得2张抽奖券");
		untilShown(list, "@烈焰之心:同意");
		assertTrue(Screen.texts(list).contains("全部列表（13）"));
		// get(0) is the newest comment on 107, which is the reply just sent, linked to the author
		// of the comment it answers.
		JsonObject reply = server.area(AppContentRoutes.class).comments("107").get(0);
		assertEquals("9001", reply.get("reply_user_id").getAsString());
		assertEquals(account().get("nickname").getAsString(), reply.get("user_nickname").getAsString());

		list.findViewById(R.id.top_return).performClick();
		assertTrue(list.isFinishing());
		// The list's result Intent is delivered to the article by hand, with request code 100.
		shadowOf(article).receiveResult(intent, 100, shadowOf(list).getResultIntent());
		// The article's link still reads (12), but the count it now hands to the comment list is
		// 13, picked up from the result.
		assertEquals(13, tapText(article.getWindow().getDecorView(), "更多评论(12)")
				.getLongExtra(ArticleCommentListActivity.COMMENT_NUM_KEY, 0));
	}

	/**
	 * 分享：分享单列出新浪微博、腾讯微博、QQ、微信；微博授权被取消时提示失败，授权了提示成功；QQ 分享完成时提示成功；
	 * 微信选朋友圈后发出，回到分享单时它关闭
	 */
	@Test
	public void shareSheetHandsTheArticleToEachService() throws Exception {
		ArticleDetailActivity article = open("火焰法师进阶攻略");
		article.findViewById(R.id.top_shareBtn).performClick();
		Intent intent = shadowOf(article).getNextStartedActivity();
		// The title gets the app's suffix, and both values travel in the extras the share sheet
		// reads.
		assertEquals("火焰法师进阶攻略---来自大手刀塔传奇助手", intent.getStringExtra("com.wanmei.tiger.share_title"));
		assertEquals("http://www.gamesite.example/dtcq/107_m.html", intent.getStringExtra("com.wanmei.tiger.share_target_url"));

		ShareListActivity sheet = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
		// With no authorization answer set, sinaWeiboShareBtn's authorization is cancelled, so the
		// sheet shows failure and finishes.
		sheet.findViewById(R.id.sinaWeiboShareBtn).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());
		// 地址长过微博的 120 字：标题截没了，只分享“...”和地址；取消授权照样提示失败
		StringBuilder longUrl = new StringBuilder("http://www.gamesite.example/dtcq/107_m.html?from=");
		// Grows the address in steps of five characters until it is longer than 120.
		while (longUrl.length() <= 120) {
			longUrl.append("share");
		}
		sheet = Robolectric.buildActivity(ShareListActivity.class,
				ShareListActivity.getStartIntent(article, longUrl.toString(), "火焰法师进阶攻略", null, null)).setup().get();
		// Clearing earlier toasts makes sure the check sees only the toast from this click.
		ShadowToast.reset();
		sheet.findViewById(R.id.sinaWeiboShareBtn).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());

		// The preset answers let the following authorizations and the qqShareBtn share succeed.
		// The finally block clears them so that later tests keep the cancelled default.
		UMSocialService.setUsidForTests("2001");
		Tencent.setAnswerForTests(new JSONObject("{\"openid\":\"o1\",\"access_token\":\"t1\",\"expires_in\":\"7776000\"}"));
		try {
			sheet = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
			sheet.findViewById(R.id.tencentWeiboShareBtn).performClick();
			assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
			sheet = Robolectric.buildActivity(ShareListActivity.class, intent).setup().get();
			sheet.findViewById(R.id.qqShareBtn).performClick();
			untilToast("分享成功");
		} finally {
			UMSocialService.setUsidForTests(null);
			Tencent.setAnswerForTests(null);
		}

		// The controller is kept so the sheet can be paused and resumed afterwards, the way it
		// would be when the weixinActivity screen closes.
		ActivityController<ShareListActivity> controller = Robolectric.buildActivity(ShareListActivity.class, intent).setup();
		controller.get().findViewById(R.id.weixinShareBtn).performClick();
		Activity weixin = Robolectric.buildActivity(weixinActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		weixin.findViewById(R.id.btwxscenetimeline).performClick();
		assertTrue(weixin.isFinishing());
		// Pausing and resuming after the share was sent makes the sheet finish.
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}
}
