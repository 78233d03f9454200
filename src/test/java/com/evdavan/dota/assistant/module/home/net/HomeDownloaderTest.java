/*
 * Calls HomeDownloader against the stub server rule and checks how the home feed is parsed. The
 * home response is split into typed section beans that keep the server's order. The second test
 * calls the shared loader with a category that yields no content, to show that an empty result
 * counts as a failure.
 */
package com.evdavan.dota.assistant.module.home.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean;
import com.evdavan.stubserver.StubServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeDownloaderTest {
	@Rule
	public final StubServer server = new StubServer();
	/**
	 * Built per test instance with the Robolectric application, after the rule field, so each test
	 * gets a fresh downloader.
	 */
	private final HomeDownloader downloader = new HomeDownloader(RuntimeEnvironment.getApplication());

	/**
	 * 首页各栏目按 type 解析：1 头图，2 功能格，3/4/5 文章列表，保持服务器的顺序
	 */
	@Test
	public void sectionsParseByType() {
		// A synchronous call; it returns once the stub server has answered and the response has
		// been parsed.
		Result<ArrayList<HomeContentBean>> result = downloader.getHomeContent();
		assertTrue(result.isHasReturnValidCode());
		ArrayList<HomeContentBean> sections = result.getResult();
		// Five sections in server order: gallery at 0, function grid at 1, then three article
		// lists.
		assertEquals(5, sections.size());
		HomeContentBean.HomeGallery gallery = (HomeContentBean.HomeGallery) sections.get(0);
		assertEquals(1, gallery.itemList.get(0).hero_id);
		HomeContentBean.Functions functions = (HomeContentBean.Functions) sections.get(1);
		assertEquals(7, functions.itemList.get(6).fid);
		assertEquals(1, functions.itemList.get(4).has_new);
		// For i = 2, 3, 4 the expected type is i + 1, that is 3, 4 and 5, each with at least one
		// article.
		for (int i = 2; i < 5; i++) {
			assertEquals(i + 1, sections.get(i).type);
			assertFalse(((HomeContentBean.HomeCommon) sections.get(i)).itemList.isEmpty());
		}
		assertEquals("101", ((HomeContentBean.HomeCommon) sections.get(4)).itemList.get(0).getArticleId());
	}

	/**
	 * content 为空数组时是错误（首页显示重试），不是一个空首页
	 */
	@Test
	public void emptyContentIsAnError() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("article_category_id", "none");
		// Calls the generic loader directly so a category id with no articles can be requested;
		// the URL is one the stub server answers.
		Result<ArrayList<HomeContentBean>> result = downloader.getAppHomeServerData(params,
				"http://appserver.portal.example/dtcq/cms_api/article_list", new ArrayList<HomeContentBean>(),
				new DownloaderTemplate<ArrayList<HomeContentBean>>(RuntimeEnvironment.getApplication()));
		// The code is 0, yet the result is not valid, so a success code with an empty content
		// array is still reported as a failure.
		assertEquals(0, result.getCode());
		assertFalse(result.isHasReturnValidCode());
	}
}
