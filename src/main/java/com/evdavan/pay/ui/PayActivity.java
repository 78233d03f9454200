/*
 * Hosts a payment or recharge fragment whose class is named in the launching intent. newIntent
 * stores the fragment class and adds FLAG_ACTIVITY_NEW_TASK, and newRechargeIntent also adds
 * payType 2. readArguments copies payType and url into fragmentArgs only when the class is
 * PaymentFragment, and openFragment then shows that class with those arguments. When finishPayment
 * runs with payType 1, PayManager reloads its config.
 */
package com.evdavan.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.pay.PayManager;

/**
 * 支付或充值。
 */
public class PayActivity extends BaseActivity {

    /**
     * 启动
     * 
     * @param context
     * @param fragmentClazz
     *            Fragment的Class对象
     */
    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        return new Intent(context, PayActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("fragmentClazz", fragmentClazz);
    }

    /**
     * 开始充值
     * 
     * @param context
     * @param fragmentClazz
     *            Fragment的Class对象
     */
    public static Intent newRechargeIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = newIntent(context, fragmentClazz);
        return intent.putExtra("payType", 2);
    }

    @Override
    protected final void readArguments(Intent arguments) {
        fragmentClass = (Class<? extends Fragment>) arguments.getSerializableExtra("fragmentClazz");
        if (PaymentFragment.class.equals(fragmentClass)) {
            // Defaults to 1 when the extra is absent, as in an intent built by newIntent alone.
            this.payType = arguments.getIntExtra("payType", 1);
            fragmentArgs.putInt("payType", this.payType);
            fragmentArgs.putString("url", arguments.getStringExtra("url"));
        }
    }

    @Override
    protected final void openFragment() {
        showFragment(fragmentClass, fragmentArgs);
    }

    private int payType;

    @Override
    public final void finishPayment() {
        super.finishPayment();
        if (payType == 1) {
            PayManager.getInstance(this).loadConfig();
        }
    }
}
