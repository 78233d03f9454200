/*
 * Draws one dot per gallery page, centred both ways, with the dot at the current position in
 * white. Each setter stores its value and calls invalidate, so onDraw repaints.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方居中的圆点，当前页的点为白色
 */
public class GalleryFocusStateBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount;
	private int mPosition;

	public GalleryFocusStateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setCount(int count) {
		mCount = count;
		invalidate();
	}

	public void setPosition(int position) {
		mPosition = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = mRadius * 4;
		// This centres the row. With radius 3 px, the gap is 12; on a 100 px view with 3 dots, the
		// first centre is (100-24)/2 = 38, then 50 and 62.
		float x = (getWidth() - (mCount - 1) * gap) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mPosition ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * gap, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
