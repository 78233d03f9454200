/*
 * Hosts a settings fragment named in the launch Intent; newShowDialogIntent fixes it to
 * SettingFragment and adds a flag asking it to open the avatar picker at once. parseIntent copies
 * the class and that flag into the inherited fields that initFragment passes to showFragment.
 * Activity results for request codes 8, 9 and 10 go to the current fragment instead of the default
 * handling.
 */
package com.evdavan.sdk.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.Logger;

public class ActivitySetting extends BaseActivity {

	/**
	 * @param context
	 * @param fragmentClazz Fragment类
	 */
	public static Intent newFragmentIntent(Context context, 
			Class<? extends Fragment> fragmentClazz){
		Intent intent = new Intent(context, ActivitySetting.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		return intent;
	}
	
	/**
	 * @see SettingFragment
	 * @param context
	 * @param needShow 是否需要弹出修改头像选择框
	 */
	public static Intent newShowDialogIntent(Context context, boolean needShow){
		Intent intent = new Intent(context, ActivitySetting.class);
		intent.putExtra("fragmentClazz", SettingFragment.class);
		intent.putExtra("showDialog", needShow);
		return intent;
	}
	
	@Override
	protected final void initFragment() {
		showFragment(fragmentClazz, bundle);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		fragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		
		boolean needShow = intent.getBooleanExtra("showDialog", false);
		// The flag is always stored, as false when the extra is absent, so SettingFragment can
		// read "showDialog" for any intent built here.
		bundle.putBoolean("showDialog", needShow);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // 头像选择相关的结果交给当前Fragment处理
        switch(requestCode) {
            case 9:
            case 8:
            case 10:
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
