/*
 * Robolectric tests for the hero screens against the stub server. They use the SimulatorScreens
 * helpers (until, rows, heroes, texts, choose, popup, started) to wait for data and read views.
 * The tests cover the hero list and its filters, hero details, advancement-equipment popups,
 * strategy articles, the two-hero comparison with its picker, and awakening. The hero list
 * activity has two modes, chosen by the ActivityStatus extra. In mode 0 it browses and opens
 * details. In mode 1 it picks heroes and finishes with their ids as a result, which pick hands
 * back to the comparison screen by hand.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.choose;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.heroes;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.popup;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.rows;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.started;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.texts;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.welfare.ui.WebviewActivity;
import com.evdavan.stubserver.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeroScreensTest {

	@Rule
	public final StubServer server = new StubServer();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * 英雄资料：全部英雄；按类型、按排位、按名字筛选后只剩相符的英雄，“全部”清掉筛选；点头像打开它的详情
	 */
	@Test
	public void heroListFiltersByTypeRankAndNameAndOpensTheHero() throws Exception {
		// ActivityStatus 0 is browse mode, where tapping a hero opens its detail screen instead of
		// selecting it.
		Intent intent = HeroAttributeActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("ActivityStatus", 0);
		HeroAttributeActivity activity = Robolectric.buildActivity(HeroAttributeActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.heroListView);
		// Waits for all 8 heroes of the stub data.
		until(() -> heroes(list).size() == 8);

		activity.findViewById(R.id.typeHero).performClick();
		choose(1);
		// heroes returns ids in list order. The type filter leaves 3, 4 and 7, and the type button
		// then shows the chosen type's name.
		until(() -> heroes(list).equals(Arrays.asList(3, 4, 7)));
		assertEquals("力量", text(activity, R.id.typeHero));
		activity.findViewById(R.id.rankHero).performClick();
		choose(1);
		// Filters stack: the rank pick keeps only 3 and 4 from the type result.
		until(() -> heroes(list).equals(Arrays.asList(3, 4)));
		((EditText) activity.findViewById(R.id.search_hero)).setText("巨石");
		// The name search then narrows those to hero 4.
		until(() -> heroes(list).equals(Arrays.asList(4)));

		// allHero clears every filter and returns the type button's label to its default text.
		activity.findViewById(R.id.allHero).performClick();
		until(() -> heroes(list).size() == 8);
		assertEquals("按类型", text(activity, R.id.typeHero));
		// Row 1's first image is hero 1, matching the mapping in pick. The detail intent carries
		// the id as an int.
		rows(list).get(1).findViewById(R.id.heroImage1).performClick();
		Intent next = started();
		assertEquals(HeroContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("hero_id", -1));
	}

	/**
	 * 英雄详情：属性、技能、觉醒、两组同类英雄；“查看更多”打开介绍页，觉醒一栏打开觉醒
	 */
	@Test
	public void heroDetailsShowAttributesSkillsAwakeningAndSameHeroes() throws Exception {
		Intent intent = HeroContentActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("hero_id", 1);
		HeroContentActivity activity = Robolectric.buildActivity(HeroContentActivity.class, intent).setup().get();
		// heroTab6 is checked for null as well as text, because the view may not exist until the
		// loaded detail layout is in place.
		until(() -> activity.findViewById(R.id.heroTab6) != null && text(activity, R.id.heroTab6).equals("42"));
		assertEquals("火焰法师", text(activity, R.id.top_title));
		assertEquals("1320", text(activity, R.id.heroTab10));
		assertEquals("火系  法师", text(activity, R.id.factionsName));
		// texts gathers every string under the ability layout; containsAll ignores order and any
		// extra texts.
		List<String> texts = texts(activity.findViewById(R.id.hero_ability_layout));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("烈焰风暴", "魔法强度加成", "炎之护盾")));
		assertEquals("觉醒后烈焰风暴附带灼烧效果", text(activity, R.id.awakenText));
		assertEquals("同类英雄：智力", text(activity, R.id.same_hero_title));
		// The first same-kind group holds one hero under the attribute title, and the second group
		// holds two.
		assertEquals(1, ((GridView) activity.findViewById(R.id.same_hero_group)).getAdapter().getCount());
		assertEquals(2, ((GridView) activity.findViewById(R.id.same_hero_second_group)).getAdapter().getCount());
		assertEquals("后排英雄", text(activity, R.id.same_hero_second_title));

		// The more link starts the intro page with a URL specific to the hero.
		activity.findViewById(R.id.heroFdesc1_more).performClick();
		Intent intro = started();
		assertEquals(HeroDetailIntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("http://www.gamesite.example/dtcq/hero/1.html", intro.getStringExtra("webUrl"));
		activity.findViewById(R.id.query).performClick();
		// Here hero_id travels as a string, unlike the int extra the list uses.
		assertEquals("1", started().getStringExtra("hero_id"));
	}

	/**
	 * 进阶装备：各品阶一行；点装备弹出它的详情，在弹出框里点它能合成的物品换成那件物品，点使用它的英雄打开英雄详情
	 */
	@Test
	public void heroEquipmentOpensGoodsPopupsThatLeadOn() throws Exception {
		Intent intent = HeroContentActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("hero_id", 1);
		HeroContentActivity activity = Robolectric.buildActivity(HeroContentActivity.class, intent).setup().get();
		// The advancement list is waited for because it appears only after the data loads.
		until(() -> activity.findViewById(R.id.jinjieListView) != null);
		List<View> ranks = rows((ListView) activity.findViewById(R.id.jinjieListView));
		// Each rank row shows its title and its rank name.
		assertEquals(Arrays.asList("白色进阶装备", "白色"), texts(ranks.get(0)));
		assertEquals(Arrays.asList("绿色进阶装备", "绿色"), texts(ranks.get(1)));

		ranks.get(0).findViewById(R.id.jinjieImage1).performClick();
		// popup() is called again after each step, so every check reads whichever popup window is
		// current.
		until(() -> ((TextView) popup().getContentView().findViewById(R.id.equipment_name)).getText().toString().equals("木质法杖"));
		View wand = popup().getContentView();
		assertTrue(texts(wand).toString(), texts(wand).containsAll(Arrays.asList("售价：120", "+12 魔法强度")));
		// Tapping the first goods that this one builds into switches the popup to that goods.
		rows((GridView) wand.findViewById(R.id.equipment_tobe_gridview)).get(0).performClick();
		until(() -> texts(popup().getContentView()).contains("奥术法杖"));
		View staff = popup().getContentView();
		assertEquals(2, ((GridView) staff.findViewById(R.id.equipment_be_gridview)).getAdapter().getCount());
		// Zeroing the static timestamp makes the next click look long after the previous one, so
		// it is not ignored as a repeat.
		EquipmentPopupWindow.timeStamp = 0; // 与上一次点击隔开一秒以上
		// The second hero cell under the staff opens hero 6.
		rows((GridView) staff.findViewById(R.id.equipment_hero_gridview)).get(1).performClick();
		Intent hero = started();
		assertEquals(HeroContentActivity.class.getName(), hero.getComponent().getClassName());
		assertEquals(6, hero.getIntExtra("hero_id", -1));
	}

	/**
	 * 英雄攻略：以英雄名为标签的文章；点文章打开文章详情
	 */
	@Test
	public void heroStrategyListsArticlesTaggedWithItsName() throws Exception {
		Intent intent = HeroContentActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("hero_id", 2);
		HeroContentActivity activity = Robolectric.buildActivity(HeroContentActivity.class, intent).setup().get();
		// A count above 1 guarantees a row at index 1, which the test reads as the first article.
		until(() -> activity.findViewById(R.id.gonglvListView) != null
				&& ((ListView) activity.findViewById(R.id.gonglvListView)).getAdapter().getCount() > 1);
		ListView list = activity.findViewById(R.id.gonglvListView);
		assertEquals("冰霜射手装备推荐", texts(rows(list).get(1)).get(0));
		list.performItemClick(null, 1, 0);
		Intent article = started();
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
	}

	/** 对比界面为 side 一边打开的选英雄界面里依次点 heroes（英雄 id 为 1 至 8，每行三个），选够两位时它关闭，结果交回对比界面 */
	private static void pick(PropertyContrastActivity contrast, int side, int... heroes) throws Exception {
		contrast.findViewById(side).performClick();
		// The comparison starts the picker for a result. Its intent is reused to build the picker,
		// so ActivityStatus 1 reaches it.
		Intent intent = shadowOf(contrast).getNextStartedActivityForResult().intent;
		assertEquals(1, intent.getIntExtra("ActivityStatus", -1));
		HeroAttributeActivity picker = Robolectric.buildActivity(HeroAttributeActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.heroListView);
		until(() -> heroes(list).size() == 8);
		List<View> rows = rows(list);
		int[] images = {R.id.heroImage1, R.id.heroImage2, R.id.heroImage3};
		for (int i = 0; i < heroes.length; i++) {
			// The picker must still be open before each tap, because it finishes as soon as it has
			// enough picks.
			assertFalse(picker.isFinishing());
			// Hero id to cell: row 1 + (id - 1) / 3 and image (id - 1) % 3. For example, hero 5
			// gives row 1 + 4 / 3 = 2 and image index 4 % 3 = 1, which is heroImage2.
			rows.get(1 + (heroes[i] - 1) / 3).findViewById(images[(heroes[i] - 1) % 3]).performClick();
		}
		assertTrue(picker.isFinishing());
		// The picker was built on its own, so its result reaches the comparison only through this
		// receiveResult call.
		shadowOf(contrast).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * 英雄对比：点一边的头像选两位英雄（再点一次已选的取消它），两边并排显示职业、阵营、属性与技能，数值大的一边高亮；
	 * 之后点右边只换掉右边的英雄
	 */
	@Test
	public void comparisonShowsTwoPickedHeroesSideBySideAndReplacesOneSide() throws Exception {
		PropertyContrastActivity contrast = Robolectric.buildActivity(PropertyContrastActivity.class).setup().get();
		// Taps 2, 2, 1, 3: the second tap on 2 cancels it, leaving heroes 1 and 3 as the two
		// picks, shown left and right.
		pick(contrast, R.id.contrast_left_hero, 2, 2, 1, 3);
		until(() -> text(contrast, R.id.right_hero_name).equals("铁甲卫士"));
		assertEquals("火焰法师", text(contrast, R.id.left_hero_name));
		assertEquals(Arrays.asList("智力", "力量", "后排", "前排", "1320", "2600", "烈焰风暴", "盾墙"),
				Arrays.asList(text(contrast, R.id.contrastTab2), text(contrast, R.id.contrastTab3), text(contrast, R.id.contrastTab5),
						text(contrast, R.id.contrastTab6), text(contrast, R.id.contrastTab8), text(contrast, R.id.contrastTab9),
						text(contrast, R.id.contrastText19_1), text(contrast, R.id.contrastText20_1)));
		// bigColor marks the larger value. Tab 9 shows 2600 against 1320 in tab 8, so tab 9
		// carries the highlight.
		int big = contrast.getResources().getColor(R.color.bigColor);
		assertEquals(big, ((TextView) contrast.findViewById(R.id.contrastTab9)).getCurrentTextColor());
		assertEquals(big, ((TextView) contrast.findViewById(R.id.contrastTab14)).getCurrentTextColor());

		// From the right side a single tap is enough: pick asserts that the picker has finished
		// after hero 2, and only the right column changes.
		pick(contrast, R.id.contrast_right_hero, 2);
		until(() -> text(contrast, R.id.right_hero_name).equals("冰霜射手"));
		assertEquals("火焰法师", text(contrast, R.id.left_hero_name));
		// Tab 9 now holds the new right hero's value.
		assertEquals("1450", text(contrast, R.id.contrastTab9));
	}

	/**
	 * 对比的选英雄界面按 id 认出已选的英雄：列表重新取回后再点已选的英雄也取消它，它不会被交回对比
	 */
	@Test
	public void comparisonPickerDeselectsAPickedHeroAfterTheListReloads() throws Exception {
		Intent intent = HeroAttributeActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("ActivityStatus", 1);
		HeroAttributeActivity picker = Robolectric.buildActivity(HeroAttributeActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.heroListView);
		EditText search = picker.findViewById(R.id.search_hero);
		until(() -> heroes(list).size() == 8);
		// Selects hero 1 in the full list.
		rows(list).get(1).findViewById(R.id.heroImage1).performClick();
		search.setText("火焰");
		until(() -> heroes(list).equals(Arrays.asList(1)));
		// In the search result, hero 1 again sits at row 1, image 1. Tapping it there deselects it
		// because selection is matched by id, not by row.
		rows(list).get(1).findViewById(R.id.heroImage1).performClick();
		search.setText("");
		until(() -> heroes(list).size() == 8);
		// With hero 1 deselected, heroes 2 and 3 are the two picks that finish the picker; they
		// are returned in tap order as heroId1 and heroId2.
		rows(list).get(1).findViewById(R.id.heroImage2).performClick();
		assertFalse(picker.isFinishing());
		rows(list).get(1).findViewById(R.id.heroImage3).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("heroId1", -1));
		assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("heroId2", -1));
	}

	/**
	 * 英雄觉醒：等级、品质、任务、属性的基础值与加成、觉醒技能（加成文字长于 8 个字时截断）；视频打开网页，觉醒装备弹出详情
	 */
	@Test
	public void awakeningShowsStatsSkillVideoAndGoods() throws Exception {
		HeroAwakenActivity activity = Robolectric.buildActivity(HeroAwakenActivity.class,
				HeroAwakenActivity.getStartIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
		// The level field is waited on as the sign that the awakening data has arrived.
		until(() -> text(activity, R.id.grade).equals("80"));
		assertEquals("紫色+2", text(activity, R.id.juexingColor));
		assertEquals("1320", text(activity, R.id.juexingLife));
		assertEquals("300", text(activity, R.id.juexingSubLife));
		assertEquals(View.GONE, activity.findViewById(R.id.reply_layout).getVisibility());
		// The bonus text is longer than 8 characters, so it is cut and ends with three dots.
		assertEquals("觉醒技能，烈焰...", text(activity, R.id.juexingskill3));

		// The video view starts a web view activity with the clip URL in the clickurl extra.
		activity.findViewById(R.id.webView).performClick();
		Intent video = started();
		assertEquals(WebviewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://v.gamesite.example/dtcq/awaken_1.mp4", video.getStringExtra("clickurl"));
		// The first awakening goods opens a popup. popup() may be null until the popup shows, so
		// the wait checks for null first.
		rows((GridView) activity.findViewById(R.id.equipment_gridLayout)).get(0).performClick();
		until(() -> popup() != null && texts(popup().getContentView()).contains("贤者法典"));
	}

	/**
	 * 没有觉醒视频的英雄：视频按钮点不了；没有觉醒数据的英雄显示空
	 */
	@Test
	public void awakeningWithoutVideoOrData() throws Exception {
		HeroAwakenActivity archer = Robolectric.buildActivity(HeroAwakenActivity.class,
				HeroAwakenActivity.getStartIntent(RuntimeEnvironment.getApplication(), "2")).setup().get();
		until(() -> text(archer, R.id.juexingTask).equals("完成觉醒任务：极地猎场"));
		// Hero 2 has no video, so the video view is not clickable.
		assertFalse(archer.findViewById(R.id.webView).isClickable());
		HeroAwakenActivity guard = Robolectric.buildActivity(HeroAwakenActivity.class,
				HeroAwakenActivity.getStartIntent(RuntimeEnvironment.getApplication(), "3")).setup().get();
		// Hero 3 has no awakening data, and the empty message is searched for across the whole
		// window.
		until(() -> texts(guard.getWindow().getDecorView()).contains("没有英雄哦~"));
	}
}
