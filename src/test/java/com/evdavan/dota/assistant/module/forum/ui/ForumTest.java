/*
 * Robolectric tests that drive the forum screens against the StubServer rule and check both what
 * the user sees and what the server stored. Every test starts signed out through signOut, and
 * tests that need an account call signIn, which logs in through the SDK and then waits for the
 * app's silent login. Asynchronous results are awaited with until, which polls a condition while
 * draining the main looper. The thread page is a WebView: tests read the HTML last passed to
 * loadDataWithBaseURL, and simulate taps by handing link strings to the page's WebViewClient.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.module.more.ui.EditDetailType;
import com.evdavan.dota.assistant.module.more.ui.EditUserInfoDetailActivity;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.Gate;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ForumTest {

	/**
	 * Each test gets this rule's server, and its store is read directly to confirm server-side
	 * effects such as favourites, accounts and nicknames.
	 */
	@Rule
	public final StubServer server = new StubServer();
	private final Context context = RuntimeEnvironment.getApplication();

	/** 每个测试从没有登录开始：同一进程里先前的测试存下的帐号不算 */
	@Before
	public void signedOut() {
		signOut();
	}

	/** 应用与 SDK 都退出登录，删掉 SDK 存下的帐号 */
	public static void signOut() {
		Context context = RuntimeEnvironment.getApplication();
		// The app session is dropped first, then every account the SDK saved is deleted by user
		// id, and finally the SDK core's current account is cleared, so neither layer is left
		// holding an earlier login.
		AccountManager.getInstance().logout(context);
		AccountManager2 accounts = AccountManager2.getInstance(context);
		for (Account account : accounts.getAccountList()) {
			accounts.deleteAccount(account.getUserId());
		}
		SdkCore.getInstance().setAccount(null);
	}

	/** 空转主线程直到 done 成立（最多 10 秒） */
	public static void until(Callable<Boolean> done) throws Exception {
		// Polls at most 500 times with a 20 ms sleep, about 10 seconds. Each pass idles the main
		// looper so that callbacks posted by background work, such as network responses, are
		// delivered before the next check.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so one that became true on the last
		// pass still succeeds.
		assertTrue("等待超时", done.call());
	}

	/** SDK 的快速开始（服务器上新建游客）后应用的静默登录，返回服务器上的这个账户 */
	public static JsonObject signIn(StubServer server) throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		EvdavanPlatform.getInstance().initAppInfo(context, 0, "YOUR_EVDAVAN_APP_KEY", 1);
		// The SDK quick start must report 1 before the app's own silent login is attempted, and
		// that login counts as done only once CMS user info arrives.
		assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context));
		AccountManager.getInstance().autoLoginNoDialog(context, null);
		until(() -> AccountManager.getInstance().getCurrentCmsUserInfo(context) != null);
		// The server record is looked up by the token of the app's current account. The nickname
		// test later expects this same object to show the new nickname.
		return server.getStore().byToken(AccountManager.getInstance().getCurrentAccount(context).getToken());
	}

	/** 论坛列表里看到的帖子 1004 */
	static Post thread1004() {
		// These fields match the first row of the forum list. Its 12 comments give the thread page
		// two pages of floors, as maxpage = 2 asserts.
		Post post = new Post();
		post.setTid(1004);
		post.setTitle("冰霜射手到底值不值得培养？");
		post.setCommentNum(12);
		post.setQuality(true);
		return post;
	}

	private static String page(WebView web) {
		// Returns an empty string until some HTML is loaded, so conditions that call contains or
		// equals on it never meet null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** 页面里的链接被点到时，WebView 把地址交给程序的 WebViewClient */
	private static void click(WebView web, String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private static PostDetailActivity openThread(Intent intent) throws Exception {
		// setup takes the activity through create, start and resume. The page counts as ready once
		// the head section marked 楼主 appears.
		final PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		until(() -> page(web).contains("楼主"));
		return detail;
	}

	/** 启动应用，点论坛标签 */
	private static Activity forumTab() {
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.forum_btn).performClick();
		return main;
	}

	/** 列表里的帖子数（不算头尾的视图） */
	private static int rows(ListView list) {
		// The adapter's count includes headers and footers such as the "load more" footer, so they
		// are subtracted. For example, 10 threads plus one footer give a count of 11 and 10 rows.
		// With no adapter the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int row) {
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.forum_title)).getText().toString().trim();
	}

	/** 滑到底：列表已到最后一行时停下 */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// Reports the first visible item as 0 and a visible count equal to the total, meaning the
		// last item is on screen. It then reports the idle state, which is when the list decides
		// whether to load the next page.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * 论坛标签：第一页 10 篇和“加载更多”；滑到底再取下一页，取完后去掉“加载更多”、不再请求；展开置顶帖排在最前，收起后去掉；点一篇打开帖子页
	 */
	@Test
	public void forumTabPagesThreadsUnfoldsStickyAndOpensAThread() throws Exception {
		Activity main = forumTab();
		final ListView list = (ListView) main.findViewById(R.id.forum_listview);
		until(() -> rows(list) == 10);
		assertEquals("冰霜射手到底值不值得培养？", title(list, 0));
		assertEquals(1, list.getFooterViewsCount());

		scrollToEnd(list);
		// The second page adds 3 threads, 13 in all, and since it is the last page the footer goes
		// away.
		until(() -> rows(list) == 13);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("新区开服冲级攻略", title(list, 12));
		scrollToEnd(list);
		// Scrolling to the end again must fetch nothing: after settling, the count is still 13.
		Screen.settle(main);
		assertEquals(13, rows(list));

		main.findViewById(R.id.forum_top_post).performClick();
		until(() -> rows(list) == 14);
		assertEquals("【置顶】论坛版规与发帖须知", title(list, 0));
		assertEquals("收起置顶帖", ((TextView) main.findViewById(R.id.forum_top_post)).getText().toString().trim());
		main.findViewById(R.id.forum_top_post).performClick();
		until(() -> rows(list) == 13);

		// The position is offset by the header count so the click lands on the first thread, and
		// the started intent must carry that thread as its post extra.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1004, ((Post) next.getSerializableExtra("post")).getTid());
	}

	/** 在列表顶上往下拉再松手 */
	private static void pullDown(ListView list) {
		((RefreshListView) list).onScroll(list, 0, list.getCount(), list.getCount());
		// After onScroll tells the list it is at the top, a down at y 0 followed by moves to y
		// 2000 drags far past any pull distance, and the up releases it to trigger the refresh.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			list.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, i == 0 ? 0 : 2000, 0));
		}
	}

	/** 翻到第二页后下拉刷新，再滑到底取的是紧接第一页的帖子 */
	@Test
	public void pullRefreshThenTheNextPageFollowsThePulledOne() throws Exception {
		Activity main = forumTab();
		final ListView list = (ListView) main.findViewById(R.id.forum_listview);
		until(() -> rows(list) == 10);
		scrollToEnd(list);
		until(() -> rows(list) == 13);
		pullDown(list);
		// The refresh reloads only the first page, so the rows drop back to 10 and the footer
		// returns.
		until(() -> rows(list) == 10 && list.getFooterViewsCount() == 1);
		scrollToEnd(list);
		until(() -> rows(list) == 13);
		// Row 12 holds the same last-page title as in a fresh session. This shows that the page
		// counter restarted with the refresh instead of continuing past page 2.
		assertEquals("新区开服冲级攻略", title(list, 12));
	}

	/**
	 * 置顶帖开关：取置顶帖失败时开关仍是“展开”，再点就展开；收起的请求还没答复时再点不算，答复来后只收起、不重复插入
	 */
	@Test
	public void stickySwitchFollowsTheFetchesThatAnswer() throws Exception {
		Activity main = forumTab();
		final ListView list = (ListView) main.findViewById(R.id.forum_listview);
		final TextView sticky = (TextView) main.findViewById(R.id.forum_top_post);
		until(() -> rows(list) == 10);
		// The stub address is saved because the Gate repoints evdavan.server at itself, and close
		// leaves it pointing at a closed port.
		String stub = System.getProperty("evdavan.server");
		Gate gate = new Gate();
		sticky.performClick();
		gate.close();
		until(() -> "获取置顶帖失败！".equals(ShadowToast.getTextOfLatestToast()));
		// With the address restored, the next fetch goes straight to the stub server. The switch
		// must still offer unfolding, so one click inserts the single sticky row, 11 in all.
		System.setProperty("evdavan.server", stub);
		sticky.performClick();
		until(() -> rows(list) == 11);
		assertEquals("收起置顶帖", sticky.getText().toString().trim());

		gate = new Gate();
		// The first click sends the fold request, which the new Gate holds. The second click
		// arrives while that request is pending and must be ignored.
		sticky.performClick();
		sticky.performClick();
		gate.open();
		until(() -> rows(list) == 10);
		// After the answer arrives and the screen settles, the list stays at 10 rows and the label
		// offers unfolding again, so the ignored click neither re-inserted nor toggled anything.
		Screen.settle(main);
		assertEquals(10, rows(list));
		assertEquals("展开置顶帖", sticky.getText().toString().trim());
	}

	/**
	 * 帖子页：楼主在头部（附件换成图片），第一页到 10 楼；“加载更多”取下一页，再往后没有了时提示
	 */
	@Test
	public void threadPageShowsHeadFloorsImageAndNextPage() throws Exception {
		PostDetailActivity detail = openThread(PostDetailActivity.getLaunchIntent(context, thread1004(), null, -1));
		final WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		String html = page(web);
		assertTrue(html.contains("<h2>远征老兵</h2>") && html.contains("冰霜射手到底值不值得培养？"));
		assertTrue(html.contains("<img src=\"http://bbs.forum.example/data/attachment/forum/seed/9001.jpg\" />"));
		assertTrue(html.contains("<h2>火法玩家</h2>") && html.contains(" 10楼") && !html.contains(" 11楼"));
		// The reply count and the maxpage value written into the page's script reflect 12 comments
		// over two pages.
		assertTrue(html.contains("12条回复") && html.contains("maxpage = 2,"));

		click(web, "http://type=nextpage");
		// Loading the next page ends with the script call setdata(true). A second request, beyond
		// maxpage, only shows the "no more replies" toast.
		until(() -> "javascript:setdata(true)".equals(shadowOf(web).getLastLoadedUrl()));
		click(web, "http://type=nextpage");
		until(() -> "没有更多回复了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * 帖子页的次序与只看楼主：倒序时楼主仍在头部、其后从最后一层起；只看楼主只有楼主的楼层，页数随之减少
	 */
	@Test
	public void threadPageOrdersFloorsAndFiltersTheAuthor() throws Exception {
		PostDetailActivity detail = openThread(PostDetailActivity.getLaunchIntent(context, thread1004(), null, -1));
		final WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		final String first = page(web);

		click(web, "http://type?sortType");
		until(() -> !page(web).equals(first));
		String html = page(web);
		assertTrue(html.indexOf("最近抽到了冰霜射手") < html.indexOf(" 13楼") && html.contains("顺序查看"));
		// The first reversed page runs from floor 13 down to floor 5, leaving floor 4 for the next
		// page.
		assertTrue(html.indexOf(" 13楼") < html.indexOf(" 12楼") && html.contains(" 5楼") && !html.contains(" 4楼"));

		click(web, "http://type?onlyAuthor");
		until(() -> page(web).contains("查看全部"));
		html = page(web);
		// With only the author shown, the author's floors remain in descending order, while other
		// posters and floor 13 disappear, and everything fits on one page.
		assertTrue(html.indexOf(" 12楼") < html.indexOf(" 8楼") && html.contains(" 7楼") && html.contains(" 4楼"));
		assertFalse(html.contains("火法玩家") || html.contains("小萌新") || html.contains(" 13楼"));
		assertTrue(html.contains("maxpage = 1,"));
	}

	/**
	 * 收藏：登录后打开帖子页查到未收藏；点“收藏”记到这个账户名下并显示已收藏，再点取消
	 */
	@Test
	public void collectAndUncollectAThread() throws Exception {
		JsonObject account = signIn(server);
		PostDetailActivity detail = openThread(PostDetailActivity.getLaunchIntent(context, thread1004(), null, -1));
		final WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		// Opening the page asks the server whether the thread is collected and reports the answer
		// to the page as collect(false).
		until(() -> "javascript:collect(false)".equals(shadowOf(web).getLastLoadedUrl()));

		// The same link toggles the favourite: the first tap stores it under thread:1004 for this
		// account, and the second removes it, leaving the store empty.
		click(web, "http://collectorcancel");
		until(() -> "javascript:collect(true)".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(server.getStore().favourites(account).containsKey("thread:1004"));

		click(web, "http://collectorcancel");
		until(() -> "javascript:collect(false)".equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(server.getStore().favourites(account).isEmpty());
	}

	/**
	 * 发帖：论坛标签的发帖按钮打开发帖页；选一张相册图片，先上传再发帖；列表刷新后新帖在最前，帖子页里图片附在内容后，点开看大图
	 */
	@Test
	public void publishAThreadWithAPhoto() throws Exception {
		JsonObject account = signIn(server);
		Activity main = forumTab();
		final ListView list = (ListView) main.findViewById(R.id.forum_listview);
		View forum = (View) list.getParent();
		// Walks up from the list to the first ancestor that contains a top_rightBtn, so the button
		// clicked is the one inside the forum page's hierarchy.
		while (forum.findViewById(R.id.top_rightBtn) == null) {
			forum = (View) forum.getParent();
		}
		forum.findViewById(R.id.top_rightBtn).performClick();
		// The publish intent is kept because it is handed back with the result to the main
		// activity later.
		Intent publishIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
		final PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, publishIntent).setup().get();

		((GridView) publish.findViewById(R.id.publish_post_gridview)).performItemClick(null, 0, 0);
		Dialog select = ShadowDialog.getLatestDialog();
		((ListView) select.findViewById(R.id.select_list)).performItemClick(null, 1, 1);
		Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
		File photo = new File(context.getCacheDir(), "photo.jpg");
		// A real 64 by 48 JPEG is written to the cache directory, so the upload has an actual
		// image file behind the returned URI.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(publish).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		((EditText) publish.findViewById(R.id.publish_post_title)).setText("我的冰霜射手");
		((EditText) publish.findViewById(R.id.publish_post_message)).setText("分享一下我的阵容截图");
		publish.findViewById(R.id.top_rightBtn).performClick();
		until(publish::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		// Passing the publish result back with the original intent makes the forum list refresh,
		// so the new thread comes first.
		shadowOf(main).receiveResult(publishIntent, shadowOf(publish).getResultCode(), null);
		until(() -> rows(list) > 0 && "我的冰霜射手".equals(title(list, 0)));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(account.get("nickname").getAsString(), ((TextView) row.findViewById(R.id.forum_author)).getText().toString());

		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		PostDetailActivity detail = openThread(shadowOf(main).getNextStartedActivity());
		WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		String html = page(web);
		assertTrue(html.contains("分享一下我的阵容截图") && html.contains("[附件:]"));
		// The greedy leading pattern keeps the last imageurl link in the page, and the whole HTML
		// is replaced by that link.
		String link = html.replaceAll("(?s).*href=\"(http://imageurl[^\"]*)\".*", "$1");
		click(web, link);
		// The image address is carried URL-encoded after the imageurl= prefix. Decoding it and
		// cutting the prefix yields the uploaded file's address, which must end in a numeric name.
		String image = URLDecoder.decode(link, "UTF-8").substring("http://imageurl=".length());
		assertTrue(image, image.matches("http://bbs.forum.example/data/attachment/forum/\\d+\\.jpg"));
		WebView big = (WebView) detail.findViewById(R.id.forum_image_big);
		assertEquals(View.VISIBLE, big.getVisibility());
		assertTrue(page(big).contains(image));
	}

	/**
	 * 回复：翻到第二页引用回复 13 楼，再从标题栏回复帖子；帖子页倒序重新打开时两层都在最前，引用的一层带着被引用的内容
	 */
	@Test
	public void replyAndQuoteReplyShowInTheThread() throws Exception {
		signIn(server);
		PostDetailActivity detail = openThread(PostDetailActivity.getLaunchIntent(context, thread1004(), null, -1));
		final WebView web = (WebView) detail.findViewById(R.id.forum_comment_webview);
		click(web, "http://type=nextpage");
		until(() -> "javascript:setdata(true)".equals(shadowOf(web).getLastLoadedUrl()));

		// This reply link queues the reply activity for the quoted floor, and reply picks up that
		// pending start first.
		click(web, "http://replyindex=12");
		reply(detail, "同意楼上的看法");
		// With no reply link pending, this second reply goes through the title bar. The thread
		// ended at floor 13, so the two replies take floors 14 and 15.
		List<Comment> echo = reply(detail, "冰霜射手我也在练");
		assertEquals("15", echo.get(0).getNumber());

		click(web, "http://type?sortType");
		until(() -> page(web).contains("冰霜射手我也在练"));
		String html = page(web);
		assertTrue(html.indexOf("冰霜射手我也在练") < html.indexOf("同意楼上的看法"));
		assertTrue(html.contains("<blockquote>刺客信条：最后一层：看阵容搭配</blockquote>同意楼上的看法"));
		assertTrue(html.contains(" 15楼") && html.contains(" 14楼"));
	}

	/** 打开回复页（上一次点的回复链接，没有时为标题栏的回复按钮），写上 text 发出，把结果交回帖子页，返回回复的那一层 */
	@SuppressWarnings("unchecked")
	private List<Comment> reply(PostDetailActivity detail, String text) throws Exception {
		// Taking the next started activity consumes it, so each pending start is used once. A null
		// result means no reply link was tapped since, and the title bar button supplies the start
		// instead.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		if (started == null) {
			detail.findViewById(R.id.top_rightBtn).performClick();
			started = shadowOf(detail).getNextStartedActivityForResult();
		}
		final ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class, started.intent).setup().get();
		shadowOf(reply).setCurrentFocus(reply.findViewById(R.id.reply_post_message));
		((EditText) reply.findViewById(R.id.reply_post_message)).setText(text);
		reply.findViewById(R.id.top_rightBtn).performClick();
		until(reply::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		shadowOf(detail).receiveResult(started.intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		return (List<Comment>) shadowOf(reply).getResultIntent().getSerializableExtra(ReplyPostActivity.EXTRA_COMMENTLIST);
	}

	/**
	 * 发帖的标题、内容与回复的内容：空的或太短都不发出，提示原因
	 */
	@Test
	public void emptyOrShortPostsAndRepliesAreRefused() throws Exception {
		signIn(server);
		PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
				PublishPostActivity.getLaunchIntent(context, null)).setup().get();
		((EditText) publish.findViewById(R.id.publish_post_message)).setText("没有标题的帖子内容");
		publish.findViewById(R.id.top_rightBtn).performClick();
		assertEquals("标题或内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.publish_post_title)).setText("标题");
		((EditText) publish.findViewById(R.id.publish_post_message)).setText("太短");
		publish.findViewById(R.id.top_rightBtn).performClick();
		assertEquals("发帖内容不得少于10个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class,
				ReplyPostActivity.getLaunchIntent(context, 0, thread1004(), null)).setup().get();
		reply.findViewById(R.id.top_rightBtn).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
	}

	/**
	 * 在我的资料里改昵称：SDK 在帐号服务器上改名，成功后应用同步论坛昵称，自己的帖子显示新昵称
	 */
	@Test
	public void nicknameSyncRenamesTheForumAuthor() throws Exception {
		final JsonObject account = signIn(server);
		final ForumDownloader downloader = new ForumDownloader(context);
		// Publishing through ForumDownloader must report error code 0. The newest thread's author
		// starts out as the account's current nickname.
		assertEquals(0, downloader.publishPost(context, null, "改名前发的帖子", "看看改名以后作者会不会变", null).getErrorCode());
		assertEquals(account.get("nickname").getAsString(), downloader.getPostList(null, 1, "", false).getResult().get(0).getAuthor());

		Activity edit = Robolectric.buildActivity(EditUserInfoDetailActivity.class, EditUserInfoDetailActivity.getStartIntent(context,
				account.get("nickname").getAsString(), EditDetailType.NICK_NAME)).setup().get();
		((EditText) edit.findViewById(R.id.nickNameEditText)).setText("冰霜射手");
		edit.findViewById(R.id.top_rightBtn).performClick();
		// Saving renames the account on the server through the SDK, and the app then syncs the
		// forum nickname, so the wait polls the thread list until the author name changes.
		until(() -> "冰霜射手".equals(downloader.getPostList(null, 1, "", false).getResult().get(0).getAuthor()));
		assertEquals("冰霜射手", account.get("nickname").getAsString());
		assertTrue(edit.isFinishing());
	}
}
