/*
 * Base for screens hosted in a BaseActivity. onCreate caches the activity, SdkCore, the input
 * method manager and the orientation, then calls onInitData; onCreateView inflates a shared frame
 * with a title bar and a content slot that onInitView fills; onActivityCreated then calls
 * onInitRequest. Subclasses hook in through the empty methods, resolve resources by name at
 * runtime, and navigate or close through the host BaseActivity. On a configuration change, open
 * pop-ups, the dialog and the keyboard are dismissed, and the content can be rebuilt for the new
 * orientation.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;

public abstract class BaseFragment2 extends Fragment {
    protected static final int SOFT_KEYBOARD_SHOW = 0;
    protected static final int SOFT_KEYBOARD_HIDDEN = 1;
    private static final String TAG = "BaseFragment";
    protected Activity mActivity;
    protected AlertDialog mAlertDialog;
    protected FrameLayout mContentView;
    public Context mContext;
    public SdkCore mCorePlatform;
    protected ProgressDialog mDialog;
    /**
     * Root inflated from lib_fragment_base; it holds the title bar and mContentView, the slot
     * subclass views are placed in.
     */
    protected ResizeLayout mFragmentRootView;
    protected HiddenPopUp mHiddenMorePopUp;
    public HiddenPopUp mHiddenSectionPopUp;
    protected InputMethodManager mInputMethodManager;
    /**
     * A Configuration orientation value; 1 is portrait, and updateTitleWidth reads it to size the
     * title.
     */
    protected int mOrientation;
    protected TitleLayout mTitleLayout;
    /**
     * When true (the default) a rotation keeps the current content; false makes
     * onConfigurationChanged rebuild it through onInitView.
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;

    /**
     * The title bar starts hidden, because onInitTitle(false) sets it to gone; subclasses override
     * onInitTitle to show it.
     */
    private void initTitle() {
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        updateTitleWidth();
        onInitTitle(false);
    }

    /**
     * Called from onCreateView, so onCreate must already have set mContext, since every resource
     * lookup here goes through it.
     */
    private View initView(LayoutInflater inflater,
            ViewGroup container) {
        mFragmentRootView = ((ResizeLayout) inflater.inflate(
                getResLayoutId("lib_fragment_base"), container, false));
        // Returning true consumes every touch that reaches the root, so it is not passed on to
        // views beneath it.
        mFragmentRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view,
                    MotionEvent event) {
                return true;
            }
        });
        mContentView = ((FrameLayout) mFragmentRootView
                .findViewById(ResourceUtils.getResourceId(mContext,
                        "content_layout", "id")));
        mTitleLayout = ((TitleLayout) mFragmentRootView.findViewById(getResViewId("lib_title_layout")));
        initTitle();
        // A null from onInitView keeps whatever the layout already holds in the slot; otherwise
        // the slot is emptied first so only the subclass view shows.
        View view = onInitView(mFragmentRootView);
        if (view != null) {
            mContentView.removeAllViews();
            mContentView.addView(view);
        }
        return mFragmentRootView;
    }

    /**
     * Portrait caps the title at 160 dp and any other orientation at 240 dp, converted to pixels
     * for the screen density.
     */
    private void updateTitleWidth() {
        if (mOrientation == 1)
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 160));
        else
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
    }

    protected void dismissProgressDialog() {
        if ((mDialog != null) && (mDialog.isShowing()))
            mDialog.dismiss();
    }

    public void finishActivity() {
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * finishSelf and goBack act only when the host is a BaseActivity; in any other activity they
     * do nothing.
     */
    protected void finishSelf() {
        if ((mActivity instanceof BaseActivity))
            ((BaseActivity) mActivity).finishSelf();
    }

    /**
     * These lookups resolve names against the host package; getIdentifier returns 0 for an unknown
     * name, and the colour, dimension and string helpers then pass 0 to a Resources getter, which
     * throws Resources.NotFoundException.
     */
    public int getResAnimId(String name) {
        return this.mContext.getResources().getIdentifier(name, "anim",
                this.mContext.getPackageName());
    }

    /**
     * Returns the resolved colour value itself, not a resource id.
     */
    protected int getResColorId(String name) {
        return this.mContext.getResources().getColor(
                this.mContext.getResources().getIdentifier(name,
                        "color", this.mContext.getPackageName()));
    }

    /**
     * Returns the dimension in pixels, not a resource id.
     */
    protected float getResDimenId(String name) {
        return this.mContext.getResources().getDimension(
                this.mContext.getResources().getIdentifier(name,
                        "dimen", this.mContext.getPackageName()));
    }

    public int getResDrawableId(String name) {
        return this.mContext.getResources().getIdentifier(name,
                "drawable", this.mContext.getPackageName());
    }

    protected int getResId(String name, String type) {
        return this.mContext.getResources().getIdentifier(name,
                type, this.mContext.getPackageName());
    }

    protected int getResLayoutId(String name) {
        return this.mContext.getResources().getIdentifier(name,
                "layout", this.mContext.getPackageName());
    }

    public String getResString(String name) {
        return this.mContext.getResources().getString(
                getResId(name, "string"));
    }

    protected int getResStyleId(String name) {
        return this.mContext.getResources().getIdentifier(name, "style",
                this.mContext.getPackageName());
    }

    protected int getResViewId(String name) {
        return this.mContext.getResources().getIdentifier(name, "id",
                this.mContext.getPackageName());
    }

    public void goBack() {
        goBack(null);
    }

    public void goBack(Bundle bundle) {
        if ((mActivity instanceof BaseActivity)) {
            ((BaseActivity) mActivity).goBack(bundle);
        }
    }

    public void hiddenInputKeyboard() {
        // Hides the keyboard only when attached and an input method is active; flag 2 is
        // HIDE_NOT_ALWAYS.
        if ((getActivity() != null) && (mInputMethodManager.isActive()))
            mInputMethodManager.hideSoftInputFromWindow(getActivity()
                    .getWindow().getDecorView().getWindowToken(), 2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log("BaseFragment", "onActivityCreated");
        // Runs after the view exists, so work started in onInitRequest can update views.
        onInitRequest();
    }

    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before updateTitleWidth so the new width matches the new orientation.
        this.mOrientation = newConfig.orientation;
        updateTitleWidth();
        if ((mHiddenSectionPopUp != null)
                && (mHiddenSectionPopUp.isShowing()))
            mHiddenSectionPopUp.hidePopupWindow();
        if ((mHiddenMorePopUp != null) && (mHiddenMorePopUp.isShowing()))
            mHiddenMorePopUp.hidePopupWindow();
        if ((mAlertDialog != null) && (mAlertDialog.isShowing()))
            mAlertDialog.dismiss();
        hiddenInputKeyboard();
        // Save hook, then a fresh onInitView on the same root, then the restore hook, so
        // subclasses can carry field values across to the rebuilt views.
        if (!mIsSameLayoutBetweenLandAndPort) {
            saveDataBeforeConfigurationChanged();
            View view = onInitView(mFragmentRootView);
            if (view != null) {
                mContentView.removeAllViews();
                mContentView.addView(view);
            }
            restoreDataFromLastConfiguration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("BaseFragment", "onCreate");
        this.mContext = getActivity();
        this.mActivity = getActivity();
        this.mCorePlatform = SdkCore.getInstance();
        // "input_method" is the INPUT_METHOD_SERVICE name.
        this.mInputMethodManager = ((InputMethodManager) this.mActivity
                .getSystemService("input_method"));
        this.mOrientation = getResources().getConfiguration().orientation;
        // Runs before onCreateView, so onInitData must not touch views.
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.log("BaseFragment", "onCreateView");
        return initView(inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        onSaveTempData();
    }

    protected void onFragmentResult(Bundle bundle) {
    }

    protected void onInitData() {
    }

    protected void onInitRequest() {
    }

    protected void onInitTitle(boolean isShowTitle) {
        // 0 and 8 are View.VISIBLE and View.GONE, so a hidden title takes no space.
        this.mTitleLayout.setVisibility(isShowTitle ? 0 : 8);
    }

    protected abstract View onInitView(View view);

    public boolean onRestoreTempData() {
        return false;
    }

    public void onSaveTempData() {
    }

    protected void restoreDataFromLastConfiguration() {
    }

    protected void saveDataBeforeConfigurationChanged() {
    }

    protected void scrollToTop(final ScrollView scrollView) {
        // The scroll is posted to run 500 ms later on the view's queue rather than immediately.
        scrollView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500L);
    }

    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }

    protected void setBackgroundTransparent(boolean isSettingActivity) {
        // Translucent black with alpha AA; with isSettingActivity the host must be a BaseActivity
        // or the cast throws ClassCastException.
        this.mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        if (isSettingActivity)
            ((BaseActivity) getActivity()).setBackgroundTransparent();
    }

    protected void setIsSameLayoutBetweenLandAndPort(boolean isSameLayoutBetweenLandAndPort) {
        this.mIsSameLayoutBetweenLandAndPort = isSameLayoutBetweenLandAndPort;
    }

    protected void showAlertDialog(String message, View.OnClickListener onPositiveClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setTypeValue(AlertDialog.TypeValue.ALERT);
        builder.setPositiveButton("确定", onPositiveClickListener);
        // Each dialog helper replaces mAlertDialog, so a rotation dismisses only the most recent
        // dialog.
        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
    }

    protected void showConfirmDialog(String message) {
        // The default confirm action goes back when the user presses OK.
        showConfirmDialog(message, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                goBack();
            }
        });
    }

    public void showConfirmDialog(String msg,
            View.OnClickListener onDetermineClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(msg);
        builder.setPositiveButton("确定", onDetermineClick);
        // Cancel is given an empty listener, so it runs no action of its own.
        builder.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
    }

    protected void showConfirmDialog(String msg, String determine,
            View.OnClickListener onDetermineClick, String cancel,
            View.OnClickListener onCancelClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this.mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(msg);
        builder.setPositiveButton(determine, onDetermineClick);
        builder.setNegativeButton(cancel, onCancelClick);
        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
    }

    protected void showMenuPopUp(View view) {
        // Both pop-ups are created once and reused; each call toggles both against the same
        // anchor.
        if (mHiddenSectionPopUp == null) {
            mHiddenSectionPopUp = new HiddenPopUp(mContext);
        }
        if (mHiddenMorePopUp == null) {
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }
        mHiddenSectionPopUp.showAndHide(view);
        mHiddenMorePopUp.showAndHide(view);
    }

    protected void showProgressDialog(String message) {
        // The dialog is created once and reused; its message is updated even while it is already
        // showing.
        if (this.mDialog == null)
            this.mDialog = new ProgressDialog(this.mContext);
        this.mDialog.setMessage(message);
        if ((this.mDialog != null) && (!this.mDialog.isShowing()))
            this.mDialog.show();
    }

    /**
     * Casts the host to BaseActivity, so these throw ClassCastException in any other activity.
     */
    public void switchFragment(Class<? extends Fragment> fragmentClazz,
            Bundle bundle) {
        ((BaseActivity) this.mActivity).switchFragment(fragmentClazz, bundle);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClazz,
            Bundle bundle, boolean isClearTop) {
        ((BaseActivity) this.mActivity).switchFragment(fragmentClazz, bundle,
                isClearTop);
    }
}
