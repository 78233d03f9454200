package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class HomeTabActivity extends BaseActivity {
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-Activity context, such as an
	 * application context.
	 */
	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
		Intent intent = new Intent(context, HomeTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fragmentClazz", fragmentClazz);
		return intent;
	}
	public static Intent createUrlIntent(Context context, String url) {
		Intent intent = new Intent(context, HomeTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fragmentClazz", BrowserFragment.class);
		intent.putExtra("URL",url);
		return intent;
	}
	@Override
	protected final void parseIntent(Intent intent) {
		// The extra key must match the one written by createIntent and createUrlIntent; only
		// ThemeListFragment and BrowserFragment get extra arguments copied into fragmentArgs.
		fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		if(ThemeListFragment.class.equals(fragmentClass)){
			fragmentArgs.putString("forum_show_type", intent.getStringExtra("forum_show_type"));
		}
		if(BrowserFragment.class.equals(fragmentClass)){
			fragmentArgs.putString("URL", intent.getStringExtra("URL"));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 个人中心以 Activity 发起的游客升级（第三方 3、邮箱 4、手机 5），结果交给当前fragment处理
		if (requestCode == 3 || requestCode == 4 || requestCode == 5) {
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	protected final void initFragment() {
		showFragment(fragmentClass, fragmentArgs);
	}
	
}
