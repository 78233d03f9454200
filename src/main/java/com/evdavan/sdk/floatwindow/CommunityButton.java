/*
 * A menu button with its icon above a 10sp label; a click asks the platform to open the account
 * forum and then stops FloatService, which removes the floating widget.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceUtils;

/**
 * 进入社区
 */
public final class CommunityButton extends Button {
	public CommunityButton(Context context) {
		super(context);

		setWidth(50);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setPadding(0, 3, 0, 0);
		// Only the top slot gets a drawable, so the icon is drawn above the label text.
		setCompoundDrawablesWithIntrinsicBounds(
				0,
				ResourceUtils.getResourceId(context,
						"lib_floatview_community_selector", "drawable"),
				0,
				0);
		setText(ResourceUtils.getString3(context, "FloatView_Btn_Community"));
		setTextSize(10f);
		setTextColor(ResourceUtils.getColor2(context,
				"lib_floatview_textcolor_selector"));
		setBackgroundColor(ResourceUtils.getColor2(context,
				"lib_transparent"));
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openCommunity();
			}
		});
	}

	/**
	 * 进入论坛
	 */
	public final void openCommunity() {
		EvdavanPlatform.getInstance().startAccountForum(getContext());
		// Stopping the service runs FloatService.onDestroy, which removes the floating views.
		// FloatManager keeps its started flag, so FloatManager.startService can bring them back.
		getContext().stopService(
				new Intent(getContext(), FloatService.class));
	}
}
