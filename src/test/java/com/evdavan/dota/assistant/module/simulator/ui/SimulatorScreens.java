/*
 * Static helpers that the simulator screen tests use to read Robolectric screens. until lets
 * background results reach the main thread. rows, heroes and column render adapter rows, while
 * texts gathers the visible strings. popup, choose and started read the latest popup and the
 * latest launch from the shadow application.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * 模拟器界面的测试共用：等后台任务的结果到达主线程、列表各行（由界面自己的 adapter 画出）、看得见的文字、最近的弹出框、最近启动的界面
 */
final class SimulatorScreens {

	/**
	 * Only static helpers, so no instances.
	 */
	private SimulatorScreens() {
	}

	/** 空转主线程，直到 done 成立（最多 10 秒） */
	static void until(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of a 20 ms sleep plus a main looper idle, about 10 seconds; the sleep
		// lets worker threads finish and the idle runs what they posted to the main thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition met on the last idle still passes;
		// otherwise the test fails with the timeout message.
		assertTrue("等待超时", done.getAsBoolean());
	}

	/** 列表或网格的各行，由它的 adapter 画出（页头页脚也在内） */
	static List<View> rows(AdapterView<? extends ListAdapter> list) {
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty result rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so these views
			// are new copies, not the ones on screen.
			rows.add(adapter.getView(i, null, (ViewGroup) list));
		}
		return rows;
	}

	/** 英雄列表（每行三个头像）里的英雄 id，按显示的先后 */
	static List<Integer> heroes(AdapterView<? extends ListAdapter> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (View row : rows(list)) {
			for (int id : new int[] {R.id.heroImage1, R.id.heroImage2, R.id.heroImage3}) {
				View image = row.findViewById(id);
				// Image slots that are missing or tagged with anything but a HeroModel are
				// skipped, so a row with fewer than three heroes adds fewer ids.
				if (image != null && image.getTag() instanceof HeroModel) {
					ids.add(((HeroModel) image.getTag()).getHero_id());
				}
			}
		}
		return ids;
	}

	/** 各行里 id 为 viewId 的文字视图的文字（没有这个视图的行略过） */
	static List<String> column(AdapterView<? extends ListAdapter> list, int viewId) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			// Rows without the view, such as headers, add nothing, so positions in the result can
			// differ from adapter positions.
			if (row.findViewById(viewId) != null) {
				texts.add(((TextView) row.findViewById(viewId)).getText().toString());
			}
		}
		return texts;
	}

	/** view 之下看得见的文字（不论是否在屏幕范围内） */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree, so none of its children are
		// collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text is trimmed, and blank text is left out.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** 最近显示的弹出框 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 筛选弹出框（按类型、排位、稀有度）里点第 position 项 */
	static void choose(int position) {
		// Assumes the latest popup is a filter list whose content holds listDialog.
		AdapterView<?> list = (AdapterView<?>) popup().getContentView().findViewById(R.id.listDialog);
		list.performItemClick(null, position, 0);
	}

	/** 最近启动的界面（读过的启动记录清掉） */
	static Intent started() {
		Intent last = null;
		// The loop drains the whole launch queue, so the next call sees only later launches; it
		// returns null when nothing was started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}
}
