/*
 * Horizontal paging container whose children come from a BaseAdapter and are laid side by side,
 * one view width apart. It scrolls its own content, so page i sits at scrollX = i * width. snapTo
 * is the single place that changes the current page: it starts a Scroller animation, which
 * computeScroll drives frame by frame, and notifies the callback. Drags are taken over once past
 * the touch slop and settled on release. An optional repeating Runnable moves to the next page;
 * touches stop it and release restarts it when enabled.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * 横向翻页的轮播图：每页是 adapter 的一个 view，可拖动翻页，也可按间隔自动翻到下一页
 */
public class HorViewGroup extends ViewGroup {

	public interface NotifyCallBack {
		void onSelectedItem(int position);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private BaseAdapter mAdapter;
	private NotifyCallBack mNotifyCallBack;
	private int mCurrent;
	private int mInterval = 5000;
	private boolean mAutoScroll;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Matches children to adapter positions one by one. A child is kept when getView
			// returns it and replaced otherwise; extra children are then removed. If the current
			// page no longer exists, it snaps to page 0.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View old = getChildAt(i);
				View view = mAdapter.getView(i, old, HorViewGroup.this);
				if (view != old) {
					if (old != null) {
						removeViewAt(i);
					}
					addView(view, i);
				}
			}
			if (getChildCount() > mAdapter.getCount()) {
				removeViews(mAdapter.getCount(), getChildCount() - mAdapter.getCount());
			}
			if (mCurrent >= getChildCount()) {
				snapTo(0);
			}
		}
	};

	private final Runnable mAutoScrollTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves, but the task still posts itself again, so it
			// resumes once more pages arrive.
			if (getChildCount() > 1) {
				// Wraps around: from page 2 of 3 it goes to (2+1)%3 = 0.
				snapTo((mCurrent + 1) % getChildCount());
			}
			postDelayed(this, mInterval);
		}
	};

	public HorViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setBaseAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		removeAllViews();
		mAdapter = adapter;
		// Registering before the first onChanged call means later adapter changes also rebuild the
		// pages.
		mAdapter.registerDataSetObserver(mObserver);
		mObserver.onChanged();
	}

	public void setNotifyCallBack(NotifyCallBack callBack) {
		mNotifyCallBack = callBack;
	}

	/**
	 * @param interval 自动翻页的间隔，毫秒
	 */
	public void setAutoScrollNext(int interval) {
		mInterval = interval;
	}

	/**
	 * 开始或停止自动翻页
	 */
	public void autoScrollNext(boolean start) {
		mAutoScroll = start;
		// Removing first keeps at most one pending task, so repeated calls never stack timers.
		removeCallbacks(mAutoScrollTask);
		if (start) {
			postDelayed(mAutoScrollTask, mInterval);
		}
	}

	private void snapTo(int page) {
		mCurrent = page;
		int dx = page * getWidth() - getScrollX();
		// Duration is the pixel distance capped at 600 ms: 720 px away takes 600 ms, and 200 px
		// takes 200 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 600));
		invalidate();
		if (mNotifyCallBack != null) {
			mNotifyCallBack.onSelectedItem(page);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// This repeats every frame until the Scroller reports it is finished.
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * (r - l), 0, (i + 1) * (r - l), b - t);
		}
		// Jumps without animation only after a size change with no snap running, so the current
		// page stays aligned after a resize.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurrent * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
			// Pauses auto paging while a finger is down.
			removeCallbacks(mAutoScrollTask);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mDragging = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			autoScrollNext(mAutoScroll);
		}
		// Once dragging, returning true takes the rest of the gesture away from the children and
		// into onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger: moving left increases scrollX.
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过三分之一页宽就翻到相邻页
			int page = mCurrent;
			// On a 300 px wide view the threshold is 100 px. Releasing 120 px left of the down
			// point moves to the next page; 80 px snaps back.
			if (mDownX - ev.getX() > getWidth() / 3 && page < getChildCount() - 1) {
				page++;
			} else if (ev.getX() - mDownX > getWidth() / 3 && page > 0) {
				page--;
			}
			snapTo(page);
			autoScrollNext(mAutoScroll);
			break;
		}
		return true;
	}
}
