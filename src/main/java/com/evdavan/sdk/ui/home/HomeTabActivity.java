/*
 * Hosts a single fragment whose class arrives in the launching intent. It passes along the extras
 * that ThemeListFragment or BrowserFragment read as arguments.
 */
package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class HomeTabActivity extends BaseActivity {
	public static Intent createIntent(Context context, Class<? extends Fragment> fragmentClazz) {
		Intent intent = new Intent(context, HomeTabActivity.class);
		// NEW_TASK lets a context that is not an activity, such as the application context, start
		// this activity.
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
		// Only the two fragment types checked below get extra arguments, and any other class gets
		// no extra values from this method.
		fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		if(ThemeListFragment.class.equals(fragmentClass)){
			fragmentArgs.putString("forum_show_type", intent.getStringExtra("forum_show_type"));
		}
		if(BrowserFragment.class.equals(fragmentClass)){
			fragmentArgs.putString("URL", intent.getStringExtra("URL"));
		}
	}
	/**
	 * 界面用 Activity 的 startActivityForResult 开出别的界面（论坛列表的发帖 6、主题 7，完善账号的 3、4、5），结果交给当前的 fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes that fit in the low 16 bits reach the fragment: 6 gives 6 >> 16 = 0 and is
		// forwarded, while 0x10006 gives 1 and is skipped.
		if (requestCode >> 16 == 0 && getCurrentFragment() != null) {
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected final void initFragment() {
		showFragment(fragmentClass, fragmentArgs);
	}
	
}
