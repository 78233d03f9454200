/*
 * Extends WebView with two hooks: each scroll change is forwarded to an optional listener, and a
 * rightward swipe is detected from the down and up points of a touch.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that reports scrolling and closes its page on a swipe to the right longer than the
 * go-back width.
 */
public class CustomWebView extends WebView {
    private IGoBackListener mGoBackListener;
    private IScrollListener mScrollListener;
    /**
     * Zero, the default, turns swipe detection off.
     */
    private int mGobackWidth;
    private float mDownX;
    private float mDownY;

    public interface IGoBackListener {
        void finish();
    }

    public interface IScrollListener {
        void onScroll();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGoBackListener(IGoBackListener listener) {
        mGoBackListener = listener;
    }

    public void setGobackWidth(int width) {
        mGobackWidth = width;
    }

    public void setScrollListener(IScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null)
            mScrollListener.onScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is kept for comparison when the finger lifts.
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mGoBackListener != null && mGobackWidth > 0) {
            // Example: width 100, down at (10, 50), up at (150, 80): dx is 140, over 100 and over
            // twice the vertical 30, so finish runs.
            float dx = event.getX() - mDownX;
            // Only a mostly horizontal swipe counts.
            if (dx > mGobackWidth && dx > 2 * Math.abs(event.getY() - mDownY))
                mGoBackListener.finish();
        }
        // The event always reaches WebView as well, so swipes still scroll and taps still click.
        return super.onTouchEvent(event);
    }
}
