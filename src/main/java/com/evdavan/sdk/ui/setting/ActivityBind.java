/*
 * Hosts one fragment chosen by the caller, carrying the fragment class and an account string
 * through the launch Intent into the inherited fragmentClazz and bundle that initFragment hands to
 * showFragment.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityBind extends BaseActivity {
	private String account;

	/**
	 * @param context	内容
	 * @param fragmentClazz	Fragment类
	 * @param account	要绑定或解绑的邮箱、手机号
	 */
	public static Intent newIntent(Context context, 
			Class<? extends Fragment> fragmentClazz,
			String account){
		Intent intent = new Intent(context, ActivityBind.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		intent.putExtra("account", account);
		return intent;
	}
	
	@Override
	protected final void initFragment() {
		showFragment(fragmentClazz, bundle);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		account = intent.getStringExtra("account");
		// account is null when SettingFragment opens this screen to bind a new address, so the
		// bundle then holds a null "account".
		bundle.putString("account", account);
	}
}
