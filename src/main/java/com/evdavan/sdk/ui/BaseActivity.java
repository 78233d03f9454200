package com.evdavan.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.login.AccountLoginHelper;

/**
 * Host of the SDK screens: shows one fragment at a time in content_layout. Fragments opened with
 * switchFragment go on the back stack; goBack pops one and closes the activity when none is left.
 * Subclasses read their extras in parseIntent and show their first fragment in initFragment.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected SdkCore sdkCore;
    protected Class<? extends Fragment> fragmentClass;
    protected Class<? extends Fragment> fragmentClazz;
    protected Class<? extends Fragment> mFragmentClass;
    /**
     * One bundle under the names the subclasses use; it becomes the first fragment's arguments.
     */
    protected Bundle fragmentArgs = new Bundle();
    /**
     * Reassigning one of these fields does not update the others. Only puts into the shared bundle
     * are seen by initFragment.
     */
    protected Bundle args = fragmentArgs, bundle = fragmentArgs, mFragmentArgs = fragmentArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sdkCore = SdkCore.getInstance();
        // Must come before setContentView, which runs later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (EvdavanPlatform.getInstance().isFullScreen(this))
            setupWindow();
        ActivityTracker.getInstance().register(this);
        // Parsed before initView, so the fragment class and arguments are known when the first
        // fragment is shown.
        handleIntent(getIntent());
        applyOrientation(EvdavanPlatform.getInstance().getScreenOrientation(this));
        // After a restart the fragment manager brings back the fragments it had.
        if (savedInstanceState == null)
            initView();
        else
            setContentView(getResId("lib_activity_base_layout", "layout"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only re-reads its extras here; the shown fragment is not replaced.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        ActivityTracker.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides: by default BaseFragment2 goes back one fragment.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment2)
            ((BaseFragment2) fragment).onBackPressed();
        else
            super.onBackPressed();
    }

    protected void handleIntent(Intent intent) {
        parseIntent(intent);
    }

    protected void parseIntent(Intent intent) {
        // Null when the extra is absent.
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }

    protected void initView() {
        setContentView(getResId("lib_activity_base_layout", "layout"));
        // showLoginRequired may already have closed the activity while the intent was read.
        if (!isFinishing())
            initFragment();
    }

    protected void initFragment() {
        showFragment(fragmentClass, fragmentArgs);
    }

    /**
     * Flags are the CoreInterface.SCREEN_ORIENTATION_* values the game set; 0 leaves the
     * orientation free.
     */
    protected void applyOrientation(int flags) {
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT};
        // For example, flags 3 gives PORTRAIT. 0, negative values and values of 5 or more leave
        // the orientation unchanged.
        if (flags > 0 && flags < orientations.length)
            setRequestedOrientation(orientations[flags]);
    }

    public void setupWindow() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setBackgroundTransparent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Called after start it animates the entry, after finish the exit.
     */
    protected void applyAnimation(int animId) {
        if (isFinishing())
            overridePendingTransition(0, animId);
        else
            overridePendingTransition(animId, 0);
    }

    protected int getResId(String name, String type) {
        // Resolved by name at runtime; returns 0 when no such resource exists.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    protected void showLoginRequired() {
        AccountLoginHelper.openLoginScreen(this);
        // This screen closes right after login opens, so backing out of login does not return
        // here.
        finish();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getResId("content_layout", "id"));
    }

    /**
     * Replaces the shown fragment and empties the back stack, so back from it closes the activity.
     */
    protected void showFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        switchFragment(fragmentClazz, bundle, true);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle) {
        switchFragment(fragmentClazz, bundle, false);
    }

    public void switchFragment(Class<? extends Fragment> fragmentClazz, Bundle bundle, boolean isClearTop) {
        FragmentManager manager = getSupportFragmentManager();
        // Pops everything in one step, so the new fragment becomes the root.
        if (isClearTop && manager.getBackStackEntryCount() > 0)
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction().replace(getResId("content_layout", "id"),
                Fragment.instantiate(this, fragmentClazz.getName(), bundle));
        // Only non-root fragments go on the back stack, which lets goBack return to the previous
        // one.
        if (!isClearTop)
            transaction.addToBackStack(null);
        // commit() runs later, so getCurrentFragment can still return the old fragment right after
        // this. It throws if called after the state is saved.
        transaction.commit();
    }

    /**
     * Shows the previous fragment and hands it the result, if any; with none left the activity
     * closes.
     */
    public void goBack(Bundle result) {
        FragmentManager manager = getSupportFragmentManager();
        // An empty back stack means the shown fragment is the root, so going back closes the
        // activity.
        if (manager.getBackStackEntryCount() == 0) {
            finishActivity();
            return;
        }
        // An immediate pop, so getCurrentFragment below already sees the previous fragment.
        manager.popBackStackImmediate();
        Fragment fragment = getCurrentFragment();
        // The result is dropped when the previous fragment is not a BaseFragment2.
        if (result != null && fragment instanceof BaseFragment2)
            ((BaseFragment2) fragment).onFragmentResult(result);
    }

    public void popFragment() {
        goBack(null);
    }

    public void finishActivity() {
        finish();
    }

    public void finishSelf() {
        finishActivity();
    }
}
