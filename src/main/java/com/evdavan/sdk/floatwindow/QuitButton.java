/*
 * A transparent button with an icon above its label for the floating menu. Clicking it logs the
 * account out, opens the login screen and stops FloatService, closing the floating window.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.AccountLoginHelper;

public final class QuitButton extends Button {
    public QuitButton(Context context) {
        super(context);
        setWidth(50);
        setHeight(-1);
        setPadding(0, 3, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceUtils.getResourceId(context, "lib_floatview_quit_selector", "drawable"), 0, 0);
        setText(ResourceUtils.getString3(context, "FloatView_Btn_Quit"));
        setTextSize(10.0f);
        setTextColor(ResourceUtils.getColor2(context, "lib_floatview_textcolor_selector"));
        setBackgroundColor(ResourceUtils.getColor2(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAccount2();
            }
        });
    }

    /**
     * The steps run in order: log out, open the login screen, then stop the service, all with the
     * button's own context. Code that calls this directly gets the same result as a click.
     */
    public final void logoutAccount2() {
        EvdavanPlatform.getInstance().logoutAccount(getContext());
        AccountLoginHelper.getInstance().openLoginScreen(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
}
