/*
 * Pull-to-refresh list that forwards touch events to the SlideView of the message row under the
 * first press, and still lets the list handle each event. The target row is chosen once on
 * ACTION_DOWN and kept for the rest of the gesture.
 */
package com.evdavan.dota.assistant.module.more.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.more.bean.MessageBean;

/**
 * 消息列表：下拉刷新，并把触摸事件转给按下位置那一行的 SlideView
 */
public class ListViewCompat extends RefreshListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			// A press outside any row gives INVALID_POSITION, which clears the target.
			Object item = position == INVALID_POSITION ? null : getItemAtPosition(position);
			// 头部和底部行没有消息，不能滑动
			mFocusedItemView = item instanceof MessageBean ? ((MessageBean) item).slideView : null;
		}
		if (mFocusedItemView != null) {
			// The row gets the event first, then super handles it too, so list scrolling and
			// refresh keep working.
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
