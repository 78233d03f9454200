/*
 * LinearLayout subclass with no added behaviour; its only constructor is the two-argument one that
 * XML inflation calls.
 */
package com.evdavan.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 支付Fragment的根布局（pay_fragment_base_layout）：纵向排列标题栏和内容区。
 */
public class ResizeLayout extends LinearLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
