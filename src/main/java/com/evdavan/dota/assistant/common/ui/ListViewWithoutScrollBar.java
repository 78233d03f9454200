package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures to its full content height, so it can sit inside a row of a scrolling list
 * (the home sections) without its own scrolling; the list counterpart of the SDK's GridViewWithoutScrollBar.
 */
public class ListViewWithoutScrollBar extends ListView {

	public ListViewWithoutScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure every row. The shift keeps that
		// size inside MeasureSpec's 30-bit size field.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
