/*
 * Shows plain long toasts and a persistent welcome banner. showWelcome inflates the banner into
 * the static welcomeView, sets its text and adds it to the WindowManager as an overlay at the
 * bottom center. While welcomeView is non-null, later calls do nothing and the text is not
 * updated. hideWelcome removes the view and clears the field, which has to happen before a new
 * banner can appear.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.sdk.common.ResourceUtils;

public final class ToastUtil {
	/**
	 * Holds the banner between show and hide; the inflated view keeps a reference to the context
	 * it was inflated with.
	 */
	private static View welcomeView = null;
	
	public static void show(Context context, String text) {
		// The application context means the toast holds no reference to the calling Activity.
		Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showWelcome(Context context, String message) {
		if (welcomeView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
			welcomeView = inflater.inflate(ResourceUtils.getResourceId(context, "lib_welcome_toast", "layout"), null);
			// The text view is found by name through getIdentifier in the app's own package.
			TextView welcomeText = (TextView) welcomeView
                    .findViewById(context.getResources().getIdentifier("lib_welcome",
                            "id", context.getPackageName()));

			welcomeText.setText(message);
			// The view is added straight to the WindowManager rather than shown as a Toast, so it
			// stays until hideWelcome. It never takes focus.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.format = PixelFormat.RGBA_8888;
			// From API 26 apps must use TYPE_APPLICATION_OVERLAY, and older versions use
			// TYPE_PHONE; both need the draw-over-other-apps permission.
			params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_PHONE;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			// With BOTTOM gravity, y lifts the banner 20dp above the bottom edge.
			params.y = DensityUtil.dipToPx(context, 20);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			final DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int landscapeMinWidth = DensityUtil.dipToPx(context, 380);
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.width = landscapeMinWidth;
			} else {
				params.width =  Math.min(dm.widthPixels, landscapeMinWidth);
			}
			try {
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(welcomeView,
                    params);
			} catch (RuntimeException e) {
				// Adding fails with a RuntimeException, for example when the overlay permission is
				// not granted; clearing the field lets a later call try again.
				welcomeView = null;
			}
		}
	}

	public static void hideWelcome(Context context) {
		// removeViewImmediate takes the view off the screen at once.
		if(welcomeView != null){
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(welcomeView);
		}
		// The field is cleared even when nothing was shown, so calling hideWelcome twice does
		// nothing more.
		welcomeView = null;
	}
}
