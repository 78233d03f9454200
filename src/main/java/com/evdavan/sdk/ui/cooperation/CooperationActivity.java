package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * Hosts one fragment whose class is passed in the intent, and can force portrait orientation.
 */
public class CooperationActivity extends BaseActivity {

    private boolean portrait;

    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, CooperationActivity.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    public static void startGiftWebView(Context context, String url) {
        Class<? extends Fragment> fragmentClazz = GiftWebViewFragment.class;
        Intent intent = newIntent(context, fragmentClazz);
        intent.putExtra("giftGetUrl", url);
        context.startActivity(intent);
    }

    @Override
    protected final void initFragment() {
        showFragment(fragmentClass, fragmentArgs);
    }

    @Override
    protected final void applyOrientation(final int flags) {
        // Portrait is forced only when parseIntent set the flag; otherwise the base orientation
        // handling applies.
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.applyOrientation(flags);
        }
    }

    @Override
    protected final void parseIntent(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        // Only JumpWebFragment sets the portrait flag; the giftGetUrl that startGiftWebView puts in
        // the intent is handed to the fragment, GiftWebViewFragment loads it.
        if (JumpWebFragment.class.equals(fragmentClass)) {
            portrait = true;
        }
        fragmentArgs.putString("giftGetUrl", intent.getStringExtra("giftGetUrl"));
    }

}
