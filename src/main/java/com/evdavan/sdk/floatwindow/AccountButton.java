/*
 * A transparent button with an icon above its label for the floating menu. Clicking it calls
 * openAccountHome, which asks EvdavanPlatform to open the account home screen and then stops
 * FloatService, so the floating window goes away once the user has moved to the account pages.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.common.ResourceUtils;

public final class AccountButton extends Button {
    public AccountButton(Context context) {
        super(context);
        setWidth(50);
        setHeight(-1);
        setPadding(0, 3, 0, 0);
        setCompoundDrawablesWithIntrinsicBounds(0,
                ResourceUtils.getResourceId(context, "lib_floatview_personage_selector", "drawable"), 0, 0);
        setText(ResourceUtils.getString3(context, "FloatView_Btn_Account"));
        setTextSize(10.0f);
        setTextColor(ResourceUtils.getColor2(context, "lib_floatview_textcolor_selector"));
        setBackgroundColor(ResourceUtils.getColor2(context, "lib_transparent"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountHome();
            }
        });
    }

    /**
     * The account screen is started before the service is stopped, and both use the button's own
     * context. Any code path that calls this method closes the floating window in the same way a
     * click does.
     */
    public final void openAccountHome() {
        EvdavanPlatform.getInstance().startAccountHome(getContext());
        getContext().stopService(new Intent(getContext(), FloatService.class));
    }
}
