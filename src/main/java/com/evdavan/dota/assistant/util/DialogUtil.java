/*
 * Builds centered loading dialogs. Both methods inflate a layout, start loading_animation on the
 * progress icon, and wrap the view in a Dialog with the loadingDialog style. They then size its
 * window to 100 dip high, and to 380 dip wide in landscape, or in portrait to whichever is
 * smaller: 380 dip or the screen's shorter side. createLoadingDialogsss also shows a message and a
 * stop button and cannot be cancelled, while createSimpleLoadingDialog has neither and can be.
 * Callers show and dismiss the returned dialog.
 */
package com.evdavan.dota.assistant.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.util.LayoutUtil;
import com.evdavan.dota.assistant.R;

public class DialogUtil {

    /**
     * 创建系统 Loading Dialog
     *
     * @param context
     * @param message
     * @param stopLoadingListener
     * @return
     */
	@SuppressWarnings("deprecation")
	public static Dialog createLoadingDialogsss(Context context, String message,
                                                View.OnClickListener stopLoadingListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);

		View stopButton = v.findViewById(R.id.stop_icon);
		// The dialog is not cancelable, so this listener is the caller's way to end the wait;
		// nothing here dismisses the dialog when it fires.
		stopButton.setOnClickListener(stopLoadingListener);

		TextView loadingText = (TextView) v.findViewById(R.id.message); // 提示文字
		// Appending "" makes a null message display as the text "null" instead of passing null to
		// setText.
		loadingText.setText(message + "");

		ImageView loadImage = (ImageView) v.findViewById(R.id.progress_icon); // 页面的加载图标
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		loadImage.startAnimation(loadingAnimation);

		Dialog loadingDialog = new Dialog(context, R.style.loadingDialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);

		// Read after setContentView; edits to these attributes take effect only through the
		// setAttributes call below.
		WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
	    params.gravity = Gravity.CENTER;
	    params.height = LayoutUtil.GetPixelByDIP(context, 100);
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	// In landscape the 380 dip width is used with no clamp to the screen size.
	    	params.width = LayoutUtil.GetPixelByDIP(context, 380);
	    } else {
	    	// If GetPixelByDIP(context, 380) gives 1140 px on a 1080×1920 screen, the width is
	    	// min(min(1080, 1920), 1140) = 1080, clamped to the shorter side.
	    	params.width = Math.min(Math.min(dm.widthPixels, dm.heightPixels), LayoutUtil.GetPixelByDIP(context, 380));
	    }
	    loadingDialog.getWindow().setAttributes(params);
	    
	    return loadingDialog;
	}


    /**
     * Loading Dialog
     *
     * @param context
     * @return
     */
    public static Dialog createSimpleLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_simple_dialog, null);

        ImageView loadImage = (ImageView) v.findViewById(R.id.progress_icon); // 页面的加载图标
        Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadImage.startAnimation(loadingAnimation);

        Dialog loadingDialog = new Dialog(context, R.style.loadingDialog);
        // Unlike createLoadingDialogsss, this dialog can be dismissed with the back key.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v);

        WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = LayoutUtil.GetPixelByDIP(context, 100);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = LayoutUtil.GetPixelByDIP(context, 380);
        } else {
            params.width = Math.min(Math.min(dm.widthPixels, dm.heightPixels), LayoutUtil.GetPixelByDIP(context, 380));
        }
        loadingDialog.getWindow().setAttributes(params);

        return loadingDialog;
    }
}
