/*
 * Shows toasts through one shared instance tied to the application context. Before showing new
 * text, it cancels the toast it showed last, so rapid messages replace one another. Centering is
 * optional, and the default position is kept otherwise.
 */
package com.syvetro.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 全局只保留一个 Toast：新的提示会替换正在显示的提示，不会排队
 */
public class ToastManager {
	private static ToastManager sInstance;
	private final Context mContext;
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context;
	}

	public static synchronized ToastManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new application context replaces the instance, which also drops the reference to the
		// last toast.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new ToastManager(app);
		}
		return sInstance;
	}

	public void makeToast(String text, boolean isLong) {
		makeToast(text, isLong, false);
	}

	/**
	 * @param isLong 是否长时间显示
	 * @param isCenter 是否显示在屏幕中间，否则在默认位置
	 */
	public void makeToast(String text, boolean isLong, boolean isCenter) {
		if (mToast != null) {
			// The last toast is cancelled first, so its text disappears at once instead of waiting
			// for its duration.
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (isCenter) {
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mToast.show();
	}
}
