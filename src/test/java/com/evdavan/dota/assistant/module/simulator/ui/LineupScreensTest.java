/*
 * Robolectric tests for the lineup screens against the stub server: strongest lineups, best
 * heroes, and the team builder with its recommendation screen. The team-builder tests follow the
 * selected count in fromteamText and whether the confirm button is clickable; confirm unlocks once
 * 5 heroes are chosen. The recommendation screen is built from the intent the builder starts.
 * Going home records the choice in static HomeFragment fields, which the After method resets so
 * later tests start clean.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.choose;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.column;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.heroes;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.rows;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.started;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.texts;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.home.ui.HomeFragment;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamHeroModel;
import com.evdavan.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineupScreensTest {

	@Rule
	public final StubServer server = new StubServer();

	@After
	public void forgetTheHomeTeam() {
		// These statics outlive a test in the same process; clearing all three keeps one test's
		// team from reaching another.
		HomeFragment.setFlag(null);
		HomeFragment.setHeroIds(null);
		HomeFragment.setParams(null);
	}

	/**
	 * 最强阵容：各阵容的名字、优势与劣势；点阵容里的英雄打开英雄详情，点攻略打开攻略文章
	 */
	@Test
	public void strongestLineupsShowTheirHeroesAndStrategy() throws Exception {
		StrongestTeamActivity activity = Robolectric.buildActivity(StrongestTeamActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.strongListView);
		// Waits for the three lineups in the stub data.
		until(() -> column(list, R.id.titleText).size() == 3);
		assertEquals(Arrays.asList("铁壁法师流", "疾风速攻流", "冰火双修流"), column(list, R.id.titleText));
		List<View> rows = rows(list);
		assertTrue(texts(rows.get(2)).toString(), texts(rows.get(2)).containsAll(Arrays.asList("物理输出极高", "缺少治疗")));

		// The second hero image in row 2 opens hero 5.
		rows.get(2).findViewById(R.id.stImage2).performClick();
		assertEquals(5, started().getIntExtra("hero_id", -1));
		// The strategy button passes the whole article model, and only its URL is checked.
		rows.get(1).findViewById(R.id.speek).performClick();
		assertEquals("http://www.gamesite.example/dtcq/lineup_1_m.html",
				((ArticleModel) started().getSerializableExtra("key_article_model")).getUrl());
	}

	/**
	 * 最强英雄：英雄名与优缺点；点头像打开英雄详情
	 */
	@Test
	public void bestHeroesOpenTheirDetails() throws Exception {
		BestHeroActivity activity = Robolectric.buildActivity(BestHeroActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.bestheroListView);
		until(() -> column(list, R.id.heroName).size() == 3);
		assertEquals(Arrays.asList("疾风剑客", "冰霜射手", "铁甲卫士"), column(list, R.id.heroName));
		assertTrue(texts(rows(list).get(1)).toString(), texts(rows(list).get(1)).contains("怕控制"));
		rows(list).get(3).findViewById(R.id.image).performClick();
		assertEquals(3, started().getIntExtra("hero_id", -1));
	}

	/**
	 * 智能组队：带着 5 位英雄进来可以直接确定；清空后再筛选，列表重新载入，确定仍不可点
	 */
	@Test
	public void teamBuilderStaysLockedAfterClearingThePresetHeroes() throws Exception {
		// Five preset ids, given as a comma-separated string, the same form the builder sends on.
		Intent start = new Intent().putExtra("hero_id", "1,2,3,4,6");
		FormTeamActivity builder = Robolectric.buildActivity(FormTeamActivity.class, start).setup().get();
		ListView list = builder.findViewById(R.id.teamListView);
		until(() -> heroes(list).size() == 8);
		View confirm = builder.findViewById(R.id.hero_search_button);
		// Five preset heroes make confirm clickable at once.
		assertTrue(confirm.isClickable());
		builder.findViewById(R.id.teamClear).performClick();
		// Clearing resets the count to 0 and locks confirm.
		assertEquals("0", ((TextView) builder.findViewById(R.id.fromteamText)).getText().toString());
		assertFalse(confirm.isClickable());

		builder.findViewById(R.id.typeHero).performClick();
		choose(1);
		until(() -> heroes(list).equals(Arrays.asList(3, 4, 7)));
		// Filtering reloads the list but must not restore the cleared selection, so confirm stays
		// locked.
		assertFalse(confirm.isClickable());
	}

	/** 组队界面里点英雄 id 为 heroId 的头像（英雄 1 至 8，每行三个），返回已选的个数 */
	private static String tap(FormTeamActivity activity, List<View> rows, int heroId) {
		// Hero id to cell: row 1 + (id - 1) / 3 and image (id - 1) % 3. For example, hero 8 gives
		// row 1 + 7 / 3 = 3 and image index 7 % 3 = 1, which is heroImage2. The returned count is
		// read as text after the tap.
		int[] images = {R.id.heroImage1, R.id.heroImage2, R.id.heroImage3};
		rows.get(1 + (heroId - 1) / 3).findViewById(images[(heroId - 1) % 3]).performClick();
		return ((TextView) activity.findViewById(R.id.fromteamText)).getText().toString();
	}

	/**
	 * Collects the hero ids behind the given image views, in argument order.
	 */
	private static List<String> heroIds(FormTeamRecommendedActivity activity, int... images) {
		List<String> ids = new ArrayList<String>();
		for (int image : images) {
			// Each recommended image holds its hero model as its view tag, so the ids come from
			// the tags rather than from any text.
			ids.add(((FormTeamHeroModel) activity.findViewById(image).getTag()).getHeroId());
		}
		return ids;
	}

	/**
	 * 智能组队：选满 5 位英雄才能确定（再点一位取消它）；按所选的英雄推荐推图与远征阵容及理由，点英雄打开详情、点攻略打开文章；
	 * 回首页时记下所选英雄，首页的智能组队再回到这个推荐
	 */
	@Test
	public void teamBuilderNeedsFiveHeroesAndRecommendsTeamsFromThem() throws Exception {
		FormTeamActivity builder = Robolectric.buildActivity(FormTeamActivity.class).setup().get();
		ListView list = builder.findViewById(R.id.teamListView);
		until(() -> heroes(list).size() == 8);
		List<View> rows = rows(list);
		View confirm = builder.findViewById(R.id.hero_search_button);
		// Selecting heroes 1 to 4 raises the count one at a time, and confirm stays locked below
		// 5.
		for (int hero = 1; hero <= 4; hero++) {
			assertEquals(String.valueOf(hero), tap(builder, rows, hero));
		}
		assertFalse(confirm.isClickable());
		// Hero 6 is the fifth pick and unlocks confirm; tapping it again deselects it and locks
		// confirm again.
		assertEquals("5", tap(builder, rows, 6));
		assertTrue(confirm.isClickable());
		assertEquals("4", tap(builder, rows, 6));
		assertFalse(confirm.isClickable());
		// Reselecting 6 and adding 8 gives six heroes; more than five are allowed, and all six go
		// into the hero_id extra.
		tap(builder, rows, 6);
		assertEquals("6", tap(builder, rows, 8));
		confirm.performClick();
		Intent intent = started();
		assertEquals("1,2,3,4,6,8", intent.getStringExtra("hero_id"));

		// The recommendation screen is built from the builder's own intent, so it receives the
		// same ids.
		FormTeamRecommendedActivity team = Robolectric.buildActivity(FormTeamRecommendedActivity.class, intent).setup().get();
		TextView reason = team.findViewById(R.id.recomReason);
		// The reason text fills in once the recommendations load.
		until(() -> reason.getText().length() > 0);
		// Five of the six picks form the first lineup, without hero 8; the second lineup below
		// includes hero 8 and leaves out hero 6.
		assertEquals(Arrays.asList("3", "4", "2", "1", "6"), heroIds(team, R.id.formImage1, R.id.formImage2, R.id.formImage3,
				R.id.formImage4, R.id.formImage5));
		assertTrue(reason.getText().toString(), reason.getText().toString().contains("星级最高"));
		assertEquals(Arrays.asList("4", "3", "8", "2", "1"), heroIds(team, R.id.yuanImage1, R.id.yuanImage2, R.id.yuanImage3,
				R.id.yuanImage4, R.id.yuanImage5));
		// yuanImage3 holds hero 8, so tapping it opens hero 8's detail screen.
		team.findViewById(R.id.yuanImage3).performClick();
		assertEquals(8, started().getIntExtra("hero_id", -1));
		team.findViewById(R.id.skill).performClick();
		assertEquals("http://www.gamesite.example/dtcq/lineup_1_m.html",
				((ArticleModel) started().getSerializableExtra("key_article_model")).getUrl());

		// The top-right button starts the main tab and records the screen name and the ids in
		// HomeFragment's statics, which the After method clears.
		team.findViewById(R.id.top_rightBtn).performClick();
		assertEquals(MainTabActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("FormTeamRecommendedActivity", HomeFragment.getFlag());
		assertEquals("1,2,3,4,6,8", HomeFragment.getHeroIds());
	}
}
