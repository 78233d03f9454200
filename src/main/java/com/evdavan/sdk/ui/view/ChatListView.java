/*
 * Extends ListView with two pull gestures that share one state field. When the last row is
 * visible, an upward drag reveals the footer, and releasing it past its height calls
 * RefreshListener.onRefresh. When the first row is visible, a downward drag reveals the header and
 * calls RefreshListener.more. onScroll records which end is visible, and onTouchEvent routes each
 * touch to refreshTouchEvent or getMoreTouchEvent. Those move mState through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING, while changeFooterViewByState or
 * changeHeaderViewByState apply it to the views. The view registers itself as its own scroll
 * listener and forwards every scroll callback to the listener a caller sets.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.util.Logger;

public class ChatListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Divisor that damps finger travel: a drag of 90 px moves the header or footer padding by only
	 * 30 px.
	 */
	private static final int RATIO = 3;
	/**
	 * States of the single gesture machine used by both header and footer. The header handler has
	 * no case for RELEASE_To_REFRESH and the footer handler only logs it, so entering that state
	 * changes no view.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int DONE = 2;
	private static final int LOADING = 3;

	private Context mContext;

	private LinearLayout mHeaderLinearLayout;
	private LinearLayout mRefreshTipLinearLayout;

	private ViewProgress mHeaderPullViewProgress;
	private TextView mHeaderTipsTextView;
	/**
	 * Measured height of the inner tip layout; its negative is the top padding that hides the
	 * header.
	 */
	private int mHeaderHeight;

	private LinearLayout mFooterLinearLayout;
	private ViewProgress mFooterPullViewProgress;
	private TextView mFooterTipsTextView;
	private int mFooterHeight;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	/**
	 * True once mStartY holds the start point of the current gesture; cleared on ACTION_UP so the
	 * next gesture records a fresh start.
	 */
	private boolean isRecored;
	private int mState;
	private float mStartY;
	/**
	 * Caller's scroll listener, which receives every callback after this view's own handling,
	 * because the real listener slot holds this view.
	 */
	private OnScrollListener mOnScrollListener;
	private RefreshListener mRefreshListener;
	private IScrollListener mScrollListener;
	private boolean isBack;
	/**
	 * Both are set in onScroll: canRefreshable while the last row is visible, canGetMore while the
	 * first row is visible.
	 */
	private boolean canRefreshable;
	private boolean canGetMore;
	/**
	 * hasMore gates the top (header) gesture and isRefreshEnable gates the bottom (footer)
	 * gesture.
	 */
	private boolean hasMore;
	private boolean isRefreshEnable = true; // 可以刷新
	/**
	 * Set when a fling starts so that the following idle state can collapse the header or footer.
	 */
	private boolean isFling;
	/**
	 * Total row count from the last onScroll, including the header and footer views; used to keep
	 * the last row selected during a bottom drag.
	 */
	private int mTotalItemCount;

	public ChatListView(Context context) {
		this(context, null);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Looks up a resource by name and type in the host application's package, so the layouts and
	 * ids used in init must exist there under these names.
	 */
	private int getResId(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	private void callbackScrollListener() {
		if (mScrollListener != null) {
			mScrollListener.onScroll();
		}
	}

	/**
	 * Applies mState to the footer. PULL shows it and stops the spinner, DONE pushes it below by
	 * negative bottom padding and hides it, and LOADING opens it to full height and spins.
	 */
	private void changeFooterViewByState() {
		switch (mState) {
		case RELEASE_To_REFRESH:
			Logger.log("RELEASE_To_REFRESH");
			break;
		case PULL_To_REFRESH:
			Logger.log("PULL_To_REFRESH");
			mFooterLinearLayout.setVisibility(View.VISIBLE);
			mFooterPullViewProgress.stopAnimation();
			if (isBack) {
				isBack = false;
			}
			break;
		case DONE:
			Logger.log("DONE");
			mFooterLinearLayout.setPadding(0, 0, 0, mFooterHeight * -1);
			mFooterLinearLayout.setVisibility(View.GONE);
			break;
		case LOADING:
			Logger.log("LOADING");
			mFooterLinearLayout.setPadding(0, 0, 0, 0);
			mFooterPullViewProgress.startAnimation();
			break;
		}
	}

	/**
	 * Header counterpart keyed on the same mState; padding is set on the inner tip layout rather
	 * than on the header itself.
	 */
	private void changeHeaderViewByState() {
		switch (mState) {
		case PULL_To_REFRESH:
			mHeaderLinearLayout.setVisibility(View.VISIBLE);
			mHeaderPullViewProgress.clearAnimation();
			break;
		case DONE:
			mHeaderLinearLayout.setVisibility(View.GONE);
			mRefreshTipLinearLayout.setPadding(0, mHeaderHeight * -1, 0, 0);
			break;
		case LOADING:
			mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
			mHeaderPullViewProgress.startAnimation();
			break;
		}
	}

	/**
	 * Handles a downward drag at the top of the list with d = moveY − startY. With a header height
	 * of 60, d = 90 gives 30 < 60, so the state is PULL and the top padding is −30. At d = 180 the
	 * damped distance reaches 60, so the state becomes RELEASE with padding 0, and releasing then
	 * enters LOADING and calls more().
	 */
	private void getMoreTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isRecored) {
				isRecored = true;
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A LOADING state is left in place until onGetMoreComplete; a release while in PULL
			// just collapses the header.
			if (mState != LOADING) {
				if (mState == DONE) {
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeHeaderViewByState();
					onGetMore();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int mMoveY = (int) ev.getY();
			// If ACTION_DOWN arrived before the list reached the top, the first move becomes the
			// start point.
			if (!isRecored) {
				isRecored = true;
				mStartY = mMoveY;
			}
			if (isRecored && mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					// Keeps the first row selected so the list stays pinned to the top while the
					// header is dragged.
					setSelection(0);
					if (((mMoveY - mStartY) / RATIO < mHeaderHeight) && (mMoveY - mStartY) > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (mMoveY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				if (mState == PULL_To_REFRESH) {
					setSelection(0);
					if ((mMoveY - mStartY) / RATIO >= mHeaderHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (mMoveY - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				// Checked after the other states so that a drag starting from DONE becomes PULL
				// and gets its padding in this same call.
				if (mState == DONE) {
					if (mMoveY - mStartY > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (mState == PULL_To_REFRESH) {
					mRefreshTipLinearLayout.setPadding(0, (int) (mHeaderHeight * -1 + (mMoveY - mStartY) / RATIO), 0, 0);
				}
				if (mState == RELEASE_To_REFRESH) {
					mRefreshTipLinearLayout.setPadding(0, (int) ((mMoveY - mStartY) / RATIO - mHeaderHeight), 0, 0);
				}
			}
			break;
		}
	}

	/**
	 * Dispatched on release from RELEASE_To_REFRESH; without a listener the state still stays
	 * LOADING.
	 */
	private void onGetMore() {
		if (mRefreshListener != null) {
			mRefreshListener.more();
		}
	}

	private void onRefresh() {
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends a bottom load: resets the shared state and collapses the footer. Until this is called,
	 * touch handling leaves the LOADING state in place.
	 */
	public void onRefreshComplete() {
		Logger.log("onRefreshComplete");
		mState = DONE;
		changeFooterViewByState();
	}

	/**
	 * Top counterpart: collapses the header after more().
	 */
	public void onGetMoreComplete() {
		Logger.log("onGetMoreComplete");
		mState = DONE;
		changeHeaderViewByState();
	}

	/**
	 * Measures a view that has no parent yet so its height is known in init. A view without layout
	 * params gets match-parent width and wrap-content height, and a non-positive height gets an
	 * UNSPECIFIED spec so the content's natural height is reported.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setOnRefreshListener(RefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		isRefreshEnable = refreshEnable;
	}

	public void setScrollListener(IScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Runs from the constructor before any scroll or touch event: it builds the header and footer,
	 * measures them, hides them by negative padding and GONE visibility, and starts in DONE.
	 */
	void init() {
		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				getResId("lib_refresh_list_header", "layout"), null);
		mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_layout", "id"));
		mHeaderPullViewProgress = (ViewProgress) mHeaderLinearLayout.findViewById(getResId("lib_progress", "id"));
		mHeaderTipsTextView = (TextView) mHeaderLinearLayout.findViewById(getResId("lib_refresh_text_tip", "id"));
		measureView(mHeaderLinearLayout);
		mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();
		mRefreshTipLinearLayout.setPadding(0, mHeaderHeight * -1, 0, 0);
		mHeaderLinearLayout.invalidate();

		// Added as non-selectable so the header is not treated as a list item.
		addHeaderView(mHeaderLinearLayout, null, false);
		super.setOnScrollListener(this);

		// Two 200 ms linear rotations between 0 and −180 degrees around the view centre, each
		// keeping its end angle.
		mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(200);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		mState = DONE;
		canRefreshable = false;

		mFooterLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				getResId("lib_refresh_list_footer", "layout"), null);
		mFooterPullViewProgress = (ViewProgress) mFooterLinearLayout.findViewById(getResId("lib_progress", "id"));
		mFooterTipsTextView = (TextView) mFooterLinearLayout.findViewById(getResId("lib_loading_text_tip", "id"));
		measureView(mFooterLinearLayout);
		mFooterHeight = mFooterLinearLayout.getMeasuredHeight();
		mFooterLinearLayout.setPadding(0, 0, 0, mFooterHeight * -1);
		addFooterView(mFooterLinearLayout, null, false);
		mFooterLinearLayout.setVisibility(View.GONE);

		mHeaderLinearLayout.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Logger.log("onScroll");
		mTotalItemCount = totalItemCount;
		Logger.log("mTotalItemCount = " + mTotalItemCount + ", firstVisibleItem = " + firstVisibleItem
				+ ", visibleItemCount = " + visibleItemCount);
		// The last row is visible when, for example, first 5 + visible 10 ≥ total 15; that enables
		// the bottom gesture.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			canRefreshable = true;
		} else {
			canRefreshable = false;
		}
		if (firstVisibleItem == 0) {
			canGetMore = true;
		} else {
			canGetMore = false;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			Logger.log("SCROLL_STATE_IDLE");
			// When a fling ends, resets the shared state to DONE and collapses the end the list
			// landed on, preferring the bottom as onTouchEvent does.
			if (isFling) {
				mState = DONE;
				if (canRefreshable && isRefreshEnable) {
					Logger.log("canRefreshable = " + canRefreshable);
					changeFooterViewByState();
					isFling = false;
				} else if (canGetMore && hasMore) {
					Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
					changeHeaderViewByState();
				}
			}
			isFling = false;
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Logger.log("SCROLL_STATE_TOUCH_SCROLL");
			// A touch scroll or a fling notifies IScrollListener before the forwarded callback.
			callbackScrollListener();
			isFling = false;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			Logger.log("SCROLL_STATE_FLING");
			callbackScrollListener();
			isFling = true;
			break;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Bottom counterpart of getMoreTouchEvent with d = startY − moveY, so an upward drag is
	 * positive. It moves the footer's bottom padding and calls onRefresh on release from
	 * RELEASE_To_REFRESH.
	 */
	private void refreshTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.log("ACTION_DOWN");
			if (!isRecored) {
				isRecored = true;
				mStartY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			Logger.log("ACTION_UP");
			if (mState != LOADING) {
				if (mState == DONE) {
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeFooterViewByState();
				}
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeFooterViewByState();
					onRefresh();
				}
			}
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.log("ACTION_MOVE");
			int mMoveY = (int) ev.getY();
			if (!isRecored) {
				isRecored = true;
				mStartY = mMoveY;
			}
			if (mState != LOADING && isRecored) {
				if (mState == RELEASE_To_REFRESH) {
					// Selects the last row, the footer, so the list stays pinned to the bottom
					// while the footer is dragged.
					setSelection(mTotalItemCount - 1);
					if (((mStartY - mMoveY) / RATIO < mFooterHeight) && (mStartY - mMoveY) > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					} else if (mStartY - mMoveY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}
				if (mState == PULL_To_REFRESH) {
					setSelection(mTotalItemCount - 1);
					if ((mStartY - mMoveY) / RATIO >= mFooterHeight) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
					} else if (mStartY - mMoveY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}
				if (mState == DONE) {
					if (mStartY - mMoveY > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
				}
				if (mState == PULL_To_REFRESH) {
					mFooterLinearLayout.setPadding(0, 0, 0, (int) (mFooterHeight * -1 + (mStartY - mMoveY) / RATIO));
				}
				if (mState == RELEASE_To_REFRESH) {
					mFooterLinearLayout.setPadding(0, 0, 0, (int) ((mStartY - mMoveY) / RATIO - mFooterHeight));
				}
			}
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.log("onTouchEvent");
		// The bottom gesture wins when both ends are visible, as in a list shorter than the
		// screen. The event always also reaches ListView, so normal scrolling continues.
		if (canRefreshable && isRefreshEnable) {
			Logger.log("canRefreshable = " + canRefreshable);
			refreshTouchEvent(ev);
		} else if (canGetMore && hasMore) {
			Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
			getMoreTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The same text is shown in both the header and the footer.
	 */
	public void setTipsText(String tipsText) {
		mHeaderTipsTextView.setText(tipsText);
		mFooterTipsTextView.setText(tipsText);
	}

	/**
	 * onRefresh fires on release at the bottom of the list and more on release at the top.
	 */
	public static interface RefreshListener {
		public void onRefresh();

		public void more();
	}

	public static interface IGoBackListener {
		public void finish();
	}

	public static interface IScrollListener {
		public void onScroll();
	}
}
