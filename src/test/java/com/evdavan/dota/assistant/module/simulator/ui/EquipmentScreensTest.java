/*
 * Robolectric tests for the goods list and goods detail screens against the stub server. They use
 * the SimulatorScreens helpers to wait for data, read list columns and pick menu entries. The list
 * test narrows the first page of 10 goods by rarity, type and a name search, then checks that
 * tapping a row starts the detail screen with that goods id. The detail test loads goods 201 and
 * checks its fields, what it builds into, and the heroes that use it.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.choose;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.column;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.rows;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.started;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.stubserver.StubServer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EquipmentScreensTest {

	@Rule
	public final StubServer server = new StubServer();

	/**
	 * 物品资料：第一页 10 件；按稀有度、类型、名字筛选后只剩相符的物品；点一件打开它的装备属性
	 */
	@Test
	public void goodsListFiltersByRarityTypeAndNameAndOpensTheGoods() throws Exception {
		ProirtetyActivity activity = Robolectric.buildActivity(ProirtetyActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.proitetyListView);
		// Waits for the first page to load with exactly 10 names.
		until(() -> column(list, R.id.proitetyName).size() == 10);

		activity.findViewById(R.id.rarityProirtety).performClick();
		// Each filter step then waits on the list contents instead of checking at once, so a
		// reload after the pick has time to land.
		choose(3);
		until(() -> column(list, R.id.proitetyName).equals(Arrays.asList("精钢长剑", "守护铠甲", "奥术法杖", "疾风长弓", "精钢长剑卷轴")));
		activity.findViewById(R.id.typeProirtety).performClick();
		choose(2);
		until(() -> column(list, R.id.proitetyName).size() == 4);
		((EditText) activity.findViewById(R.id.search_hero)).setText("长");
		// The name search applies on top of rarity and type: of the 4 goods left, only the two
		// whose names contain the search text remain.
		until(() -> column(list, R.id.proitetyName).equals(Arrays.asList("精钢长剑", "疾风长弓")));
		// Index 1 of the description column belongs to the second remaining goods.
		assertEquals("射出的箭快如疾风。", column(list, R.id.strengthText).get(1));

		// performItemClick takes a list position, which counts any header rows; the intent it
		// starts must carry goods id 204.
		list.performItemClick(null, 2, 0);
		Intent next = started();
		assertEquals(EquipmentPropertyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("204", next.getStringExtra("goodsId"));
	}

	/**
	 * 装备属性：名称、等级、售价、效果、获得途径；它能合成的物品（点开看详情）；使用它的英雄与品阶，点英雄打开英雄详情
	 */
	@Test
	public void goodsDetailsShowWhatItBuildsIntoAndTheHeroesUsingIt() throws Exception {
		// The intent comes from the activity's own factory, and the goods id is passed as a string
		// extra.
		Intent intent = EquipmentPropertyActivity.getStartIntent(RuntimeEnvironment.getApplication()).putExtra("goodsId", "201");
		EquipmentPropertyActivity activity = Robolectric.buildActivity(EquipmentPropertyActivity.class, intent).setup().get();
		// compoundText1 shows the first goods this one builds into; waiting on it confirms the
		// detail data has loaded.
		until(() -> text(activity, R.id.compoundText1).equals("破晓之刃"));
		assertEquals(Arrays.asList("精钢长剑", "装备等级：10", "800", "+25 物理攻击,+8 力量"), Arrays.asList(text(activity, R.id.equipPower),
				text(activity, R.id.equipLevel), text(activity, R.id.equipNum), text(activity, R.id.equipAttr)));
		GridView heroes = activity.findViewById(R.id.equipment_hero_grid);
		// Three heroes use these goods, all with the same rank label.
		assertEquals(Arrays.asList("绿色", "绿色", "绿色"), column(heroes, R.id.hero_item_pinjie));

		activity.findViewById(R.id.compoundImage1).performClick();
		// The compound image opens a popup rather than an activity, and the popup's name field
		// shows the target goods.
		assertEquals("破晓之刃", ((TextView) SimulatorScreens.popup().getContentView().findViewById(R.id.textName)).getText().toString());
		rows(heroes).get(2).performClick();
		// The third hero cell starts the hero detail screen for hero 7, with the id as an int
		// extra.
		assertEquals(7, started().getIntExtra("hero_id", -1));
	}

	private static String text(EquipmentPropertyActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
