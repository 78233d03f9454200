/*
 * Exercises the forum screens that the game activity opens, against threads seeded on the stub
 * server: paging the thread list, reading and replying, favouriting, publishing, searching, the
 * top-thread list and the personal pages. Each test starts a game session, opens the forum and
 * waits for the first page of five titles before acting. Helpers read list titles through the
 * header-wrapping adapter and take the HTML last loaded into a WebView from its shadow. A link
 * found in that HTML is handed to the screen's WebViewClient, the way a tapped link would be.
 */
package com.evdavan.sdk.ui.community;

import static com.evdavan.sdk.ui.GameSession.find;
import static com.evdavan.sdk.ui.GameSession.more;
import static com.evdavan.sdk.ui.GameSession.next;
import static com.evdavan.sdk.ui.GameSession.tap;
import static com.evdavan.sdk.ui.GameSession.waitFor;
import static com.evdavan.sdk.ui.GameSession.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evdavan.sdk.ui.GameSession.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.PersonalCollection;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.GameSession;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.unity.UnityBaseActivity;
import com.evdavan.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommunityForumTest {

	@Rule
	public final StubServer server = new StubServer();

	/** 列表里的主题标题，依次 */
	static List<String> titles(ListView list) {
		// The list's adapter is a HeaderViewListAdapter. Counting the wrapped adapter keeps header
		// and footer rows out of the titles.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
			titles.add(((Theme) adapter.getWrappedAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/**
	 * 游客打开论坛：第一个版块的置顶数与普通主题，按最后回复时间从新到旧每页 5 个，上推接着上一页最后一个的时间取下一页，
	 * 取完不再有下一页；换一个版块列出它的主题
	 */
	@Test
	public void forumHomePagesThreadsByLastReplyTimeAndSwitchesSection() {
		UnityBaseActivity game = GameSession.start(1, null);
		game.startAccountForum();
		Activity home = next();
		RefreshListView list = (RefreshListView) find(home, "lib_theme_listview");
		// The list fills asynchronously, so the test polls for the five rows instead of asserting
		// at once.
		waitFor("第一页", () -> titles(list).size() == 5);
		assertTrue(GameSession.shows(home, "综合讨论"));
		assertTrue(GameSession.shows(home, "置顶帖 2 个"));
		assertEquals(Arrays.asList("公会招人，活跃优先", "晒一下我的紫装", "大家都玩多久了", "远征第十关怎么过", "冰霜射手到底值不值得培养？"),
				titles(list));

		// more pulls the list up to fetch the next page. The second page holds only two threads,
		// so the total becomes 7.
		more(list);
		waitFor("第二页", () -> titles(list).size() == 7);
		assertEquals(Arrays.asList("竞技场前十阵容分享", "新手求助：金币不够用怎么办"), titles(list).subList(5, 7));

		tap(home, "lib_theme_name");
		ListView sections = (ListView) find(home, "lib_theme_type_listview");
		// performItemClick passes a null view, so the section is chosen from position 1 alone, the
		// second section.
		sections.performItemClick(null, 1, 1);
		waitFor("攻略心得", () -> titles(list).equals(Arrays.asList("[攻略]远征省钱打法", "[攻略]斧王出装心得")));
		waitForText(home, "攻略心得");
	}

	/** 网页里第一个以 prefix 开头的链接，像网页那样交给界面的 WebViewClient */
	static void click(WebView web, String prefix) {
		Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(html(web));
		assertTrue(prefix, link.find());
		// shouldOverrideUrlLoading is called directly because the shadow WebView renders nothing
		// that could be tapped.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
	}

	static String html(WebView web) {
		// Returns an empty string when nothing was loaded through loadDataWithBaseURL, so contains
		// checks fail instead of throwing.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * 读帖与回复：第一页 5 楼，“加载更多”取下一页；回复不足 10 个字节（GBK）时提示；从相册选一张图回复，倒序看到自己的回复在主楼之后（带图），点图看大图；
	 * 收藏一次成功、再收藏得到服务器的提示；回到列表时列表刷新，刚回复的帖子排到最前
	 */
	@Test
	public void readThreadReplyWithPhotoPreviewItAndFavourite() throws Exception {
		UnityBaseActivity game = GameSession.start(1, null);
		game.startAccountForum();
		Activity home = next();
		RefreshListView list = (RefreshListView) find(home, "lib_theme_listview");
		waitFor("第一页", () -> titles(list).size() == 5);
		more(list);
		waitFor("第二页", () -> titles(list).size() == 7);
		// Click positions include header rows. Item 6 plus the header count opens the seventh
		// thread, the last one on the second page.
		list.performItemClick(null, 6 + list.getHeaderViewsCount(), 0);
		CommunityActivity thread = (CommunityActivity) next();
		ThemeDetailFragment detail = (ThemeDetailFragment) thread.getCurrentFragment();
		WebView web = (WebView) find(thread, "lib_comment_webview");
		waitFor("第一页回复", () -> detail.comments != null && detail.comments.size() == 5);
		assertTrue(html(web).contains("每天金币都不够用，大家怎么攒的？"));
		click(web, "http://type=nextpage");
		waitFor("第二页回复", () -> detail.comments.size() == 7);
		assertEquals("谢谢大家！", detail.comments.get(6).getMessage());

		tap(thread, "select_album");
		// The album picker was started for a result. The test answers it with a generated JPEG, so
		// no real gallery is involved.
		Intent album = shadowOf(thread).getNextStartedActivityForResult().intent;
		shadowOf(thread).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// Two characters are 4 bytes in GBK, under the 10-byte minimum, so the reply is refused
		// with a toast. The seven-character text below is 14 bytes and passes.
		type(thread, "lib_reply_edit", "太贵");
		tap(thread, "lib_reply_button");
		assertEquals("内容不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(thread, "lib_reply_edit", "我也一直缺金币");
		tap(thread, "lib_reply_button");
		waitFor("回复成功", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(thread, "lib_theme_detail_desc_order");
		waitFor("倒序", () -> html(web).contains("我也一直缺金币"));
		// In descending order the main post stays at index 0 and the new reply comes next. After
		// seven posts the new reply is floor 8.
		assertEquals("8", detail.comments.get(1).getFloorNumber());
		assertEquals(SdkCore.getInstance().getAccount(thread).getNick(), detail.comments.get(1).getAuthor());
		click(web, "http://imageurl");
		waitFor("大图", () -> thread.getCurrentFragment() instanceof ImagePreviewFragment);
		// The big image page must show an img whose src is a numbered .jpg under the forum
		// attachment path, the uploaded photo.
		assertTrue(html((WebView) find(thread, "lib_image_big")).matches("(?s).*<img [^>]*src='http://bbs\\.gameportal\\.example/data/attachment/forum/\\d+\\.jpg'.*"));
		thread.onBackPressed();
		// Idling lets the back press leave the preview before the next tap.
		shadowOf(Looper.getMainLooper()).idle();

		tap(thread, "lib_theme_detail_collect");
		waitFor("收藏成功", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second favourite is refused by the server, and its message becomes the toast.
		tap(thread, "lib_theme_detail_collect");
		waitFor("已收藏过", () -> "您已收藏过该主题".equals(ShadowToast.getTextOfLatestToast()));

		thread.onBackPressed();
		assertTrue(thread.isFinishing());
		// The thread's result code is handed back to home by hand. The list refresh the test waits
		// for follows from this result.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(thread).getResultCode(), null);
		waitFor("刷新", () -> titles(list).get(0).equals("新手求助：金币不够用怎么办"));
	}

	/** 在 root 里找列表 */
	static AdapterView<?> list(View root) {
		// Depth-first search that returns the first AdapterView found, or null. For a view that is
		// not a ViewGroup, the loop condition is false at once.
		if (root instanceof AdapterView) {
			return (AdapterView<?>) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			AdapterView<?> found = list(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static File photo() throws Exception {
		// Writes a 40 by 30 RGB image as JPEG to a temp file, so the upload has a real, decodable
		// picture.
		File photo = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return photo;
	}

	/**
	 * 发帖：版块的主题分类取自服务器，选“求助”，写标题和内容、从相册加一张图发布；回到列表时列表刷新，新帖在最前，标题带分类，帖子里有那张图
	 */
	@Test
	public void publishThreadWithTypeAndPhoto() throws Exception {
		UnityBaseActivity game = GameSession.start(1, null);
		game.startAccountForum();
		Activity home = next();
		RefreshListView list = (RefreshListView) find(home, "lib_theme_listview");
		waitFor("第一页", () -> titles(list).size() == 5);
		tap(home, "lib_post_theme_ibtn");
		CommunityActivity publish = (CommunityActivity) next();
		waitFor("主题分类", () -> find(publish, "lib_category_layout").getVisibility() == View.VISIBLE);
		tap(publish, "lib_category_layout");
		// The category picker opens in a popup window, so its list is searched in the popup's
		// content view and not in the activity.
		AdapterView<?> types = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		assertEquals(2, types.getCount());
		// Picks item 1 of the two categories that came from the server.
		types.performItemClick(null, 1, 1);
		assertEquals("求助", ((TextView) find(publish, "lib_category_text")).getText().toString());
		type(publish, "lib_theme_title_edit", "第一次玩该练谁");
		type(publish, "lib_content_edit", "请问大家先练哪个英雄好");
		tap(publish, "select_album");
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo())));
		tap(publish, "lib_right_layout");
		// Publishing ends by finishing the activity, so that is the signal polled for.
		waitFor("发帖成功", publish::isFinishing);

		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(publish).getResultCode(), null);
		waitFor("刷新", () -> titles(list).get(0).equals("[求助]第一次玩该练谁"));
		// The header count is the position of the first data row, the newly published thread.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		CommunityActivity thread = (CommunityActivity) next();
		WebView web = (WebView) find(thread, "lib_comment_webview");
		waitFor("帖子", () -> html(web).contains("请问大家先练哪个英雄好"));
		// The main post's HTML must embed the uploaded photo from the forum attachment path.
		assertTrue(html(web).contains("<img src=\"http://bbs.gameportal.example/data/attachment/forum/"));
	}

	/**
	 * 搜索主题（标题或主楼含关键字，找不到时提示）并打开结果；列表头的置顶帖进入置顶主题列表
	 */
	@Test
	public void searchThreadsAndListTopThreads() {
		UnityBaseActivity game = GameSession.start(1, null);
		game.startAccountForum();
		Activity home = next();
		RefreshListView list = (RefreshListView) find(home, "lib_theme_listview");
		waitFor("第一页", () -> titles(list).size() == 5);
		tap(home, "lib_search_button");
		CommunityActivity search = (CommunityActivity) next();
		type(search, "lib_search_key", "没有这个词");
		tap(search, "lib_search_button");
		waitFor("没有找到", () -> "没有找到相关帖子".equals(ShadowToast.getTextOfLatestToast()));
		type(search, "lib_search_key", "远征");
		tap(search, "lib_search_button");
		RefreshListView results = (RefreshListView) find(search, "lib_search_result_list");
		waitFor("搜索结果", () -> results.getAdapter() != null && titles(results).equals(Arrays.asList("[攻略]远征省钱打法", "远征第十关怎么过")));
		results.performItemClick(null, 1, 0);
		waitFor("打开结果", () -> search.getCurrentFragment() instanceof ThemeDetailFragment
				&& html((WebView) find(search, "lib_comment_webview")).contains("控制英雄放前排，输出放后排。"));

		// The top-thread entry sits in home's list header, so it is tapped on home even though
		// search is in front.
		tap(home, "lib_theme_title");
		Activity top = next();
		RefreshListView topList = (RefreshListView) find(top, "lib_theme_listview");
		waitFor("置顶主题", () -> titles(topList).equals(Arrays.asList("【置顶】新版本更新内容汇总", "【置顶】社区版规，发帖前请先阅读")));
	}

	/**
	 * 个人中心（正式账号）：我的帖子从新到旧；我的收藏每页 5 条（收藏于收藏的时刻），上推接着上一页最后一条收藏取下一页，长按取消收藏后不再列出
	 */
	@Test
	public void myThreadsAndFavouritesFromPersonalHome() {
		UnityBaseActivity game = GameSession.start(1, "axe2014");
		ApiClient client = new ApiClient(game);
		// Favourites six threads, 103 to 108, through the API before opening the UI. That makes
		// two pages: five, then one.
		for (int tid = 103; tid <= 108; tid++) {
			assertEquals(0, client.favoriteThread(tid).getCode());
		}
		game.startAccountHome();
		Activity home = next();
		waitForText(home, "我的帖子");
		tap(home, "lib_forum_subject");
		Activity mine = next();
		RefreshListView threads = (RefreshListView) find(mine, "lib_person_theme_listview");
		waitFor("我的帖子", () -> titles(threads).equals(Arrays.asList("[攻略]斧王出装心得", "公会招人，活跃优先", "竞技场前十阵容分享")));

		tap(home, "lib_forum_collection");
		Activity favourites = next();
		RefreshListView collected = (RefreshListView) find(favourites, "lib_person_theme_listview");
		// Rows minus headers and footers counts only favourites.
		waitFor("收藏第一页", () -> collected.getAdapter().getCount() - collected.getHeaderViewsCount() - collected.getFooterViewsCount() == 5);
		waitForText(favourites, "晒一下我的紫装");
		// getItem indexes include one header row, so index 1 is the first favourite here and index
		// 6, below, is the sixth.
		assertTrue(System.currentTimeMillis() - ((PersonalCollection) collected.getAdapter().getItem(1)).getTime() < 60000);
		more(collected);
		waitFor("收藏第二页", () -> collected.getAdapter().getCount() - collected.getHeaderViewsCount() - collected.getFooterViewsCount() == 6);
		assertEquals("新手求助：金币不够用怎么办", ((PersonalCollection) collected.getAdapter().getItem(6)).getTitle());
		// Long-pressing position 1 asks to remove the first favourite, and positiveButton confirms
		// it.
		collected.getOnItemLongClickListener().onItemLongClick(collected, null, 1, 1);
		tap(favourites, "positiveButton");
		waitFor("已取消收藏", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, collected.getAdapter().getCount() - collected.getHeaderViewsCount() - collected.getFooterViewsCount());
		assertEquals("大家都玩多久了", ((PersonalCollection) collected.getAdapter().getItem(1)).getTitle());
		// The server total falls from six to five, so the removal reached the server and not only
		// the list.
		assertEquals(5, client.getMyFavorites(0).getContent().getTotalCount());
	}
}
