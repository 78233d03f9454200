/*
 * Hosts GameActivateFragment, handing it the base activity's fragmentArgs as its arguments.
 */
package com.evdavan.sdk.ui.login;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * 游戏激活角色
 */
public class ActivityGameActivate extends BaseActivity {

	@Override
	protected final void initFragment() {
		showFragment(GameActivateFragment.class, fragmentArgs);
	}

}
