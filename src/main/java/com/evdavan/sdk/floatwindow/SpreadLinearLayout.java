/*
 * A horizontal row of the floating menu's buttons, built from XML. The custom flag attribute picks
 * the order, each button is 50 dp wide, and a separator sits between neighbours. The message
 * button is kept in a field so its new-mark view can be handed out. Two helpers change one
 * horizontal padding side at a time.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.util.DensityUtil;

/**
 * 浮标二级导航栏
 */
public class SpreadLinearLayout extends LinearLayout implements Proguard {
    private MessageButton mFloatViewMessageItem;

    public SpreadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(context, 50),
                LayoutParams.MATCH_PARENT);
        mFloatViewMessageItem = new MessageButton(context);

        // Reads flag as a raw string from the res-auto namespace. If the attribute is missing,
        // parseInt(null) throws NumberFormatException, and any value other than 0 or 1 leaves the
        // row empty.
        int dir = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "flag"));
        switch (dir) {
            // Flag 0 lists account, community, data, message and quit; flag 1 lists the same five
            // in reverse, so the two rows are mirror images.
            case 0:
                addView(new AccountButton(context), layoutParams);
                // Added without params so the separator keeps the 1 px params it sets on itself.
                addView(new SeparatorView(context));
                addView(new CommunityButton(context), layoutParams);
                addView(new SeparatorView(context));
                addView(new DataButton(context), layoutParams);
                addView(new SeparatorView(context));
                addView(mFloatViewMessageItem, layoutParams);
                addView(new SeparatorView(context));
                addView(new QuitButton(context), layoutParams);
                break;
            case 1:
                addView(new QuitButton(context), layoutParams);
                addView(new SeparatorView(context));
                addView(mFloatViewMessageItem, layoutParams);
                addView(new SeparatorView(context));
                addView(new DataButton(context), layoutParams);
                addView(new SeparatorView(context));
                addView(new CommunityButton(context), layoutParams);
                addView(new SeparatorView(context));
                addView(new AccountButton(context), layoutParams);
                break;
        }
    }

    public View getMessageView() {
        return mFloatViewMessageItem.getNewMarkView();
    }

    public void setPaddingLeft(int leftPadding) {
        // Replaces only the left padding and keeps the other three sides as they are.
        setPadding(leftPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int rightPadding) {
        setPadding(getPaddingLeft(), getPaddingTop(), rightPadding, getPaddingBottom());
    }

}
