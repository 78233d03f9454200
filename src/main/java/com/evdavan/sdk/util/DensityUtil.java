/*
 * Converts dp to pixels; the other three methods forward to dip2px.
 */
package com.evdavan.sdk.util;

import android.content.Context;

/**
 * dp 与像素的换算，按屏幕密度四舍五入
 */
public final class DensityUtil {

	public static int dip2px(Context context, int dp) {
		// Example: density 1.5 and 15 dp give 22.5, and adding 0.5 then truncating gives 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(Context context, int dp) {
		return dip2px(context, dp);
	}
}
