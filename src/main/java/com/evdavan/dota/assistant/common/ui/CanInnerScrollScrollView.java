/*
 * Lets a ScrollView host another scrolling view. Once setInnerScrollView is called, touches whose
 * screen Y lies strictly inside that view's visible bounds are not intercepted, so the inner view
 * scrolls them. Without an inner view, it behaves as a plain ScrollView.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 这是一个可以包含内部滚动控件的ScrollView，需要调用setInnerScrollView来设置内部滚动控件
 */
public class CanInnerScrollScrollView extends ScrollView {

	private View innerScrollView;

	public CanInnerScrollScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CanInnerScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanInnerScrollScrollView(Context context) {
		super(context);
	}

	public void setInnerScrollView(View innerScrollView) {
		this.innerScrollView = innerScrollView;
	}

	/**
	 * 触摸点落在内部滚动控件范围内时不拦截事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (innerScrollView != null) {
			Rect rect = new Rect();
			innerScrollView.getGlobalVisibleRect(rect);
			// TODO:如果有标题栏需要加上标题栏高度
			// 如果事件在内部scroll上则不截获
			if (event.getRawY() > rect.top && event.getRawY() < rect.bottom) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
