/*
 * ListView with an optional pull-to-refresh header (RefreshPull) and an automatic load-more footer
 * (RefreshMore). It registers itself as its own scroll listener and forwards each callback to any
 * listener set through setOnScrollListener. Each onScroll picks a mode: PULL when the first row is
 * visible, MORE when the last row is reached, or PUSH when there is no footer and the last item is
 * fully shown. It sets hasState, and touch handling only runs while hasState is true. A pull
 * refresh or load-more sets refreshing, and only refreshComplete or refreshFail clears it; until
 * then, touch-driven pulling and new load-mores stay blocked.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdavan.dota.assistant.util.ViewUtil;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private String TAG = "RefreshListView";

    private static final int PULL = 1;

    private static final int PUSH = 2;

    private static final int MORE = 3;

    private OnScrollListener mOnScrollListener;

    private float lastX;

    private float lastY;

    private float distanceY;

    private float distanceX;

    /**
     * Recomputed on every onScroll; both touch handlers ignore the gesture when it is false.
     */
    private boolean hasState;

    /**
     * True from the start of a pull refresh or load-more until refreshComplete or refreshFail.
     */
    private boolean refreshing = false;

    /**
     * PULL, PUSH or MORE from the latest matching scroll; 0 before any.
     */
    private int state = 0;

    private RefreshPull refreshPull;

    private RefreshMore refreshMore;

    private boolean pullInit = false;

    private boolean moreInit = false;

    /**
     * While true, onScroll starts no load-more; it is set through setNoMore or when every row fits
     * on screen.
     */
    boolean noMore = false;

    /**
     * Y position at ACTION_DOWN; pull distance is measured from it.
     */
    private int startY;

    private int startX;

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    /**
     * Registered through super so that the overridden setOnScrollListener does not capture this
     * view.
     */
    private void init() {
        super.setOnScrollListener(this);
    }

    /**
     * Only the first call takes effect. The header must already have a layout id, or its init
     * throws.
     */
    public void setRefreshPull(RefreshPull refreshPull, OnPullRefreshListener pullRefreshListener) {
        if (!pullInit) {
            pullInit = true;
            this.refreshPull = refreshPull;
            this.refreshPull.init(this, pullRefreshListener, getContext());
        }
    }

    public void setRefreshMore(RefreshMore refreshMore, OnMoreListener moreListener) {
        if (!moreInit) {
            moreInit = true;
            this.refreshMore = refreshMore;
            this.refreshMore.init(this, moreListener, getContext());
        }
    }

    /**
     * Stores the caller's listener instead of replacing this view's own scroll handling.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Example: 1 header, 1 footer and 5 items give a total of 7; if all 7 are visible, nothing
        // can scroll further, so noMore is set.
        if (moreInit && !noMore && (firstVisibleItem == getFirstVisiblePosition()) && (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) && (totalItemCount <= visibleItemCount)) {
            noMore = true;
        }

        hasState = false;
        // PULL takes precedence: position 0 is the header row whenever a header is set.
        if (pullInit && firstVisibleItem == 0) {
            hasState = true;
            state = PULL;
        } else if (moreInit && !noMore && !refreshing && refreshMore.state != refreshMore.STATE_RETRY && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            hasState = true;
            state = MORE;
            moreRefresh();
        } else if (!moreInit && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            View lastItem = view.getChildAt(visibleItemCount - 1);
            if (lastItem != null) {
                Rect rect = new Rect();
                lastItem.getLocalVisibleRect(rect);
                if (lastItem.getHeight() == rect.bottom) {
                    hasState = true;
                    state = PUSH;
                }
            }
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (hasState) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    distanceY = 0;
                    distanceX = 0;

                    // Taken here as well, since onTouchEvent does not receive ACTION_DOWN when a
                    // child handles it.
                    if (state == PULL || state == PUSH) {
                        startY = (int) lastY;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    float y = ev.getY();
                    float x = ev.getX();
                    // Absolute travel accumulates over the gesture. Example: moves of (dx 5, dy 2)
                    // then (3, 4) give X 8 and Y 6, so the list does not intercept.
                    float xDiff = Math.abs(x - lastX);

                    distanceX += xDiff;
                    float yDiff = Math.abs(y - lastY);
                    distanceY += yDiff;

                    lastX = x;
                    lastY = y;

                    // mostly horizontal movement: leave the event to the children
                    if (distanceY < distanceX) {
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // While refreshing, gestures reach only the plain ListView handling.
        if (hasState && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (state == PULL || state == PUSH) {
                        startY = (int) ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (state == PULL) {
                        // Release decides between starting a refresh and collapsing the header.
                        refreshPull.release();
                    } else if (state == PUSH) {
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == PULL) {
                        // The baseline is passed so the header's padding follows the finger.
                        refreshPull.pullRefresh(startY, ev);
                    } else if (state == PUSH) {
                    }
                    break;
            }
        }
        // super runs in every case, so normal scrolling continues alongside the header.
        return super.onTouchEvent(ev);
    }

    /**
     * A running load-more resets the footer; otherwise the reset depends on the state from the
     * most recent scroll.
     */
    public void refreshComplete() {
        if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING) {
            refreshMore.done();
        } else if (state == PULL) {
            refreshPull.done();
        } else if (state == MORE) {
            refreshMore.done();
        }
        // Clearing the flag lets touch-driven pulling and further load-mores run again.
        refreshing = false;
    }

    /**
     * The header has no failure display, so it just collapses. The footer moves to the retry
     * state, and onScroll then starts no load-more until retry runs.
     */
    public void refreshFail() {
        if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING) {
            refreshMore.fail();
        } else if (state == PULL) {
            refreshPull.done();
        } else if (state == MORE) {
            refreshMore.fail();
        }
        refreshing = false;
    }

    public void setNoMore(boolean notMore) {
        this.noMore = notMore;
    }

    /**
     * refreshing is set before loadMore, so later scrolls do not start another one.
     */
    private void moreRefresh() {
        refreshing = true;
        refreshMore.loadMore(noMore);
    }

    /**
     * RefreshListView Head Refresh
     *
     */
    public static abstract class RefreshPull {

        private static final String TAG = "RefreshPull";

        private static final int PULL_RELEASE_To_REFRESH = 0;

        private static final int PULL_To_REFRESH = 1;

        private static final int PULL_REFRESHING = 2;

        private static final int DONE = 3;

        /**
         * Starts at DONE, the idle state with the header hidden.
         */
        private int state = DONE;

        private View view;

        private LinearLayout header;

        private RefreshListView refreshListView;

        private OnPullRefreshListener pullRefreshListener;

        /**
         * Measured header height; a top padding of minus this value hides the header above the
         * list.
         */
        private int headContentHeight;

        private int headContentWidth;

        /**
         * Finger travel is divided by this value to get the header's displacement.
         */
        private static final int RATIO = 2;

        /**
         * Distance already applied to the padding; reset to 0 on release.
         */
        private int lastMoveY;

        private int resid = -1;

        private int bgResid = -1;

        /**
         * Becomes header height plus 10 after init. For example, a 100 px header needs a 220 px
         * drag (220 / 2 = 110) to reach release-to-refresh.
         */
        private int checkHeight = 10;

        /**
         * Wraps the inflated layout in a vertical LinearLayout, measures it and hides it with
         * negative padding. It then adds the wrapper as a non-selectable header and calls onInit.
         */
        private void init(RefreshListView refreshListView, OnPullRefreshListener pullRefreshListener, Context context) {
            this.refreshListView = refreshListView;
            this.pullRefreshListener = pullRefreshListener;
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            header = new LinearLayout(context);
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.setOrientation(LinearLayout.VERTICAL);
            if (resid != -1) {
                view = layoutInflater.inflate(resid, header, false);
            }
            if (view == null) {
                // Thrown when setView was never called before setRefreshPull.
                throw new IllegalArgumentException("please setView!");
            }
            ViewUtil.measureView(view);
            headContentWidth = view.getMeasuredWidth();
            headContentHeight = view.getMeasuredHeight();

            checkHeight += headContentHeight;

            header.setPadding(0, -1 * headContentHeight, 0, 0);
            header.addView(view, view.getLayoutParams());

            if (bgResid != -1) {
                header.setBackgroundResource(bgResid);
            }
            this.refreshListView.addHeaderView(header, null, false);
            onInit(view);
        }

        public final void setBackgroundResource(int resid) {
            this.bgResid = resid;
        }

        public final void setView(int resid) {
            this.resid = resid;
        }

        public final View getView() {
            return view;
        }

        /**
         * refreshing is set before the listener runs; the caller then must call refreshComplete or
         * refreshFail.
         */
        private void onPullRefresh() {
            refreshListView.refreshing = true;
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullRefresh();
            }
        }

        /**
         * Only the release state starts a refresh; the pull state collapses the header, and other
         * states are left as they are.
         */
        private void release() {
            lastMoveY = 0;
            if (state == PULL_To_REFRESH) {
                changeHeaderViewByState(DONE);
            }
            if (state == PULL_RELEASE_To_REFRESH) {
                changeHeaderViewByState(PULL_REFRESHING);
                onPullRefresh();
            }
        }

        private void done() {
            changeHeaderViewByState(DONE);
        }

        /**
         * The three state checks run in order within one call. A downward move from DONE therefore
         * enters the pull state and updates the padding in the same event.
         */
        private void pullRefresh(int startY, MotionEvent ev) {
            int temp = (int) ev.getY();
            int moveY = temp - startY;

            if (state == PULL_RELEASE_To_REFRESH) {
                // Keeps the list pinned to the top while the header grows.
                refreshListView.setSelection(0);
                if (moveY > 0 && moveY / RATIO < checkHeight) {
                    changeHeaderViewByState(PULL_To_REFRESH);
                } else if (moveY <= 0) {
                    changeHeaderViewByState(DONE);
                }
            }
            if (state == PULL_To_REFRESH) {
                refreshListView.setSelection(0);
                if (moveY / RATIO >= checkHeight) {
                    changeHeaderViewByState(PULL_RELEASE_To_REFRESH);
                } else if (moveY <= 0) {
                    changeHeaderViewByState(DONE);
                }
            }
            if (state == DONE) {
                if (moveY > 0) {
                    changeHeaderViewByState(PULL_To_REFRESH);
                }
            }
            // Steps one pixel at a time to the new distance. The final padding is moveY / 2 minus
            // the header height; for example, a 100 px header and moveY 120 give -40.
            if (state == PULL_To_REFRESH || state == PULL_RELEASE_To_REFRESH) {
                while (lastMoveY > moveY) {
                    lastMoveY--;
                    header.setPadding(0, lastMoveY / RATIO - headContentHeight, 0, 0);
                }
                while (lastMoveY < moveY) {
                    lastMoveY++;
                    header.setPadding(0, lastMoveY / RATIO - headContentHeight, 0, 0);
                }
            }
        }

        /**
         * The refreshing state shows the whole header (padding 0), and DONE hides it. In the two
         * pull states, pullRefresh sets the padding instead.
         */
        private void changeHeaderViewByState(int state) {
            this.state = state;
            switch (this.state) {
                case PULL_RELEASE_To_REFRESH:
                    onRefresh(view);
                    break;
                case PULL_To_REFRESH:
                    onPull(view);
                    break;
                case PULL_REFRESHING:
                    header.setPadding(0, 0, 0, 0);
                    onRefreing(view);
                    break;
                case DONE:
                    Log.i(TAG, "headHeight:" + headContentHeight);
                    header.setPadding(0, -1 * headContentHeight, 0, 0);
                    onDone(view);
                    break;
            }
        }

        /**
         * Optional hook, called once after the header view is added.
         */
        public void onInit(View view) {
        }

        public abstract void onDone(View view);

        public abstract void onPull(View view);

        public abstract void onRefreing(View view);

        public abstract void onRefresh(View view);

    }

    /**
     * RefreshListView Footer
     *
     */
    public static abstract class RefreshMore {

        private static final String TAG = "RefreshPull";

        private static final int STATE_LOADING = 1;

        private static final int STATE_RETRY = 2;

        private static final int STATE_DONE = 3;

        /**
         * STATE_RETRY here stops automatic load-more in onScroll.
         */
        private int state = STATE_DONE;

        private View view;

        private RefreshListView refreshListView;

        private OnMoreListener moreListener;

        private int resid = -1;

        /**
         * The footer stays hidden until the first loadMore. It throws if setView was not called.
         */
        private void init(RefreshListView refreshListView, OnMoreListener moreListener, Context context) {

            this.refreshListView = refreshListView;
            this.moreListener = moreListener;
            if (resid != -1) {
                view = LayoutInflater.from(context).inflate(resid, null);
            }
            if (view == null) {
                throw new IllegalArgumentException("please setView!");
            }
            view.setVisibility(View.GONE);
            this.refreshListView.addFooterView(view, null, false);
            onInit(view);
        }

        public final void setView(int resid) {
            this.resid = resid;
        }

        public final View getView() {
            return view;
        }

        /**
         * Skipped while a load is running or when noMore is true. The listener runs last, after
         * the footer is shown and the state is STATE_LOADING.
         */
        private void loadMore(boolean noMore) {
            if (!noMore && state != STATE_LOADING) {
                state = STATE_LOADING;
                onLoading(view);
                view.setVisibility(View.VISIBLE);
                moreListener.onMore();
            }
        }

        /**
         * The footer stays visible for the onFail display.
         */
        private void fail() {
            state = STATE_RETRY;
            onFail(view);
        }

        /**
         * Passes false, so it ignores the list's noMore flag, and it does not set the list's
         * refreshing flag.
         */
        public void retry() {
            loadMore(false);
        }

        /**
         * Hides the footer again until the next load-more.
         */
        private void done() {
            state = STATE_DONE;
            view.setVisibility(View.GONE);
            onDone(view);
        }

        public void onInit(View view) {
        }

        public abstract void onDone(View view);

        public abstract void onFail(View view);

        public abstract void onLoading(View view);

    }

    /**
     * Called once per release past the threshold; the list stays blocked until refreshComplete or
     * refreshFail.
     */
    public interface OnPullRefreshListener {
        public void onPullRefresh();
    }

    /**
     * Called from loadMore when the footer starts loading.
     */
    public interface OnMoreListener {
        public void onMore();
    }
}
