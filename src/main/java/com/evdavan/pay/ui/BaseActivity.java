/*
 * Base for payment screens that show one fragment at a time in the window's content area. onCreate
 * sets up the window, registers the screen with ActivityStack, and tells PayManager the flow
 * started. It then lets the subclass read its Intent, and only on a fresh start open the first
 * fragment. Back presses go to the current BaseFragment2, and onDestroy unregisters the screen and
 * reports a cancel.
 */
package com.evdavan.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.evdavan.pay.ActivityStack;
import com.evdavan.pay.PayManager;

/**
 * 支付界面的基类：读取启动参数，显示对应的Fragment，并登记到ActivityStack，以便closePayFlow一起关闭。
 */
public abstract class BaseActivity extends FragmentActivity {

    protected Class<? extends Fragment> fragmentClass;
    /**
     * Starts as an empty Bundle so readArguments can put values without creating one.
     */
    protected Bundle fragmentArgs = new Bundle();

    /**
     * 从启动的Intent读取fragmentClass和fragmentArgs。
     */
    protected abstract void readArguments(Intent arguments);

    /**
     * 显示第一个Fragment。
     */
    protected abstract void openFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal and fullscreen flags are applied before super.onCreate and before any
        // content exists, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (PayManager.getInstance(this).isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        PayManager.getInstance(this).notifyStart();
        readArguments(getIntent());
        // 重建时FragmentManager会自己恢复之前的Fragment
        if (savedInstanceState == null) {
            openFragment();
        }
    }

    protected final void showFragment(Class<? extends Fragment> clazz, Bundle args) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, clazz.getName(), args))
                .addToBackStack(clazz.getName())
                .commit();
    }

    /**
     * 返回上一个Fragment；已是第一个时结束支付界面。
     */
    public void popFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // With one entry left, popping would empty the content area, so the screen finishes
        // instead. After A then B, one back returns to A and a second back finishes.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finishPayment();
        }
    }

    public void finishPayment() {
        finish();
    }

    /**
     * 返回键交给当前的Fragment处理（如网页后退、未完成支付时的确认）。
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (current instanceof BaseFragment2) {
            ((BaseFragment2) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // The application context is used here because this activity is being torn down.
        PayManager.getInstance(getApplicationContext()).notifyCancel();
    }
}
