/*
 * Opens the registration screen, which always shows AccountInputFragment and forwards a fragment
 * type and a guest-upgrade type to it as arguments. startFragment launches it directly, while
 * createUpdateTempAccountIntent only builds an intent with fragment type 2 for the caller to
 * start.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 注册页 Activity
 * 
 */
public class ActivityRegister extends BaseActivity {

    private int tempAccountType;
    private int fragmentType;

    /**
     * 开始注册
     * 
     */
    public static void startFragment(Context context, int fragmentType) {
        Intent intent = new Intent(context, ActivityRegister.class);
        intent.putExtra("extra_fragment_type", fragmentType);
        context.startActivity(intent);
    }

    /**
     * 游客升级
     */
    public static Intent createUpdateTempAccountIntent(Context ctx, int tempAccountType) {
        Intent intent = new Intent(ctx, ActivityRegister.class);
        intent.putExtra("extra_fragment_type", 2);
        intent.putExtra("update_temp_account_type", tempAccountType);
        return intent;
    }

    @Override
    protected final void initFragment() {
        showFragment(AccountInputFragment.class, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        fragmentType = intent.getIntExtra("extra_fragment_type", 0);
        // Without these extras the fragment receives type 0 and upgrade type -1.
        tempAccountType = intent.getIntExtra("update_temp_account_type", -1);
        fragmentArgs.putInt("extra_fragment_type", fragmentType);
        fragmentArgs.putInt("update_temp_account_type", tempAccountType);

    }
}
