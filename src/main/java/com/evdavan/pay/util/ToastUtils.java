/*
 * Shows long toasts through one shared Toast that is created on the first call; each later call
 * replaces its text.
 */
package com.evdavan.pay.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private static Toast  toast;

    public static void showToast(Context context, final String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
    }
}
