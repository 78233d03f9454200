/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.evdavan.dota.assistant.util;

import android.content.Context;

public class DeviceUtil {

	/**
	 * 屏幕宽度，像素
	 */
	public static int getScreenWidthInPixel(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
