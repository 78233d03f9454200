/*
 * Turns one list row into a swipe-to-reveal row. The content fills the row width, and the holder
 * child is detached from it and laid out just past the right edge, so scrolling the row left by up
 * to the holder's width reveals it. onRequireTouchEvent drags the scroll offset during moves and
 * snaps it open or closed on release through the shared Scroller. computeScroll then drives that
 * animation frame by frame. Listeners hear START_SCROLL on touch down, and OFF or ON after each
 * release.
 */
package com.evdavan.dota.assistant.module.more.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evdavan.dota.assistant.R;

/**
 * 可左滑的列表行：内容铺满整行，内容里 id 为 holder 的删除区被移到行的右侧屏幕外，左滑后露出。
 * 触摸事件由 ListViewCompat 通过 onRequireTouchEvent 转交过来。
 */
public class SlideView extends ViewGroup {
	/** 收起 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 滑开 */
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	/**
	 * Drives the snap animation: smoothScrollTo starts it, computeScroll steps it, and a new touch
	 * down stops it so a drag never fights a running snap.
	 */
	private final Scroller mScroller;
	private View mContentView;
	/**
	 * Null when the content has no holder child or the holder is the content itself; null makes
	 * the holder width 0, so the row cannot slide at all.
	 */
	private View mHolder;
	private OnSlideListener mOnSlideListener;
	private boolean mAllowSlide = true;
	/**
	 * Position of the previously forwarded event, so each move is measured against the one before
	 * it, and the first move against the down point.
	 */
	private int mLastX;
	private int mLastY;

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	/**
	 * 放入一行的内容；内容里的 R.id.holder 成为滑出的删除区
	 */
	public void setContentView(View view) {
		removeAllViews();
		mContentView = view;
		addView(view);
		View holder = view.findViewById(R.id.holder);
		// findViewById also matches the view itself, so a content root that carries the holder id
		// must not be treated as a separate holder.
		mHolder = holder == view ? null : holder;
		if (mHolder != null) {
			((ViewGroup) mHolder.getParent()).removeView(mHolder);
			// Moving the holder out of the content and into this group is what lets onLayout place
			// it beside the content instead of inside it.
			addView(mHolder);
		}
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 编辑模式下不允许滑动
	 */
	public void setmAllowSlide(boolean allowSlide) {
		mAllowSlide = allowSlide;
	}

	private int getHolderWidth() {
		return mHolder == null ? 0 : mHolder.getMeasuredWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		if (mContentView != null) {
			// Content gets exactly the row width and its own natural height; the holder is then
			// measured at that height and its own width, and that width sets how far the row can
			// slide.
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = mContentView.getMeasuredHeight();
		}
		if (mHolder != null) {
			mHolder.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		if (mContentView != null) {
			mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
		}
		if (mHolder != null) {
			// Placed from x = width to width + holder width, fully off screen until scrollX grows;
			// e.g. a 720 px row with a 200 px holder puts it at 720..920.
			mHolder.layout(width, 0, width + mHolder.getMeasuredWidth(), b - t);
		}
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			// Animates back to 0 without notifying the listener; does nothing if already closed.
			smoothScrollTo(0);
		}
	}

	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			// 以横向为主的移动才滑动
			if (mAllowSlide && Math.abs(deltaX) >= Math.abs(y - mLastY)) {
				// Dragging left gives a negative deltaX and so a larger scrollX, clamped to
				// 0..holder width; e.g. holder 200, scrollX 50, finger moves 30 px left gives 80.
				int newScrollX = Math.max(0, Math.min(getScrollX() - deltaX, getHolderWidth()));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 滑过一半则滑开，否则收起
			int newScrollX = getScrollX() > getHolderWidth() / 2 ? getHolderWidth() : 0;
			// E.g. holder 200: a release at scrollX 101 snaps to 200 and reports ON, one at 100
			// snaps to 0 and reports OFF. With no holder this is always 0 and OFF. The snap also
			// runs when sliding is disallowed.
			smoothScrollTo(newScrollX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, newScrollX == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		}
		// Updated on every action, including down, so the next move's delta starts from here.
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		// Duration is 3 ms per pixel, e.g. 200 px takes 600 ms; invalidate triggers the draw that
		// calls computeScroll.
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies each animation step; postInvalidate requests the next frame until
			// computeScrollOffset reports the scroll finished.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
