/*
 * Measures a detached view so its size can be read before layout.
 */
package com.evdavan.dota.assistant.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	/**
	 * 在加入布局前测量 view，之后可读 getMeasuredWidth/getMeasuredHeight；高度不限
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A fixed width in the params becomes an exact width; MATCH_PARENT and WRAP_CONTENT leave
		// the width unspecified, so the view takes its own.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		// Only a positive height is exact, e.g. 48 gives exactly 48; 0, MATCH_PARENT and
		// WRAP_CONTENT leave the height unlimited.
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
