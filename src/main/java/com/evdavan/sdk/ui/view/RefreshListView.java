/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer, both driven by one
 * state field that moves between DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and LOADING. onScroll
 * records whether the top row or the list end is visible, and onTouchEvent routes each touch to
 * the header or footer handler. That handler measures the drag from a start Y recorded once per
 * gesture and resizes the indicator through padding. Releasing past the threshold sets LOADING and
 * calls the RefreshListener; the caller must then call onRefreshComplete or onGetMoreComplete to
 * collapse the indicator. The list registers itself as its own scroll listener and forwards events
 * to any listener the client sets.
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

public class RefreshListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	/** 下拉，上拉请求 **/

	public interface RefreshListener {
		/** 下拉回调 **/
		public void onRefresh();

		/** 上拉回调 **/
		public void more();
	}

	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	/**
	 * Dragged less than RATIO times the indicator height; letting go in this state collapses
	 * without loading.
	 */
	private final static int PULL_To_REFRESH = 1;
	// 下拉过程的状态，开始（松开刷新）
	private final static int RELEASE_To_REFRESH = 0;
	// 完成刷新后恢复初始状态
	private final static int DONE = 2;
	// 正在刷新过程的状态
	private final static int LOADING = 3;

	private ViewProgress mHeaderPullViewProgress;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecord;

	private int mHeaderHeight;
	private int mFooterHeight;

	/**
	 * Shared by header and footer, so a LOADING state started by either one blocks drags on both;
	 * init sets it to DONE.
	 */
	private int mState;

	/**
	 * Set on entering RELEASE_To_REFRESH, and cleared when the state drops back to PULL_To_REFRESH
	 * or the finger lifts.
	 */
	private boolean isBack;

	private RefreshListener mRefreshListener;

	private boolean isRefreshEnable = true;
	
	private Context mContext;

	/**
	 * 是否可以刷新
	 */
	private boolean canRefreshable;

	/**
	 * True when the last row is visible; onScroll recomputes it only while the top row is not
	 * visible.
	 */
	private boolean canGetMore;
	/**
	 * 是否可以加载更多的按钮
	 */
	private boolean hasMore;
	/**
	 * Set when a fling starts; at the next idle it tells onScrollStateChanged to collapse the
	 * indicators.
	 */
	private boolean isFling = false;
	private TextView mHeaderTipsTextView;
	private TextView mFooterTipsTextView;
	private LinearLayout mHeaderLinearLayout;
	private LinearLayout mFooterLinearLayout;
	private ViewProgress mFooterPullViewProgress;
	private LinearLayout mRefreshTipLinearLayout;
	private OnScrollListener mOnScrollListener;

	/**
	 * Y of the gesture's first recorded event; every drag distance is measured from here.
	 */
	private float mStartY;

	/**
	 * Latest total from onScroll, header and footer rows included; used to keep the last row
	 * selected during a pull-up.
	 */
	private int mTotalItemCount;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void changeFooterViewByState() {
		// The footer is hidden by a negative bottom padding equal to its height plus GONE. LOADING
		// resets the padding to 0 so the whole footer shows while its progress spins.
		// RELEASE_To_REFRESH changes nothing here because getMoreTouchEvent sets the padding on
		// each move.
		switch (mState) {
		case PULL_To_REFRESH:
			Logger.log("PULL_To_REFRESH");
			mFooterLinearLayout.setVisibility(View.VISIBLE);
			mFooterPullViewProgress.stopAnimation();
			// 上一次是RELEASE_To_REFRESH状态
			if (isBack) {
				isBack = false;
			}
			break;

		case RELEASE_To_REFRESH:
			Logger.log("RELEASE_To_REFRESH");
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

	private void changeHeaderViewByState() {
		// Padding goes on the inner tip layout, not on the header itself; DONE shifts the tip up
		// by its full measured height to hide it.
		switch (mState) {
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:
			mHeaderLinearLayout.setVisibility(View.VISIBLE);
			mHeaderPullViewProgress.clearAnimation();
			// 上一次是RELEASE_To_REFRESH状态
			if (isBack) {
				isBack = false;
			}
			break;

		case LOADING:
			mHeaderPullViewProgress.startAnimation();
			mRefreshTipLinearLayout.setPadding(0, 0, 0, 0);
			break;

		case DONE:
			mHeaderLinearLayout.setVisibility(View.GONE);
			mRefreshTipLinearLayout.setPadding(0, mHeaderHeight * -1, 0, 0);
			break;
		}
	}

	/**
	 * 加载更多的事件处理
	 * 
	 * @param ev
	 */
	private void getMoreTouchEvent(MotionEvent ev) {
		int moveY = 0;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			Logger.log("ACTION_DOWN");
			// mStartY is kept once per gesture. If the DOWN arrived before canGetMore turned true,
			// it went elsewhere, and the first MOVE records the start instead.
			if (!isRecord) {
				isRecord = true;
				mStartY = (int) ev.getY(); // 手指按下时记录当前位置
			}
			break;

		case MotionEvent.ACTION_UP:
			Logger.log("ACTION_UP");
			// On lift, RELEASE_To_REFRESH starts loading and calls more(), while PULL_To_REFRESH
			// collapses. Once the first check has switched to LOADING, the second check no longer
			// matches.
			if (mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeFooterViewByState();
					onGetMore();
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeFooterViewByState();
				}
			}
			isRecord = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			Logger.log("ACTION_MOVE");
			moveY = (int) ev.getY();
			if (!isRecord) {
				isRecord = true;
				mStartY = moveY; // 手指按下时记录当前位置
			}
			// Upward drag is mStartY - moveY, computed in float because mStartY is a float. With a
			// 60 px footer, a drag from 800 to 560 gives 240 / 3 = 80 >= 60, so PULL_To_REFRESH
			// becomes RELEASE_To_REFRESH. Moving back to 700 gives 33.3 < 60 and returns to
			// PULL_To_REFRESH; at or below the start the state goes to DONE.
			if (mState != LOADING && isRecord) {
				if (mState == RELEASE_To_REFRESH) {

					// Keeps the last row, the footer, selected while the finger pulls.
					setSelection(mTotalItemCount - 1);

					// 往上推了推
					if (((mStartY - moveY) / RATIO < mFooterHeight)
							&& (mStartY - moveY) > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
					else if (mStartY - moveY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候
				if (mState == PULL_To_REFRESH) {

					setSelection(mTotalItemCount - 1);

					// 往上推了推
					if (((mStartY - moveY) / RATIO >= mFooterHeight)) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeFooterViewByState();
					}
					else if (mStartY - moveY <= 0) {
						mState = DONE;
						changeFooterViewByState();
					}
				}

				// done状态下
				if (mState == DONE) {
					if (mStartY - moveY > 0) {
						mState = PULL_To_REFRESH;
						changeFooterViewByState();
					}
				}
				// 更新footer的paddingBottom
				if (mState == PULL_To_REFRESH) {
					// Bottom padding is one third of the drag minus mHeaderHeight, so it grows by
					// 1 px for each 3 px dragged.
					mFooterLinearLayout.setPadding(0, 0, 0, (int) (-1
							* mHeaderHeight + (mStartY - moveY) / RATIO));
				}
				// 更新footer的paddingBottom
				if (mState == RELEASE_To_REFRESH) {
					mFooterLinearLayout.setPadding(0, 0, 0, (int) ((mStartY - moveY)
							/ RATIO - mHeaderHeight));
				}
			}
			break;
		}
	}

	private int getResId(String resourceName, String type) {
		return mContext.getResources().getIdentifier(resourceName, type,
				mContext.getPackageName());
	}

	/**
	 * 测量View的高度
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// Measures with an unspecified height, or the exact layout height when positive, so the
		// natural height is known before the view is attached. A missing LayoutParams defaults to
		// MATCH_PARENT width and WRAP_CONTENT height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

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
	 * 刷新的事件处理
	 * 
	 * @param ev
	 */
	private void refreshTouchEvent(MotionEvent ev) {
		int y = 0;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!isRecord) {
				isRecord = true;
				mStartY = (int) ev.getY(); // 手指按下时记录当前位置
			}
			break;

		case MotionEvent.ACTION_UP:
			// Same release rule as the footer: RELEASE_To_REFRESH loads and calls onRefresh,
			// PULL_To_REFRESH collapses, and LOADING is left alone.
			if (mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					mState = LOADING;
					changeHeaderViewByState();
					onRefresh();
				}
				if (mState == PULL_To_REFRESH) {
					mState = DONE;
					changeHeaderViewByState();
				}
			}
			isRecord = false;
			isBack = false;
			break;

		case MotionEvent.ACTION_MOVE:
			y = (int) ev.getY();
			if (!isRecord) {
				isRecord = true;
				mStartY = y; // 手指按下时记录当前位置
			}
			// Downward drag is y - mStartY. With a 50 px tip area, a 150 px drag gives 50 >= 50
			// and reaches RELEASE_To_REFRESH. A 90 px drag stays in PULL_To_REFRESH with top
			// padding -50 + 30 = -20, so 30 px of the tip shows.
			if (isRecord && mState != LOADING) {
				if (mState == RELEASE_To_REFRESH) {
					// setSelection(0) holds the header at the top while the finger pulls.
					setSelection(0);
					if (((y - mStartY) / RATIO < mHeaderHeight)
							&& (y - mStartY) > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					else if (y - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候
				if (mState == PULL_To_REFRESH) {
					setSelection(0);
					if (((y - mStartY) / RATIO >= mHeaderHeight)) {
						mState = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
					else if (y - mStartY <= 0) {
						mState = DONE;
						changeHeaderViewByState();
					}
				}
				// done状态下
				if (mState == DONE) {
					if (y - mStartY > 0) {
						mState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				// 更新headView的size
				if (mState == PULL_To_REFRESH) {
					mRefreshTipLinearLayout.setPadding(0, (int) (-1 * mHeaderHeight
							+ (y - mStartY) / RATIO), 0, 0);
				}
				// 更新headView的paddingTop
				if (mState == RELEASE_To_REFRESH) {
					mRefreshTipLinearLayout
							.setPadding(0, (int) ((y - mStartY) / RATIO
									- mHeaderHeight), 0, 0);
				}
			}
			break;
		}
	}

	void init() {
		mHeaderLinearLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(getResId("lib_refresh_list_header", "layout"), null);

		mRefreshTipLinearLayout = (LinearLayout) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_layout", "id"));

		mHeaderPullViewProgress = (ViewProgress) mHeaderLinearLayout
				.findViewById(getResId("lib_progress", "id"));
		mHeaderPullViewProgress.stopAnimation();
		mHeaderTipsTextView = (TextView) mHeaderLinearLayout
				.findViewById(getResId("lib_refresh_text_tip", "id"));

		// Measured before being added so the height can be read now. The height is taken from the
		// inner tip layout, which is the part padded in and out.
		measureView(mHeaderLinearLayout);
		mHeaderHeight = mRefreshTipLinearLayout.getMeasuredHeight();

		// A negative top padding of the full height tucks the tip out of view until a pull.
		mRefreshTipLinearLayout.setPadding(0, mHeaderHeight * -1, 0, 0);
		mHeaderLinearLayout.invalidate();
		// Added as a non-selectable header, so it sits at position 0 and counts in totalItemCount.
		addHeaderView(mHeaderLinearLayout, null, false);

		// Registers through super, because this class's own setOnScrollListener only stores the
		// client's listener for forwarding.
		super.setOnScrollListener(this);

		mAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(200);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		// Starts idle; canRefreshable stays false until the first onScroll reports the top row.
		mState = DONE;
		canRefreshable = false;

		mFooterLinearLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(getResId("lib_refresh_list_footer", "layout"), null);

		mFooterPullViewProgress = (ViewProgress) mFooterLinearLayout
				.findViewById(getResId("lib_progress", "id"));
		mFooterPullViewProgress.stopAnimation();
		mFooterTipsTextView = (TextView) mFooterLinearLayout
				.findViewById(getResId("lib_loading_text_tip", "id"));

		measureView(mFooterLinearLayout);
		mFooterHeight = mFooterLinearLayout.getMeasuredHeight();

		mFooterLinearLayout.setPadding(0, 0, 0, mFooterHeight * -1);
		addFooterView(mFooterLinearLayout, null, false);
		// Both indicators start GONE; the state handlers make them visible on the first pull.
		mFooterLinearLayout.setVisibility(View.GONE);
		mHeaderLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * 加载更多完毕
	 */
	public void onGetMoreComplete() {
		// Must follow a more() callback; until it is called the state stays LOADING and every drag
		// is ignored.
		Logger.log("onGetMoreComplete");
		mState = DONE;
		changeFooterViewByState();
	}

	/**
	 * 刷新完毕
	 */
	public void onRefreshComplete() {
		// Must follow an onRefresh() callback; until it is called the state stays LOADING and
		// every drag is ignored.
		Logger.log("onRefreshComplete");
		mState = DONE;
		changeHeaderViewByState();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.log("onScroll");
		// Both flags are refreshed on every scroll callback and decide which handler onTouchEvent
		// uses.
		mTotalItemCount = totalItemCount;
		Logger.log("mTotalItemCount = " + mTotalItemCount
				+ ", firstVisibleItem = " + firstVisibleItem
				+ ", visibleItemCount = " + visibleItemCount);
		if (firstVisibleItem == 0) {
			canRefreshable = true;
		} else {
			canRefreshable = false;
		}
		// canGetMore is recomputed only away from the top and keeps its last value while the first
		// row is visible. Example: 20 items with the first visible at 15 and 5 visible gives 20 >=
		// 20, so the end is reached.
		if ((!canRefreshable)) {
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				canGetMore = true;
			} else {
				canGetMore = false;
			}
		}
		// The client listener, if any, sees each callback after the list's own bookkeeping.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当前处于停止滚动状态，飞滚完毕后恢复起始状态
		case OnScrollListener.SCROLL_STATE_IDLE:
			Logger.log("SCROLL_STATE_IDLE");
			// After a fling stops the state is forced to DONE to collapse whichever indicator the
			// fling left half-shown, unless a load is still running.
			if (isFling && mState != LOADING) {
				mState = DONE;
				// The header wins over the footer here, in the same order onTouchEvent uses.
				if (canRefreshable && isRefreshEnable) {
					Logger.log("canRefreshable = " + canRefreshable);
					changeHeaderViewByState();
					isFling = false;
				} else if (canGetMore && hasMore) {
					Logger.log("canGetMore = " + canGetMore + ", hasMore = "
							+ hasMore);
					changeFooterViewByState();
				}
			}
			isFling = false;
			break;

		case OnScrollListener.SCROLL_STATE_FLING:
			Logger.log("SCROLL_STATE_FLING");
			isFling = true;
			break;

		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Logger.log("SCROLL_STATE_TOUCH_SCROLL");
			isFling = false;
			break;

		default:
			break;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.log("onTouchEvent");
		// Refresh takes priority at the top. Load-more needs both the end in view and hasMore,
		// which starts false until setHasMore sets it.
		if (canRefreshable && isRefreshEnable) {
			Logger.log("canRefreshable = " + canRefreshable);
			refreshTouchEvent(ev);
		} else if (canGetMore && hasMore) {
			Logger.log("canGetMore = " + canGetMore + ", hasMore = " + hasMore);
			getMoreTouchEvent(ev);
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Reset on UP or CANCEL whichever handler ran, so the next gesture records a fresh start
		// Y.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			isRecord = false;
			isBack = false;
		}
		// super always runs, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	public void setHasMore(boolean hasMore) {
		// Defaults to false, so pull-up loading stays off until enabled here.
		this.hasMore = hasMore;
	}

	/**
	 * 设置listview的下拉刷新和上滑加载更多的监听器
	 * 
	 * @param refreshListener
	 */
	public void setOnRefreshListener(RefreshListener refreshListener) {
		this.mRefreshListener = refreshListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than registered, since the list itself stays the registered listener and
		// forwards to this one.
		mOnScrollListener = l;
	}

	public void setRefreshEnable(boolean refreshEnable) {
		// Blocks only the pull-down handler; load-more is governed separately by hasMore.
		this.isRefreshEnable = refreshEnable;
	}

	/**
	 * 设置刷新与加载时候的提示文本
	 * 
	 * @param tipsText
	 */
	public void setTipsText(String tipsText) {
		// One text serves both the header tip and the footer tip.
		mHeaderTipsTextView.setText(tipsText);
		mFooterTipsTextView.setText(tipsText);
	}
}
