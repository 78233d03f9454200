/*
 * Hosts one share fragment. createIntent stores the fragment class in the intent. parseIntent
 * copies only the extras that class reads into fragmentArgs, and initFragment then shows the class
 * with those arguments.
 */
package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class ShareActivity extends BaseActivity {

	public static Intent createIntent(Context context, Class<? extends Fragment> cls) {
		final Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("fragmentClazz", cls);
		return intent;
	}

	@Override
	protected final void initFragment() {
		showFragment(fragmentClass, fragmentArgs);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		// The class comes from the fragmentClazz extra set by createIntent. The checks below
		// compare it by identity against each known fragment class.
		fragmentClass = (Class<Fragment>) intent.getSerializableExtra("fragmentClazz");
		final Class<?> cls = fragmentClass;
		// Only ShareMethodPickerFragment keeps the existing window background; any other class,
		// known or not, gets the lib_white colour. An extra missing from the intent is stored as
		// null.
		if (ShareMethodPickerFragment.class == cls) {
			fragmentArgs.putString("share_title", intent.getStringExtra("share_title"));
			fragmentArgs.putString("share_url", intent.getStringExtra("share_url"));
			fragmentArgs.putString("share_content", intent.getStringExtra("share_content"));
			fragmentArgs.putString("share_pic_url", intent.getStringExtra("share_pic_url"));
            fragmentArgs.putString("share_pic_path", intent.getStringExtra("share_pic_path"));
        } else {
			getWindow().setBackgroundDrawableResource(getResId("lib_white", "color"));
		}

		if (SinaWeiboShareFragment.class == cls) {
			fragmentArgs.putString("share_content", intent.getStringExtra("share_content"));
			fragmentArgs.putString("share_pic_path", intent.getStringExtra("share_pic_path"));
		}

		// share_summary is copied only for QqWeiboShareFragment.
		if (QqWeiboShareFragment.class == cls) {
			fragmentArgs.putString("share_title", intent.getStringExtra("share_title"));
			fragmentArgs.putString("share_url", intent.getStringExtra("share_url"));
			fragmentArgs.putString("share_content", intent.getStringExtra("share_content"));
			fragmentArgs.putString("share_pic_url", intent.getStringExtra("share_pic_url"));
			fragmentArgs.putString("share_summary", intent.getStringExtra("share_summary"));
		}
	}
}
