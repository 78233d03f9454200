/*
 * A 1 px wide, full-height divider with 2 px top and bottom margins and a dotted drawable, placed
 * between the floating menu's buttons.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.common.ResourceUtils;

/**
 *
 * 分隔符
 */


public final class SeparatorView extends View {
	public SeparatorView(Context context) {
		super(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = 2;
		layoutParams.bottomMargin = 2;
		// The params are set here, so SpreadLinearLayout can add the separator without passing its
		// own.
		setLayoutParams(layoutParams);
		setBackgroundResource(ResourceUtils.getResourceId(context, "lib_seperate_line_port_dot",
				"drawable"));
		setVisibility(View.VISIBLE);
	}
}
