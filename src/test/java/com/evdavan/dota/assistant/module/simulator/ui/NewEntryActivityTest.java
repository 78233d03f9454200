/*
 * Robolectric test that walks the newbie guide from its topic grid through to an article list and
 * an article detail page. It builds NewEntryActivity and waits for the background load to fill the
 * grid. A click on the first topic yields the started intent, and that intent builds
 * ArticleListActivity. Once that list loads, clicking an article must launch
 * ArticleDetailActivity.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.column;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.rows;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.started;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.texts;
import static com.evdavan.dota.assistant.module.simulator.ui.SimulatorScreens.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.article.ui.ArticleListActivity;
import com.evdavan.stubserver.StubServer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewEntryActivityTest {

	@Rule
	public final StubServer server = new StubServer();

	/**
	 * 新手入门：各入门主题；点一个打开以它的标签为分类的文章列表，点文章打开文章详情
	 */
	@Test
	public void newbieTopicsOpenTheArticlesWithTheirTag() throws Exception {
		NewEntryActivity activity = Robolectric.buildActivity(NewEntryActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridview_new_entry);
		// until sleeps and idles the main looper so the background result reaches the adapter; the
		// count of 3 matches the three topic names asserted next.
		until(() -> grid.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("新手必读", "活动玩法", "版本公告"), column(grid, R.id.text_item));
		grid.performItemClick(null, 0, 0);
		// started drains every recorded launch and keeps the last, so this is the intent the grid
		// click just produced.
		Intent intent = started();
		assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());

		// Building the list from the captured intent gives it exactly what NewEntryActivity put
		// there, which is how the title below ends up as the topic's name.
		ArticleListActivity articles = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
		ListView list = articles.findViewById(R.id.informationListView);
		// More than one row is needed because index 1 is the row read and clicked below; rows
		// counts header rows too.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("新手入门", ((TextView) articles.findViewById(R.id.top_title)).getText().toString());
		assertEquals("新手必读：前十级怎么玩", texts(rows(list).get(1)).get(0));
		list.performItemClick(null, 1, 0);
		assertEquals(ArticleDetailActivity.class.getName(), started().getComponent().getClassName());
	}
}
