/*
 * Hosts a single-row GridView inside a horizontal scroll view, so a BaseAdapter's items can be
 * scrolled sideways. Construction reads four dp sizes from XML attributes, or uses defaults, and
 * converts them with DensityUtil. It then inflates the layout, injects the grid and applies the
 * padding and column geometry. refreshLayout sets one column per adapter item and widens the grid
 * to fit them all, then scrolls to the end or the start. setAdapter must be called before
 * refreshLayout or showLayout do anything.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

public class CustomHorizontalView extends HorizontalScrollView {

    /**
     * Custom attributes are read only under this namespace; the same names under another namespace
     * fall back to the defaults.
     */
    public static final String NAME_SPACE = "http://schemas.android.com/apk/res-auto";

    private int mColumnWidth;
    @Binding(name = "lib_image_gallery", description = "id")
    private GridView mImageGridView;

    private int mHorizontalSpacing;
    private int mPaddingLeftAndRight;
    private int mPaddingTopAndBottom;

    private Context mContext;
    /**
     * Null until setAdapter is called; refreshLayout and showLayout do nothing while it is null.
     */
    private BaseAdapter mAdapter;

    public CustomHorizontalView(Context context) {
        super(context);
        mContext = context;
        initAttribute(context, null);
        initView();
    }

    public CustomHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttribute(context, attrs);
        initView();
    }

    public CustomHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttribute(context, attrs);
        initView();
    }

    /**
     * Hide the view
     */
    private void hiddenLayout() {
        setVisibility(GONE);
    }

    /**
     * Initialize attributes, falling back to the defaults when no attributes are given
     */
    private void initAttribute(Context context, AttributeSet attrs) {
        // A null attrs, as from the one-argument constructor, or a missing attribute uses the
        // default dp value (80, 10, 8, 10), which is then passed to dp2px.
        mColumnWidth = DensityUtil.dp2px(context, attrs == null ? 80 : attrs.getAttributeIntValue(NAME_SPACE, "columnWidth", 80));
        mHorizontalSpacing = DensityUtil.dp2px(context, attrs == null ? 10 : attrs.getAttributeIntValue(NAME_SPACE, "horizontalSpacing", 10));
        mPaddingLeftAndRight = DensityUtil.dp2px(context, attrs == null ? 8 : attrs.getAttributeIntValue(NAME_SPACE, "paddingLeftAndRight", 8));
        mPaddingTopAndBottom = DensityUtil.dp2px(context, attrs == null ? 10 : attrs.getAttributeIntValue(NAME_SPACE, "paddingTopAndBottom", 10));
    }

    /**
     * Initialize views and data
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View totalView = inflater.inflate(ResourceUtils.getResourceId(mContext, "lib_horizontal_listview", "layout"), this, true);
        // mImageGridView is dereferenced just below and is assigned nowhere else in this class, so
        // this injection must fill it first.
        ViewInjector.inject(this, totalView);

        // The padding goes on the scroll view itself, not on the grid.
        setPadding(mPaddingLeftAndRight, mPaddingTopAndBottom, mPaddingLeftAndRight, mPaddingTopAndBottom);
        mImageGridView.setColumnWidth(mColumnWidth);
        mImageGridView.setHorizontalSpacing(mHorizontalSpacing);
    }

    /**
     * Show the view
     */
    private void showLayout() {
        setVisibility(VISIBLE);
        // Only an adapter with at least one item triggers a refresh, scrolled to the end; an empty
        // adapter leaves the previous grid width as it was.
        if (null != mAdapter && mAdapter.getCount() > 0) {
            refreshLayout(true);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the strip is re-measured and scrolled back to the start.
        refreshLayout(false);
    }

    /**
     * Adjust the layout according to the number of images, constantly updated display
     */
    public void refreshLayout(boolean isScrollToEnd) {
        if (null != mAdapter) {
            // The adapter is notified before its count is read and the column count is set.
            mAdapter.notifyDataSetChanged();
            int pictureNumber = mAdapter.getCount();
            // One column per item puts every item in a single row; the enclosing scroll view
            // supplies the sideways scrolling.
            mImageGridView.setNumColumns(pictureNumber);
            mImageGridView.setStretchMode(GridView.NO_STRETCH);
            // Total width is the columns plus the gaps between them; for example, 4 items with 160
            // px columns and 20 px spacing give 640 + 60 = 700 px.
            int scrollViewWidthPx = mColumnWidth * pictureNumber + mHorizontalSpacing * (pictureNumber - 1);
            final int width = scrollViewWidthPx;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scrollViewWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
            mImageGridView.setLayoutParams(params);
            if (isScrollToEnd) {
                // The scroll is queued instead of run now, so the new width can be laid out first;
                // the width is captured in a final local for the Runnable.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Asking for the full grid width lands at the rightmost position, because
                        // a horizontal scroll view clamps x to its scroll range.
                        smoothScrollTo(width, getHeight());
                    }
                }, 5);
            } else {
                smoothScrollTo(0, getHeight());
            }
        }
    }

    /**
     * Reset the current layout
     */
    public void resetLayout(View selectedView) {
        // A selected view shows the strip and refreshes it; otherwise the strip is removed from
        // layout with GONE.
        if (selectedView.isSelected()) {
            showLayout();
        } else {
            hiddenLayout();
        }
    }

    /**
     * Set adapters and data
     */
    public void setAdapter(BaseAdapter adapter) {
        // The same adapter is kept here for its count and change notifications, and is handed to
        // the grid for drawing.
        mAdapter = adapter;
        mImageGridView.setAdapter(mAdapter);
    }

    /**
     * Set a grid image listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mImageGridView.setOnItemClickListener(onItemClickListener);
    }

}
