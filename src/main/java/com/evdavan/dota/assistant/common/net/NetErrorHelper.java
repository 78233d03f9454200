/*
 * Shows the app's network-error string as a toast through the shared ToastManager.
 */
package com.evdavan.dota.assistant.common.net;

import android.content.Context;

import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.R;

public class NetErrorHelper {

	/**
	 * 提示网络异常
	 */
	public static void toastNetError(Context context) {
		ToastManager.getInstance(context).makeToast(context.getString(R.string.network_error), false);
	}
}
