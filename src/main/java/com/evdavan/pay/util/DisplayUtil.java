/*
 * Converts dp to pixels using the screen density. For example, 3 dp at density 1.5 gives 4.5 + 0.5
 * = 5 px.
 */
package com.evdavan.pay.util;

import android.content.Context;

public final class DisplayUtil {

    /**
     * dp转为像素，四舍五入。
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }
}
