/*
 * Checks that the card comparison highlights the larger value and leaves equal or empty values
 * unhighlighted.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evdavan.dota.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PropertyContrastActivityTest {

	/**
	 * 卡牌对比：两边的属性按数值比较，大的一边高亮；相等或都没有值时都不高亮
	 */
	@Test
	public void largerValueIsHighlighted() {
		// The activity is only built, not set up, since the test uses just its resources and its
		// compare and colour methods.
		PropertyContrastActivity activity = Robolectric.buildActivity(PropertyContrastActivity.class).get();
		int big = activity.getResources().getColor(R.color.bigColor);
		int small = activity.getResources().getColor(R.color.smallColor);
		TextView left = new TextView(activity);
		TextView right = new TextView(activity);

		// "95" against "120" must compare as numbers: 120 is larger, so the right side gets the
		// big colour, whereas comparing the strings would put "95" first.
		activity.setTextColor(left, right, activity.compareValue("95", "120"));
		assertEquals(small, left.getCurrentTextColor());
		assertEquals(big, right.getCurrentTextColor());

		// Both sides are empty, so both keep the small colour.
		activity.setTextColor(left, right, activity.compareValue("", ""));
		assertEquals(small, left.getCurrentTextColor());
		assertEquals(small, right.getCurrentTextColor());
	}
}
