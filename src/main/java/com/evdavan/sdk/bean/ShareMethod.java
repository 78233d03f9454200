/*
 * Pairs an icon resource and a label, fixed at construction, with a click listener set later, so
 * an entry can be drawn and wired up separately.
 */
package com.evdavan.sdk.bean;

import android.view.View;

/**
 * 分享方式：图标、名称和点击后的动作
 */
public class ShareMethod {

    private int icon;

    private String description;

    /**
     * Null until setOnClickListener is called.
     */
    private View.OnClickListener onClickListener;

    public ShareMethod(int icon, String description) {
        this.icon = icon;
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
