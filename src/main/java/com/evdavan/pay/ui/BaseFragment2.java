/*
 * Provides a base fragment that inflates a shared root layout holding a title bar and a content
 * frame, and fills the frame with the view a subclass returns from createContentView. onCreate
 * stores the activity as both context and activity, gets the input method service and then calls
 * readArguments, all before onCreateView runs. Resource ids are looked up by name at runtime with
 * getIdentifier against the host package. The back press and the alert's OK button both lead to
 * the hosting BaseActivity's popFragment. On a configuration change the fragment re-shows a
 * visible alert, hides the soft keyboard and, if retention was disabled, rebuilds the content.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evdavan.pay.ui.view.AlertDialog;
import com.evdavan.pay.ui.view.ResizeLayout;
import com.evdavan.pay.ui.view.TitleLayout;
import com.evdavan.pay.util.Logger;

public abstract class BaseFragment2 extends Fragment {

    /**
     * Defaults to true, so the content view built in onCreateView is kept across configuration
     * changes; onConfigurationChanged rebuilds it only after disableRetainedContent sets this to
     * false.
     */
    private boolean contentRetained = true;

    /**
     * Disables retained of view content on configuration changes.<br/>
     * 不保存布局内容，由{@link #createContentView()}创建。
     */
    protected final void disableRetainedContent() {
        contentRetained = false;
    }

    /**
     * Creates the content view placed in the content layout. The view is
     * re-created on configuration changes when the content is not retained.
     * 
     * @return content view
     */
    protected abstract View createContentView();

    /**
     * getIdentifier returns 0 when no drawable of that name exists in the host package. This
     * lookup and the ones below need context, which is set only in onCreate.
     */
    protected final int getDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private int getIdResource(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected final int getLayoutId(String id) {
        return context.getResources().getIdentifier(id, "layout", context.getPackageName());
    }

    protected final int getStyleId(String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    protected final int getResourceId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Empty hook called as the last step of onCreate; subclasses override it to read
     * getArguments().
     */
    protected void readArguments() {
    }

    protected FrameLayout contentLayout;
    protected TitleLayout titleLayout;
    protected ResizeLayout rootLayout;
    protected Activity activity;
    protected Context context;
    protected InputMethodManager inputMethodManager;

    /**
     * Pops this fragment by default. The title bar's return listener set in onCreateView also
     * calls this method, so an override changes both paths.
     */
    public void onBackPressed() {
        popFragment();
    }

    /**
     * Does nothing when the host is not a BaseActivity, and the fragment then stays on screen.
     */
    protected final void popFragment() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popFragment();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("BaseFragment", "onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A visible alert is dismissed and shown again after the configuration change.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
        // hide the soft keyboard.
        if (getActivity() != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow()
                    .getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // When content is not retained, a fresh view from createContentView replaces everything in
        // the content frame; a null return keeps the old view.
        if (!contentRetained) {
            View view = createContentView();
            if (view != null) {
                contentLayout.removeAllViews();
                contentLayout.addView(view);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("BaseFragment", "onCreate");
        // Both fields hold the same activity. They are set here, so readArguments and every
        // resource lookup must run after this point.
        this.context = getActivity();
        this.activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs last so that overrides can already use context, activity and inputMethodManager.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.info("BaseFragment", "onCreateView");
        // The root is not attached to container here because the fragment manager attaches the
        // returned view itself.
        rootLayout = (ResizeLayout) inflater.inflate(getLayoutId("pay_fragment_base_layout"), container, false);
        contentLayout = (FrameLayout) rootLayout.findViewById(getIdResource("content_layout"));

        // initialize the title layout.
        titleLayout = (TitleLayout) rootLayout.findViewById(getIdResource("title_layout"));
        titleLayout.setReturnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseFragment2.this.onBackPressed();
            }
        });
        // Dispatches to any subclass override of setTitleVisible, so the override runs during view
        // creation with the argument false.
        setTitleVisible(false);

        // A null content view leaves the content frame as inflated.
        View view = createContentView();
        if (view != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(view);
        }
        return rootLayout;
    }

    protected void setTitleVisible(boolean isVisible) {
        titleLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected AlertDialog alertDialog;

    /**
     * Pressing OK pops the fragment, and touching outside cannot dismiss the dialog. The dialog is
     * kept in alertDialog so that onConfigurationChanged can re-show it.
     */
    protected final void showAlert(String msg) {
        View.OnClickListener undoListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popFragment();
            }
        };

        AlertDialog.Builder ab = new AlertDialog.Builder(activity, getStyleId("PayDialog"));
        ab.setAlertMessage(msg);
        ab.setPositiveButton("确定", undoListener);
        alertDialog = ab.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
