/*
 * ProgressBar that switches itself to indeterminate mode when constructed, so it spins without any
 * progress value being set.
 */
package com.evdavan.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 标题栏中间的加载菊花（pay_top_layout 的 refresh），由TitleLayout显示或隐藏。
 */
public class ViewProgress extends ProgressBar {

    public ViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
