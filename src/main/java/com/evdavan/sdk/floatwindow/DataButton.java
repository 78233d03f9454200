/*
 * A menu button for the game data page. It is shown only when FloatView.gameDataUrl is non-empty
 * at construction time. A click opens that URL in HomeTabActivity and stops FloatService to remove
 * the floating widget.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 进入游戏攻略
 */

public final class DataButton extends Button {

	public DataButton(Context context) {
		super(context);

		setWidth(50);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setPadding(0, 3, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(
				0,
				ResourceUtils.getResourceId(context,
						"lib_floatview_data_selector", "drawable"),
				0,
				0);
		setText(ResourceUtils.getString3(context, "FloatView_Btn_Data"));
		setTextSize(10f);
		setTextColor(ResourceUtils.getColor2(context,
				"lib_floatview_textcolor_selector"));
		setBackgroundColor(ResourceUtils.getColor2(context,
				"lib_transparent"));
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openGameData();
			}
		});
		
		// TextUtils.isEmpty is true for both null and "", so either value hides the button. The
		// check runs once here, so a URL set later does not make an already built button visible.
		boolean hasUrl = TextUtils.isEmpty(FloatView.gameDataUrl) ? false : true;
		
		this.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
	}

	/**
	 * 进入游戏攻略页面
	 */
	public final void openGameData() {
		
		String url = FloatView.gameDataUrl;
		
		// The URL is read again at click time. If it was cleared after construction, the user gets
		// a toast and nothing is launched.
		if (!TextUtils.isEmpty(url)) {
			getContext().startActivity(
					HomeTabActivity.createUrlIntent(getContext(), url));
			getContext().stopService(
					new Intent(getContext(), FloatService.class));
		} else {
			 ToastUtil.show(this.getContext(), "游戏资料URL错误：Url = null or \" \"");
		}
	}
}
