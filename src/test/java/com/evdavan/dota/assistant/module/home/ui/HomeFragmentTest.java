/*
 * Starts the app on the home feed under Robolectric, backed by the stub server rule, and checks
 * what each tappable element opens. Banners are located by the GalleryBean tag on their views.
 * Function-grid items and articles are located by their visible text through helpers shared from
 * ArticleDetailActivityTest. Started activities are read from the Robolectric application shadow
 * or from the intent tapText returns. Search runs inside a dialog whose list pages through scroll
 * callbacks.
 */
package com.evdavan.dota.assistant.module.home.ui;

import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.findText;
import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.tapText;
import static com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivityTest;
import com.evdavan.dota.assistant.module.home.bean.GalleryBean;
import com.evdavan.dota.assistant.module.simulator.ui.BestHeroActivity;
import com.evdavan.dota.assistant.module.simulator.ui.FormTeamActivity;
import com.evdavan.dota.assistant.module.simulator.ui.HeroAttributeActivity;
import com.evdavan.dota.assistant.module.simulator.ui.HeroContentActivity;
import com.evdavan.dota.assistant.module.simulator.ui.NewEntryActivity;
import com.evdavan.dota.assistant.module.simulator.ui.ProirtetyActivity;
import com.evdavan.dota.assistant.module.simulator.ui.PropertyContrastActivity;
import com.evdavan.dota.assistant.module.simulator.ui.StrongestTeamActivity;
import com.evdavan.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fixes the screen size so the function grid and feed rows are laid out and report as shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {
	@Rule
	public final StubServer server = new StubServer();

	/**
	 * Reuses the article tests' launcher with a title that is on the home feed, so every test
	 * starts from a loaded home screen.
	 */
	private static Activity start() throws Exception {
		return ArticleDetailActivityTest.start("新版本上线提示");
	}

	/** 头图里 type 为 type 的一张 */
	private static View banner(View view, int type) {
		// Depth-first, pre-order search: a view that carries a GalleryBean tag of the wanted type
		// wins before its children are searched, and null comes back if none matches.
		if (view.getTag() instanceof GalleryBean && ((GalleryBean) view.getTag()).type == type) {
			return view;
		}
		// The instanceof check sits in the loop condition, so leaf views end the loop without
		// being cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = banner(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ArticleModel article(Intent intent) {
		// Fails the test if the intent targets anything other than the article detail screen, then
		// hands back the article it carries.
		assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
		return (ArticleModel) intent.getSerializableExtra("key_article_model");
	}

	/**
	 * 启动时存储卡在（不提示“没有SD卡”）；首页：头图点开英雄页或文章，功能格的“新”标记点过后消失，
	 * 文章栏目点开文章，类型 3 的文章弹出标题与摘要
	 */
	@Test
	public void homeFeedOpensWhatIsTapped() throws Exception {
		Activity main = start();
		// The SD card check runs at startup; no toast with its text means storage was reported
		// present.
		assertFalse(ShadowToast.showedToast(main.getString(R.string.noSDCardTips)));

		View gallery = main.findViewById(R.id.FocusGroup);
		// getNextStartedActivity removes each intent from the queue as it reads it, so each banner
		// click below is matched with its own intent.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// A type 1 banner opens the hero page for that hero's id; a type 2 banner opens an article
		// by its URL.
		banner(gallery, 1).performClick();
		Intent hero = app.getNextStartedActivity();
		assertEquals(HeroContentActivity.class.getName(), hero.getComponent().getClassName());
		assertEquals(1, hero.getIntExtra("hero_id", 0));
		banner(gallery, 2).performClick();
		assertEquals("http://www.gamesite.example/dtcq/108_m.html", article(app.getNextStartedActivity()).getUrl());

		// VISIBLE against INVISIBLE, not GONE, so the grid cell keeps its size whether or not the
		// marker shows.
		assertEquals(View.VISIBLE, marker(main, "最强阵容"));
		assertEquals(View.INVISIBLE, marker(main, "英雄资料"));
		assertEquals(StrongestTeamActivity.class.getName(), tapText(main.getWindow().getDecorView(), "最强阵容").getComponent().getClassName());
		// A final copy lets the anonymous Callable read the activity.
		final Activity home = main;
		// The marker is cleared asynchronously after the tap, so the test polls rather than
		// asserting at once.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return marker(home, "最强阵容") == View.INVISIBLE;
			}
		});

		assertEquals("104", article(tapText(main.getWindow().getDecorView(), "新英雄冰霜射手登场")).getArticleId());
		// A type 3 article starts no activity, so tapText returns null; it shows a popup with the
		// title and summary instead.
		assertEquals(null, tapText(main.getWindow().getDecorView(), "新版本上线提示"));
		PopupWindow popup = app.getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("新版本上线提示", ((TextView) popup.getContentView().findViewById(R.id.alert_title)).getText().toString());
		assertEquals("新版本已上线，更新后可领取200钻石。", ((TextView) popup.getContentView().findViewById(R.id.alert_content)).getText().toString());
	}

	/** 功能格一项的“新”标记是否显示 */
	private static int marker(Activity activity, String title) {
		// Goes from the item's title view to its parent cell, then to that cell's "new" marker, so
		// each grid item's own marker is read.
		return ((View) findText(activity.getWindow().getDecorView(), title).getParent()).findViewById(R.id.function_item_news).getVisibility();
	}

	/** 功能格的七项各自打开自己的界面 */
	@Test
	public void functionGridOpensItsSevenScreens() throws Exception {
		Activity main = start();
		// Parallel arrays: titles[i] must open screens[i], and the title is the assertion message,
		// so a failure names the grid item.
		String[] titles = {"智能组队", "英雄资料", "物品资料", "英雄对比", "最强阵容", "最强英雄", "新手入门"};
		Class<?>[] screens = {FormTeamActivity.class, HeroAttributeActivity.class, ProirtetyActivity.class,
				PropertyContrastActivity.class, StrongestTeamActivity.class, BestHeroActivity.class, NewEntryActivity.class};
		for (int i = 0; i < titles.length; i++) {
			Intent intent = tapText(main.getWindow().getDecorView(), titles[i]);
			assertEquals(titles[i], screens[i].getName(), intent.getComponent().getClassName());
		}
	}

	/**
	 * 搜索：输入关键词列出标题或摘要含它的文章，每页 10 篇，滚到底取下一页，末页后没有“更多”；点一篇打开它；没有匹配时提示
	 */
	@Test
	public void searchListsMatchingArticlesPageByPage() throws Exception {
		Activity main = start();
		// The search screen is a dialog, so its views are found through the latest dialog rather
		// than the activity.
		main.findViewById(R.id.top_search).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final RefreshListView list = (RefreshListView) dialog.findViewById(R.id.informationListView);
		((EditText) dialog.findViewById(R.id.search_Keywords)).setText("火焰法师");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter is attached only when results arrive, so the null check guards the
				// first polls.
				return list.getAdapter() != null && list.getAdapter().getCount() == 12;
			}
		});
		// Position 1 holds the first matching article.
		assertEquals("火焰法师进阶攻略", ((ArticleModel) list.getAdapter().getItem(1)).getTitle());
		// A footer is still attached, which stands for "more pages to load".
		assertEquals(1, list.getFooterViewsCount());

		// Same end-of-list simulation as in the article tab: first visible 0 and 12 visible out of
		// 12 total, followed by the idle state.
		list.onScroll(list, 0, 12, 12);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getFooterViewsCount() == 0;
			}
		});
		// Worked count: the footer is gone yet the count stays 12, so the second page added
		// exactly 1 article, the 11th match, at position 11.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("火焰法师心得（10）：团战时机", ((ArticleModel) list.getAdapter().getItem(11)).getTitle());

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// A null view is accepted here; the position alone selects the row, and 11 is the last
		// article.
		list.performItemClick(null, 11, 0);
		assertEquals("火焰法师心得（10）：团战时机", article(app.getNextStartedActivity()).getTitle());

		((EditText) dialog.findViewById(R.id.search_Keywords)).setText("没有这个词");
		untilText(dialog, "没有匹配文章哦~");
	}

	private static void untilText(final Dialog dialog, final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isShown also requires every ancestor to be visible, so a hint view that exists
				// but is hidden does not count.
				View view = findText(dialog.getWindow().getDecorView(), text);
				return view != null && view.isShown();
			}
		});
	}
}
