/*
 * Drives the app under Robolectric against a stub server rule to check the article tab. The test
 * opens the tab and finds the first category's list through one of its rows. It pages that list by
 * feeding it scroll callbacks and checks the intent a tapped row starts. It then flips the pager
 * to the second category. Waiting, finding and tapping go through static helpers shared from
 * ArticleDetailActivityTest.
 */
package com.evdavan.dota.assistant.module.article.ui;

import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.tapText;
import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.until;
import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.start.Screen;
import com.evdavan.stubserver.StubServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Fixes one screen size and density, so layout, visibility and scroll checks run against the same
 * measured views every time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArticleFragmentTest {
	@Rule
	public final StubServer server = new StubServer();

	/**
	 * 资讯标签：每个分类一页，列出该分类的文章，新的在前，每次 10 篇，滚到底取下一页，末页后没有“更多”；点一篇打开它
	 */
	@Test
	public void categoriesListTheirArticlesPageByPage() throws Exception {
		// setup() runs the activity through create, start and resume, so its views exist before
		// the tab button is clicked.
		Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.article_btn).performClick();
		// The article list fills in asynchronously; waiting for a known first-page title ensures
		// the adapter holds the first page before it is counted.
		untilShown(main, "11月1日停服维护公告");
		assertTrue(Screen.texts(main).containsAll(Arrays.asList("新闻", "攻略", "活动")));

		// Gets the list by walking up from a row it renders, so the lookup does not depend on
		// which view id the category page gives its list.
		final RefreshListView news = list(ArticleDetailActivityTest.findText(main.getWindow().getDecorView(), "11月1日停服维护公告"));
		// ListView wraps its adapter once extra views are attached, so this count includes the
		// footer as well as the articles.
		assertEquals(12, news.getAdapter().getCount());
		// A footer is still attached, which stands for "more pages to load".
		assertEquals(1, news.getFooterViewsCount());
		// Reports first visible 0 and 12 visible out of 12 total, meaning the bottom is on screen;
		// the idle state change that follows is the point where scrolling stops.
		news.onScroll(news, 0, 12, 12);
		news.onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page arrives asynchronously, and the footer only goes away once the final page
		// is in, so its removal is the wait condition.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return news.getFooterViewsCount() == 0;
			}
		});
		// Worked count: 12 entries minus the removed footer is 11, and 14 now means the second
		// page added 3 articles.
		assertEquals(14, news.getAdapter().getCount());
		// Index 13 is the last entry, so with newest first it holds the oldest article of the
		// category.
		assertEquals("10号服务器开服公告", ((ArticleModel) news.getAdapter().getItem(13)).getTitle());

		// tapText returns the intent the tap started, which lets the target and extras be checked
		// without launching the detail screen.
		Intent intent = tapText(main.getWindow().getDecorView(), "新英雄冰霜射手登场");
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("104", ((ArticleModel) intent.getSerializableExtra("key_article_model")).getArticleId());
		// The className extra tells the detail screen which list opened it.
		assertEquals("ArticleFragmentInnerList", intent.getStringExtra("className"));

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
		// setCurrentItem(1, false) switches to the second category without a page animation; its
		// own list loads on demand, so the test waits for one of its titles.
		untilShown(main, "火焰法师进阶攻略");
	}

	/**
	 * Walks up the parent chain from any view inside the list until it reaches the RefreshListView
	 * itself.
	 */
	private static RefreshListView list(View view) {
		while (!(view instanceof RefreshListView)) {
			view = (View) view.getParent();
		}
		return (RefreshListView) view;
	}
}
