/*
 * Swaps a content view with loading and retry layouts that are inserted into the same parent at
 * the content's own index. onCreateView must run first, with the content view already attached to
 * a parent; it inflates both layouts, adds them there and hides all three views. After that, the
 * show methods each make one of the three views visible and hide the other two. A click on the
 * retry layout goes to the listener given to the constructor, and the retry text comes either from
 * an error number, a caller string or the stored empty-content tip.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.net.Result;

public class LoadingHelper {

    public static enum LOADING_STATE {
        PARSE_Fail, SUCCESS, NETWORK_ERROR, NO_RESULT, LOADING
    }

    private LinearLayout mRetryLayout;

    private View mContentView;

    private View.OnClickListener mRetryClick;

    private RelativeLayout mLoadingLayout;

    private TextView mRetryTextView;

    private String contentEmptyTip = null;

    public LoadingHelper(View.OnClickListener retryClick) {
        this.mRetryClick = retryClick;
    }

    public LoadingHelper(View.OnClickListener retryClick, String contentEmptyTip) {
        this.mRetryClick = retryClick;
        this.contentEmptyTip = contentEmptyTip;
    }

    /**
     * container must already have a parent, because its index in that parent is where the two
     * extra layouts go.
     */
    public void onCreateView(LayoutInflater inflater, View container) {
        ViewGroup parentView = (ViewGroup) container.getParent();
        View content = container;
        int position = parentView.indexOfChild(content);
        addViews(inflater, parentView, position);
    }

    /**
     * Both layouts are inserted at the same index, so each insert pushes the earlier views down.
     * For example, content at index 1 gives retry at 1, loading at 2 and content at 3.
     */
    private void addViews(LayoutInflater inflater, ViewGroup parentView, int position) {
        // The content view is read before anything is inserted, so this child is still the
        // content.
        mContentView = parentView.getChildAt(position);// 得到contentView
        mContentView.setVisibility(View.GONE); // 初始化设置不显示

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with no parent; the MATCH_PARENT params passed to addView set their size.
        View layoutView = inflater.inflate(R.layout.common_loading_layout, null, false);
        mLoadingLayout = (RelativeLayout) layoutView.findViewById(R.id.common_loading_layout);
        parentView.addView(layoutView, position, params);
        layoutView = inflater.inflate(R.layout.common_retry_layout, null, false);
        mRetryLayout = (LinearLayout) layoutView.findViewById(R.id.common_retry_layout);
        mRetryTextView = (TextView) mRetryLayout.findViewById(R.id.common_retry_tv);
        parentView.addView(layoutView, position, params);

        mRetryLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);

        // The whole retry layout is the click target, not only its text.
        mRetryLayout.setOnClickListener(mRetryClick);
    }

    /**
     * Valid only after onCreateView, since the layout fields are set there.
     */
    public boolean isRetryViewVisible() {
        return mRetryLayout.getVisibility() == View.VISIBLE;
    }

    public void showContentView() {
        mContentView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    /**
     * When loadingMore is true, nothing changes, so content stays on screen during a load-more.
     */
    public void showLoadingView(boolean loadingMore) {
        if (!loadingMore) {
            mContentView.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRetryLayout.setVisibility(View.GONE);
        }
    }

    public void showRetryView(Context context, int errno) {
        // The default retry tip is passed as the third argument to Result.getErrorTips alongside
        // the error number.
        String errorString = Result.getErrorTips(context, errno,
                context.getString(R.string.result_error_default_retry_tips));
        showRetryView(errorString);
    }

    public void showRetryView(String errorString) {
        // A null or empty message keeps whatever text the retry view showed before.
        if (!StringUtil.isNullOrEmpty(errorString)) {
            mRetryTextView.setText(errorString);
        }

        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Without a tip from the two-argument constructor, the retry view keeps its previous text.
     */
    public void showRetryViewForContentEmpty() {
        if (!StringUtil.isNullOrEmpty(contentEmptyTip)) {
            mRetryTextView.setText(contentEmptyTip);
        }
        mContentView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
    }
}
