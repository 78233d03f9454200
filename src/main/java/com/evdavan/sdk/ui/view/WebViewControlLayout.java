/*
 * Builds a bottom control bar for web browsing by inflating its buttons into itself and exposing
 * setters for back, forward, refresh, stop and delete. ViewInjector fills the @Binding fields from
 * the inflated tree. Each listener and each enabled flag is applied to the wrapping layout rather
 * than to the image inside it. Refresh and stop share one slot, and setRefreshImageViewState
 * switches which of the two is shown. Back and forward availability is set by the caller; the bar
 * keeps no navigation state of its own.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ViewInjector;

/**
 * webview底部状态栏控制layout
 */
public class WebViewControlLayout extends RelativeLayout {
    private Context mContext;
    @Binding(name = "lib_control_layout", description = "id")
    private View mControlBackwardOrForwardLayout;
    @Binding(name = "lib_go_back_layout", description = "id")
    private View mGoBackLayout;
    @Binding(name = "lib_go_back", description = "id")
    private ImageView mGoBackImageView;
    @Binding(name = "lib_refresh", description = "id")
    private ImageView mRefreshImageView;
    @Binding(name = "lib_go_forward", description = "id")
    private ImageView mGoForwardImageView;
    @Binding(name = "lib_go_forward_layout", description = "id")
    private View mGoForwardLayout;
    @Binding(name = "lib_refresh_layout", description = "id")
    private View mRefreshLayout;
    @Binding(name = "lib_stop_layout", description = "id")
    private View mStopLayout;
    @Binding(name = "lib_stop", description = "id")
    private ImageView mStopImageView;
    @Binding(name = "lib_top_delete", description = "id")
    private ImageView mDeleteImageView;
    @Binding(name = "lib_top_delete_layout", description = "id")
    private View mDeleteLayout;

    public WebViewControlLayout(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * All three constructors end in initView, so the bar is built the same way from code or from
     * XML.
     */
    public WebViewControlLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public WebViewControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the children go straight into this RelativeLayout and
        // mView is this view, so injection searches the whole bar.
        View mView = mInflater.inflate(ResourceUtils.getResourceId(mContext, "lib_webview_control_layout", "layout"),
                this, true);
        ViewInjector.inject(WebViewControlLayout.this, mView);
        // The background and the 15 dp horizontal padding are set after the super constructor has
        // applied XML attributes, so they replace any set on this view in XML.
        setBackgroundColor(Color.parseColor("#242424"));
        int padding = DensityUtil.dp2px(mContext, 15);
        setPadding(padding, 0, padding, 0);

    }

    public void setDeleteListener(OnClickListener listener) {
        // The delete action goes on the wrapper layout, so a tap anywhere in it triggers the
        // action.
        mDeleteLayout.setOnClickListener(listener);
    }

    /**
     * 底部状态栏goback图标可用状态
     * 
     * @param enable
     */
    public void setGoBackEnableState(boolean enable) {
        // Only the wrapper is enabled or disabled; the icon inside is not touched here.
        mGoBackLayout.setEnabled(enable);
    }

    public void setGoBackListener(OnClickListener listener) {
        mGoBackLayout.setOnClickListener(listener);
    }

    /**
     * 底部状态栏goforward图标可用状态
     * 
     * @param enable
     */
    public void setGoForwardEnableState(boolean enable) {
        // As with go-back, only the wrapper's enabled state changes.
        mGoForwardLayout.setEnabled(enable);
    }

    public void setGoForwardListener(OnClickListener listener) {
        mGoForwardLayout.setOnClickListener(listener);
    }

    /**
     * 底部刷新图标状态
     * 
     * @param showStop
     */
    public void setRefreshImageViewState(boolean showStop) {
        // true hides refresh with GONE and shows stop, and false does the reverse, so after this
        // call exactly one of them is visible.
        if (showStop) {
            mRefreshLayout.setVisibility(View.GONE);
            mStopLayout.setVisibility(View.VISIBLE);
        } else {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mStopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The listener stays attached while the wrapper is GONE and responds again once refresh is
     * shown.
     */
    public void setRefreshListener(OnClickListener listener) {
        mRefreshLayout.setOnClickListener(listener);
    }

    public void setStopListener(OnClickListener listener) {
        mStopLayout.setOnClickListener(listener);
    }

}
