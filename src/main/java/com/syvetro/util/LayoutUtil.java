/*
 * Converts dip to pixels using the display density, rounding half up: 3 dip at density 1.5 gives
 * 5.
 */
package com.syvetro.util;

import android.content.Context;

public class LayoutUtil {

	/**
	 * dip 转为像素，四舍五入
	 */
	public static int GetPixelByDIP(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
