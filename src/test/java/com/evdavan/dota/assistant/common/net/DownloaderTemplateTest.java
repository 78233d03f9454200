/*
 * Robolectric tests for downloader results against the StubServer rule. Article lists page on by
 * passing the previous answer's down_offset. Server errors come back as Result objects, each with
 * an error code and a result field. An unknown API keeps the caller's default content, and an
 * unreachable server gives ERROR_NET.
 */
package com.evdavan.dota.assistant.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.net.ArticleDownloader;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.stubserver.StubServer;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTemplateTest {
	@Rule
	public final StubServer server = new StubServer();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * 文章分类列表：第二页从第一页答复的 down_offset 接着取
	 */
	@Test
	public void articleListPagesByDownOffset() {
		ArticleDownloader downloader = new ArticleDownloader(context);
		// Arguments here are an empty first argument, no offset for the first page, 2 items per
		// page, and category "2". The first page holds articles 107 and 105.
		Result<ArrayList<ArticleModel>> first = downloader.getArticleList("", null, 2, "2");
		assertTrue(first.isHasReturnValidCode());
		assertEquals("107 105 ", ids(first.getResult()));
		// Passing the first page's down_offset continues after 105, so the second page starts at
		// 103.
		Result<ArrayList<ArticleModel>> second = downloader.getArticleList("", first.getDownOffset(), 2, "2");
		assertEquals("103 80 ", ids(second.getResult()));
	}

	/**
	 * 错误答复成为调用方检查的 Result：100000 为需要登录，其他码为 1（内容仍是默认值），连不上服务器为 -1
	 */
	@Test
	public void errorsBecomeResultCodes() {
		Result<CmsUserInfo> login = new UserInfoDownloader(context).loginCms();
		assertFalse(login.isHasReturnValidCode());
		assertEquals(Result.ERROR_NEED_LOGIN, login.getErrorCode());

		ArrayList<ArticleModel> none = new ArrayList<ArticleModel>();
		// The TypeToken names the full Result type the JSON answer is parsed into, with none as
		// the content to fall back on.
		Result<ArrayList<ArticleModel>> unknown = new DownloaderTemplate<ArrayList<ArticleModel>>(context).getAppServerData(null,
				"http://appserver.portal.example/dtcq/cms_api/no_such_api", none, new TypeToken<Result<ArrayList<ArticleModel>>>() {});
		assertFalse(unknown.isHasReturnValidCode());
		assertEquals(Result.ERROR_NO_RESULT, unknown.getErrorCode());
		// assertSame proves the default object itself is handed back, not a copy or a new empty
		// list.
		assertSame(none, unknown.getResult());

		// Port 1 on the loopback address is where no server is expected to answer, so the request
		// fails to connect. The property is not reset afterwards.
		System.setProperty("evdavan.server", "http://127.0.0.1:1");
		Result<ArrayList<ArticleModel>> offline = new ArticleDownloader(context).getArticleList("", null, 2, "2");
		assertEquals(Result.ERROR_NET, offline.getErrorCode());
		// Even after a network failure the result field is non-null, so callers can read it
		// without a null check.
		assertNotNull(offline.getResult());
	}

	/**
	 * Joins article ids, each followed by a space, so the expected strings end with a space.
	 */
	private static String ids(ArrayList<ArticleModel> articles) {
		StringBuilder ids = new StringBuilder();
		for (ArticleModel article : articles) {
			ids.append(article.getArticleId()).append(' ');
		}
		return ids.toString();
	}
}
