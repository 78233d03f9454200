/*
 * Extends ListView with an optional pull-to-refresh header (RefreshPull) and an optional load-more
 * footer (RefreshMore); each is attached by the first call to its setter. The view is its own
 * scroll listener and forwards every scroll callback to the listener the caller sets. Each scroll
 * records whether the list is at its top, at its last position, or showing its last child in full.
 * The touch handlers use that record to feed vertical drags to the header. A pull released past
 * the threshold, or reaching the end, sets refreshing and calls the owner's listener.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetro.util.LayoutUtil;

public class GameRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL = 1;
    private static final int PUSH = 2;
    private static final int MORE = 3;
    private float lastX;
    private float lastY;
    private float distanceX;
    private float distanceY;
    private int startX;
    private int startY;
    private OnScrollListener mOnScrollListener;
    private RefreshPull refreshPull;
    private RefreshMore refreshMore;
    private boolean refreshing = false;
    /**
     * Holds whichever of PULL, PUSH or MORE the last matching scroll chose, and is 0 until one
     * does. A later scroll that matches nothing does not clear it, so the touch handlers and
     * refreshComplete can see the earlier value.
     */
    private int state = 0;
    private boolean pullInit = false;
    private boolean moreInit = false;
    private boolean hasState;
    /**
     * Stops automatic load-more. setNoMore sets it, and so does onScroll once every item fits on
     * screen while there are more items than header and footer rows.
     */
    boolean noMore = false;


    public GameRefreshListView(Context context) {
        super(context);
        init();
    }

    public GameRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls the superclass directly, because this class's own setOnScrollListener only stores
        // the caller's listener for forwarding.
        super.setOnScrollListener(this);
    }

    /**
     * The header's layout ids must already be set, because init inflates them and adds the header
     * rows.
     */
    public void setRefreshPull(RefreshPull refreshPull, OnPullRefreshListener listener) {
        if (!pullInit) {
            pullInit = true;
            this.refreshPull = refreshPull;
            this.refreshPull.init(this, listener, getContext());
        } 
    }

    /**
     * refreshMore.setView must be called first or init throws. The listener must not be null,
     * because loadMore calls it without a check.
     */
    public void setRefreshMore(RefreshMore refreshMore, OnMoreListener listener) {
        if (!moreInit) {
            moreInit = true;
            this.refreshMore = refreshMore;
            this.refreshMore.init(this, listener, getContext());
        } 
    }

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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (moreInit) {
            if (!noMore && firstVisibleItem == this.getFirstVisiblePosition()
                    && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                    && totalItemCount <= visibleItemCount) {
                noMore = true;
            }
        }

        // The first matching case wins. PULL needs the header to be set up and position 0 to be
        // the first visible row. MORE needs the footer, no noMore, no running refresh, no footer
        // waiting for retry, and the last position visible; it starts loading here. PUSH applies
        // only without a footer, when the last child's visible rect reaches its full height, e.g.
        // height 120 with bottom 120. The moreInit test comes first so refreshMore is not read
        // when it was never set.
        hasState = false;
        if (pullInit && firstVisibleItem == 0) {
            hasState = true;
            state = PULL;
        } else if (moreInit && !noMore && !refreshing &&
                refreshMore.state != RefreshMore.STATE_RETRY
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            hasState = true;
            state = MORE;
            moreRefresh();
        } else if (!moreInit && firstVisibleItem + visibleItemCount == totalItemCount) {
            View v = view.getChildAt(visibleItemCount - 1);
            if (v != null) {
                Rect r = new Rect();
                v.getLocalVisibleRect(r);
                if (v.getHeight() == r.bottom) {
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
        // startY is also recorded here, because a child that consumes ACTION_DOWN keeps this
        // view's onTouchEvent from seeing it. distanceX and distanceY add up absolute movement
        // over the whole gesture, so the check compares totals and not just the last step.
        if (hasState) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    lastY = ev.getY();
                    distanceX = distanceY = 0;
                    if (state == PULL || state == PUSH) {
                        startY = (int) lastY;

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float y = ev.getY();
                    float x = ev.getX();
                    distanceX += Math.abs(x - lastX);
                    distanceY += Math.abs(y - lastY);
                    lastX = x;
                    lastY = y;
                    // mostly horizontal drag: leave it to the children
                    if(distanceY < distanceX) {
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
        // Drags are ignored while refreshing. The else branch still releases a PULL gesture on
        // ACTION_UP, so a half-pulled header settles back even after scrolling away from the top
        // has cleared hasState. release changes nothing if the header is already refreshing.
        if (hasState && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (state == PULL || state == PUSH) {
                        startY = (int) ev.getY();

                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if(state == PULL) {
                        refreshPull.pullRefresh(startY, ev);
                    }else if(state == PUSH) {
                    	
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (state == PULL) {
                        refreshPull.release();
                    } else if(state == PUSH) {
                    	
                    }
                    break;
            }
        } else {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (state == PULL) {
                    refreshPull.release();
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Ends a running load-more, else whichever operation state names; callers must call this or
     * refreshFail after every refresh or load, or refreshing stays true and blocks further loads.
     */
    public void refreshComplete() {
        // A running load-more is ended first, whatever state says, because scrolling to the top
        // while it loads can have switched state to PULL.
        if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING) {
            refreshMore.done();
        } else if (state == PULL) {
            refreshPull.done();
        } else if(state == MORE){
            refreshMore.done();
        }

        refreshing = false;
    }
    
    /**
     * Uses the same order as refreshComplete. A failed load-more leaves its footer in STATE_RETRY,
     * and onScroll then does not load again until RefreshMore.retry is called. A failed pull just
     * collapses the header.
     */
    public void refreshFail() {
        if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING) {
            refreshMore.fail();
        } else if (state == PULL) {
            refreshPull.done();
        } else if(state == MORE){
            refreshMore.fail();
        }

        refreshing = false;
    }

    public void setNoMore(boolean notMore){
        noMore = notMore;
    }

    /**
     * refreshing is set before the call and stays true until refreshComplete or refreshFail, even
     * if loadMore skips because a load is already running.
     */
    private void moreRefresh() {
        refreshing = true;
        refreshMore.loadMore(noMore);
    }

    /**
     * The header moves from DONE (collapsed) to PULL_To_REFRESH while dragged short of the
     * threshold, then to PULL_RELEASE_To_REFRESH past it, to PULL_REFRESHING when released there,
     * and back to DONE through done(). Those states call the hooks onPull, onRefresh, onRefreing
     * and onDone in turn, each with the header image view.
     */
    public static abstract class RefreshPull {

        private static final int PULL_RELEASE_To_REFRESH = 0;
        private static final int PULL_To_REFRESH = 1;
        private static final int PULL_REFRESHING = 2;
        private static final int DONE = 3;

        /**
         * Drag distance is divided by this, using integer division, before it is compared or
         * turned into padding, so the header opens at half the finger's speed.
         */
        private static final int RATIO = 2;

        private static final String TAG = "RefreshPull";
        private int lastMoveY;


        private int state = DONE;


        private int imageresid = -1;//图片的id
        private int rootresid = -1;//整个下拉布局根节点
        private View imageView;//需要显示的图片
        private LinearLayout header;//header 实际上是根节点  里边套着需要显示的imageView
        private LinearLayout rootView;

        private int hideHeadContentHeight;//隐藏的高度

        private GameRefreshListView refreshListView;
        private OnPullRefreshListener pullRefreshListener;
        private int checkHeight;//判断是否判断下拉的高度


        private void init(GameRefreshListView refreshListView, OnPullRefreshListener listener,
                          Context context) {
            this.refreshListView = refreshListView;
            this.pullRefreshListener = listener;


            //create header
            header = new LinearLayout(context);
            header.setLayoutParams(new ListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.setOrientation(LinearLayout.VERTICAL);

            LayoutInflater inflater = LayoutInflater.from(context);

            //get view
            rootView = (LinearLayout) inflater.inflate(rootresid, null, false);
            imageView =  inflater.inflate(imageresid, header, false);
            if (rootView == null || imageView == null) {
                throw new IllegalArgumentException("please setView!");
            }
            // The image is a square as wide as the screen. hideHeadContentHeight is 15% of that
            // width, e.g. 162 px on a 1080 px screen, and checkHeight is that value less
            // LayoutUtil.GetPixelByDIP(context, 5).
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( dm.widthPixels, dm.widthPixels);
            imageView.setLayoutParams(lp);
            hideHeadContentHeight = (int)(dm.widthPixels*0.15);
            checkHeight = hideHeadContentHeight+(-LayoutUtil.GetPixelByDIP(context,5));
            // Equal negative top and bottom padding shifts the image up and shortens the header.
            // With a 1080 px image and 162 px on each side, only the middle 756 px show until a
            // pull reduces the padding.
            header.setPadding(0, -1 * hideHeadContentHeight, 0, -1 * hideHeadContentHeight);
            header.addView(imageView, imageView.getLayoutParams());

            //addHeaderView
            rootView.addView(header, 0);
            TextView tv = new TextView(context);
            tv.setHeight(0);
            refreshListView.addHeaderView(tv, null, false);
            refreshListView.addHeaderView(rootView, null, false);
            onInit(rootView);
        }

        /**
         * Runs on ACTION_UP. A pull short of the threshold collapses back to DONE, and one past it
         * opens fully and starts the refresh. lastMoveY is reset so the next gesture starts from
         * collapsed.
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
         * moveY is how far the finger is below where the gesture started, and setSelection(0)
         * keeps the list at its top while pulling. With checkHeight 147, a moveY of 293 gives 146
         * and stays in PULL_To_REFRESH, while 294 gives 147 and switches to
         * PULL_RELEASE_To_REFRESH.
         */
        private void pullRefresh(int startY, MotionEvent ev) {
            int y = (int) ev.getY();
            int moveY = (y - startY);
            
            if (state == PULL_RELEASE_To_REFRESH) {
                refreshListView.setSelection(0);

                if (moveY / RATIO < checkHeight && moveY > 0) {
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

            // lastMoveY steps one pixel at a time toward moveY, and each step sets the padding to
            // lastMoveY / RATIO - hideHeadContentHeight, capped at 0. With 162 hidden, a moveY of
            // 200 leaves the padding at -62, and a moveY of 400 opens it fully to 0.
            if (state == PULL_To_REFRESH || state == PULL_RELEASE_To_REFRESH) {
                while(lastMoveY>moveY){
                    lastMoveY--;
                    if((lastMoveY / RATIO)-hideHeadContentHeight>0) {
                        header.setPadding(0, 0, 0, 0);
                    } else {
                        header.setPadding(0,(lastMoveY / RATIO)-hideHeadContentHeight,0,(lastMoveY / RATIO)-hideHeadContentHeight);
                    }
                }
                while(lastMoveY<moveY) {
                    lastMoveY++;
                    if((lastMoveY / RATIO)-hideHeadContentHeight>0) {
                        header.setPadding(0, 0, 0, 0);
                    } else {
                        header.setPadding(0,(lastMoveY / RATIO)-hideHeadContentHeight,0,(lastMoveY / RATIO)-hideHeadContentHeight);
                    }
                }
            }
        }

        /**
         * Stores the new state before calling the hook. Only PULL_REFRESHING and DONE set the
         * padding here, opening or collapsing the header; the two pulling states leave padding to
         * pullRefresh.
         */
        private void changeHeaderViewByState(int state) {
            this.state = state;
            
            switch (state) {
                case PULL_RELEASE_To_REFRESH:
                    onRefresh(imageView);
                    break;
                case PULL_To_REFRESH:
                    onPull(imageView);
                    break;
                case PULL_REFRESHING:
                    header.setPadding(0, 0, 0, 0);
                    onRefreing(imageView);
                    break;
                case DONE:
                    header.setPadding(0, -1 * hideHeadContentHeight, 0, -1
                            * hideHeadContentHeight);
                    onDone(imageView);
                    break;
            }
        }

        /**
         * Setting refreshing blocks further drags and load-more on the list until refreshComplete
         * or refreshFail clears it. A null listener just skips the notification.
         */
        private void onPullRefresh() {
            refreshListView.refreshing = true;
            if (pullRefreshListener != null) {
                pullRefreshListener.onPullRefresh();
            }
        }

        public final void setRefreshRootView(int resid) {
            this.rootresid = resid;
        }
        public final void setRefreshImageView(int resid) {
            this.imageresid = resid;
        }
        public final View getView() {
            return this.imageView;
        }

        public void onInit(View view) {

        }

        public abstract void onPull(View view);

        public abstract void onRefresh(View view);

        public abstract void onRefreing(View view);

        public abstract void onDone(View view);
    }

    /**
     * Controls the footer. STATE_DONE hides it, STATE_LOADING shows it while the owner's
     * OnMoreListener runs, and STATE_RETRY keeps it shown after a failure until retry is called.
     */
    public static abstract class RefreshMore {

        private static final int STATE_DONE = 3;
        private static final int STATE_LOADING = 1;
        private static final int STATE_RETRY = 2;

        private static final String TAG = "RefreshPull";

        private int state = STATE_DONE;

        private int resid = -1;
        private View view;

        private GameRefreshListView refreshListView;
        private OnMoreListener moreListener;

        public final void setView(int resid) {

            this.resid = resid;
        }

        public final View getView() {
            return this.view;
        }


        /**
         * Passes false, so it ignores the list's noMore flag. It still does nothing while a load
         * is running.
         */
        public void retry() {
            loadMore(false);
        }

        private void init(GameRefreshListView refreshListView, OnMoreListener listener, Context context) {
            this.refreshListView = refreshListView;
            this.moreListener = listener;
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


        /**
         * A load that is already running is not started again. A new load calls onLoading, shows
         * the footer, and then calls the listener.
         */
        private void loadMore(boolean noMore) {
            if (!noMore && state != STATE_LOADING) {
                state = STATE_LOADING;
                onLoading(view);
                view.setVisibility(View.VISIBLE);
                moreListener.onMore();
            }
        }

        private void fail() {
            state = STATE_RETRY;
            onFail(view);
        }

        private void done() {
            state = STATE_DONE;
            view.setVisibility(View.GONE);
            onDone(view);
        }


        public void onInit(View view) {

        }

        public abstract void onLoading(View view);

        public abstract void onFail(View view);

        public abstract void onDone(View view);
    }

    public interface OnMoreListener {
        void onMore();
    }

    public interface OnPullRefreshListener {
        void onPullRefresh();
    }
}
