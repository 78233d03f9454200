/*
 * Opens the first account screen: SelectAccountFragment when saved accounts exist,
 * StartAccountFragment2 otherwise. The choice is made before launch and travels in the intent as
 * the fragment class, which parseIntent reads back for initFragment.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.ui.ActivityTracker;
import com.evdavan.sdk.ui.BaseActivity;

import java.util.List;

/**
 * 帐户登录-引导
 * 
 */
public class ActivityStartAccount extends BaseActivity {

    /**
     * 开始帐户登录页面, 有已保存帐户时显示帐户选择
     * 
     */
    public static void start(Context ctx) {
        List<Account> list = AccountManager2.getInstance(ctx).getAccountList();
        Class<? extends Fragment> fragmentClass;
        // A null list is treated like an empty one.
        if (list != null && list.size() != 0) {
            fragmentClass = SelectAccountFragment.class;
        } else {
            fragmentClass = StartAccountFragment2.class;
        }
        // Earlier tracked activities are closed, and the new-task flag allows starting from a
        // non-Activity context.
        ActivityTracker.getInstance().finishAll();
        Intent intent = new Intent(ctx, ActivityStartAccount.class);
        intent.putExtra("fragmentClazz", fragmentClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected final void initFragment() {
        // This host passes no arguments to either fragment.
        showFragment(fragmentClass, null);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
    }
}
