/*
 * Builds a non-cancelable loading dialog from a layout, view IDs and a style that are looked up by
 * name through ResourceUtils. The message goes on the text view and the caller's listener on the
 * stop icon. Because setCancelable(false) blocks the back key and outside taps, closing has to
 * come from that listener or from the caller. The window is centered and wraps its content height.
 * Its width is 380dp in landscape; in portrait it is 380dp capped at the screen width.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtils;

public final class DialogUtil2 {

    public static Dialog createLoadingDialog(Context context, String msg,
            View.OnClickListener listener) {
        final LayoutInflater li = LayoutInflater.from(context);
        final View dialogView = li.inflate(ResourceUtils.getResourceId(context,
                "lib_dialog_loading", "layout"), null);
        View stopIcon = dialogView.findViewById(ResourceUtils.getResourceId(context,
                "lib_stop_icon", "id"));
        stopIcon.setOnClickListener(listener);

        TextView message = (TextView) dialogView.findViewById(ResourceUtils.getResourceId(context,
                "lib_message", "id"));
        message.setText(msg);

        int theme = ResourceUtils.getResourceId(context, "LibLoadingDialog", "style");
        Dialog dialog = new Dialog(context, theme);
        dialog.setCancelable(false);

        dialog.setContentView(dialogView);
        // The params are read after setContentView and written back with setAttributes, which
        // applies the gravity and size.
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int landscapeMinWidth = DensityUtil.dipToPx(context, 380);
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = landscapeMinWidth;
        } else {
            // In portrait, the width is capped at the screen width when 380dp is wider than the
            // screen.
            lp.width =  Math.min(dm.widthPixels, landscapeMinWidth);
        }
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
