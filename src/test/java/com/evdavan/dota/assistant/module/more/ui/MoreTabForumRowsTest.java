/*
 * Exercises the forum-related rows of the More tab against the stub server rule. Each test signs
 * in, creates its data through ForumDownloader or directly in the server's store, and opens a row
 * through the main activity. It then polls until the list is filled and checks the row titles,
 * what a tap starts, and what a long-press uncollect leaves. The lambdas passed to until are
 * re-run until they return true.
 */
package com.evdavan.dota.assistant.module.more.ui;

import static com.evdavan.dota.assistant.module.forum.ui.ForumTest.signIn;
import static com.evdavan.dota.assistant.module.forum.ui.ForumTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.module.forum.ui.ForumTest;
import com.evdavan.dota.assistant.module.forum.ui.MyCollectPostsActivity;
import com.evdavan.dota.assistant.module.forum.ui.MyPostsActivity;
import com.evdavan.dota.assistant.module.forum.ui.PostDetailActivity;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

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
public class MoreTabForumRowsTest {

	@Rule
	public final StubServer server = new StubServer();
	/**
	 * The Robolectric application, used both by ForumDownloader and as the context its calls need.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signedOut() {
		ForumTest.signOut();
	}

	/** 启动应用，在“更多”标签点 row，打开它启动的界面 */
	private static Activity openRow(int row) throws Exception {
		// Builds the main activity fresh, switches to the More tab and clicks the row; the row
		// itself only starts the next screen.
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.more_btn).performClick();
		main.findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Rebuilds the started screen from its own intent, so it runs with the same extras;
		// asSubclass fails at once if the target is not an Activity.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** 列表里各行的标题 */
	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<String>();
		// Skips header and footer rows on both ends, so only data rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built by the adapter with no view to reuse, so rows that are off screen
			// are read as well; trim drops padding around the title text.
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString().trim());
		}
		return titles;
	}

	/** 长按第 row 行，在弹出的菜单里选“取消收藏” */
	private static void uncollect(ListView list, int row) {
		// getChildAt counts only the rows on screen, so the header count is added and the first
		// visible position subtracted to reach data row row.
		list.getChildAt(list.getHeaderViewsCount() + row - list.getFirstVisiblePosition()).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
	}

	/**
	 * 我的帖子：只列出自己发的帖子，点一篇打开帖子页
	 */
	@Test
	public void myThreadsRowListsOnlyMyThreads() throws Exception {
		signIn(server);
		// The thread is posted through the app's own downloader while signed in, and its tid is
		// kept to check the detail intent.
		int tid = new ForumDownloader(context).publishPost(context, null, "我的第一帖", "大家好，我是新来的", null).getResult().tid;
		Activity mine = openRow(R.id.myPostsTextView);
		final ListView list = (ListView) mine.findViewById(R.id.myPostsListView);
		until(() -> list.getAdapter() != null && titles(list, R.id.postsTitle).size() > 0);
		assertEquals("[我的第一帖]", titles(list, R.id.postsTitle).toString());

		// Clicks the first data row, which sits just after any headers.
		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The opened detail screen receives the thread it should show as a serialized Post.
		assertEquals(tid, ((Post) detail.getSerializableExtra("post")).getTid());
	}

	/**
	 * 我收藏的帖子：新收藏的在前，发帖时间按 24 小时制，点一篇打开帖子页；长按取消收藏后重新列出
	 */
	@Test
	public void myCollectedThreadsRowListsOpensAndUncollects() throws Exception {
		signIn(server);
		ForumDownloader downloader = new ForumDownloader(context);
		// Collected in the order 1005, 1004, 1003, so with newest first the list reads 1003, 1004,
		// 1005.
		downloader.collectPost(context, "1005");
		downloader.collectPost(context, "1004");
		downloader.collectPost(context, "1003");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is global to the JVM; it is set so the time text is predictable and is
		// restored in finally, even when an assertion fails, so other tests are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		Activity collected;
		final ListView list;
		try {
			collected = openRow(R.id.myCollectTextView);
			assertTrue(collected instanceof MyCollectPostsActivity);
			list = (ListView) collected.findViewById(R.id.collectPostsListView);
			// The list fills asynchronously; three titles mean every collected thread has arrived.
			until(() -> list.getAdapter() != null && titles(list, R.id.postTitleTextView).size() == 3);
			// 远征第十关怎么过 发于北京时间晚上 8:40
			assertEquals("火法玩家     2014-10-28 20:40", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 2, null, list)
					.findViewById(R.id.postCreateTimeAndAuthorTextView)).getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
		// Worked order: 1003 is 竞技场前十阵容分享, 1004 is 冰霜射手到底值不值得培养？ and 1005 is 远征第十关怎么过.
		assertEquals("[竞技场前十阵容分享, 冰霜射手到底值不值得培养？, 远征第十关怎么过]", titles(list, R.id.postTitleTextView).toString());

		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		// This screen opens threads for a result, so the intent is read from the for-result queue.
		Intent detail = shadowOf(collected).getNextStartedActivityForResult().intent;
		assertEquals(1003, ((Post) detail.getSerializableExtra("post")).getTid());
		// The className extra tells the detail screen it was opened from the collected-threads
		// list.
		assertEquals(MyCollectPostsActivity.CLASS_NAME, detail.getStringExtra("className"));

		uncollect(list, 0);
		// Waits for both the success toast and the reload, since the row count alone could be read
		// before the list is re-fetched.
		until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && titles(list, R.id.postTitleTextView).size() == 2);
		assertEquals("[冰霜射手到底值不值得培养？, 远征第十关怎么过]", titles(list, R.id.postTitleTextView).toString());
	}

	/**
	 * 我收藏的文章：新收藏的在前，点一篇打开文章页；长按取消收藏后重新列出
	 */
	@Test
	public void myCollectedArticlesRowListsOpensAndUncollects() throws Exception {
		JsonObject account = signIn(server);
		// 在文章页收藏过这两篇（文章的收藏接口）
		server.getStore().favourite(account, "article:107");
		server.getStore().favourite(account, "article:105");
		Activity collected = openRow(R.id.myCollectArticleTextView);
		assertTrue(collected instanceof MyCollectArticleActivity);
		final ListView list = (ListView) collected.findViewById(R.id.collectPostsListView);
		until(() -> list.getAdapter() != null && titles(list, R.id.postTitleTextView).size() == 2);
		assertEquals("[新手必读：前十级怎么玩, 火焰法师进阶攻略]", titles(list, R.id.postTitleTextView).toString());

		list.performItemClick(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), list.getHeaderViewsCount(), 0);
		Intent article = shadowOf(collected).getNextStartedActivityForResult().intent;
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());

		// Row 0 is article 105; once it is uncollected, only 107 remains both in the list and in
		// the server's favourites.
		uncollect(list, 0);
		until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && titles(list, R.id.postTitleTextView).size() == 1);
		assertEquals("[火焰法师进阶攻略]", titles(list, R.id.postTitleTextView).toString());
		assertEquals("[article:107]", server.getStore().favourites(account).keySet().toString());
	}
}
