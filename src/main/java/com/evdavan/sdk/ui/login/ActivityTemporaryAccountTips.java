/*
 * Hosts TemporaryAccountTipsFragment alone, giving it no arguments from the launching intent.
 */
package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityTemporaryAccountTips extends BaseActivity {

    @Override
    protected final void initFragment() {
        showFragment(TemporaryAccountTipsFragment.class, null);
    }

}
