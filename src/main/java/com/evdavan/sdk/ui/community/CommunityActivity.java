/*
 * Hosts one community fragment, chosen by the class passed in the intent. The static builders
 * store the fragment class and its data as extras. parseIntent turns those extras into the args
 * bundle, copying only the keys the chosen class uses, and initFragment shows that class with
 * those args. Without a logged-in account nothing is parsed and a login prompt is shown instead.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.BaseActivity;

/**
 * 通用的FragmentActivity. intent中携带fragmentClazz参数
 * 来启动不同的Fragment.
 */
public class CommunityActivity extends BaseActivity {
    
    public static Intent createIntent(Context context, Section subject,Theme theme) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("subject", subject);
        intent.putExtra("theme", theme);
        // Class is Serializable, so the fragment class travels as an extra and parseIntent reads
        // it back with getSerializableExtra.
        intent.putExtra("fragmentClazz", ThemeDetailFragment.class);
        return intent;
    }
    
    /**
     * 启动不需要额外参数的Fragment时调用此方法
     */
    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> fragmentClazz) {
        Intent intent = new Intent(context, CommunityActivity.class);
        intent.putExtra("fragmentClazz", fragmentClazz);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 请求码 8 和 9 的返回结果直接交给当前fragment处理
        if (requestCode == 9
                || requestCode == 8) {
            // getCurrentFragment must return a fragment whenever request code 8 or 9 comes back,
            // or this call throws.
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void initFragment() {
        showFragment(fragmentClass, args);
    }

    @Override
    protected final void parseIntent(final Intent intent) {

        // Returns before fragmentClass and args are filled, so the intent's extras are ignored for
        // a logged-out user.
        if(sdkCore.getAccount(mContext)==null){
        	showLoginRequired();
        	return;
        }
        
        fragmentClass = (Class)intent.getSerializableExtra("fragmentClazz");
        
        if (ThemeDetailFragment.class.equals(fragmentClass)) {
            args.putParcelable("subject", intent.getParcelableExtra("subject"));
            args.putParcelable("theme", intent.getParcelableExtra("theme"));
        }
        
        if (PublishNewThemeFragment.class.equals(fragmentClass)) {
            // Missing extras fall back to 0 for fid, uid and friendSource.
            args.putInt("fid", intent.getIntExtra("fid", 0));
        }
        
        if (UserProfileFragment.class.equals(fragmentClass)) {
            args.putLong("uid", intent.getLongExtra("uid", 0));
            args.putInt("friendSource", intent.getIntExtra("friendSource", 0));
            args.putParcelable("friend", intent.getParcelableExtra("friend"));
            
        }
        
        if (ImagePreviewFragment.class.equals(fragmentClass)) {
            args.putString("BITMAP_PATH", intent.getStringExtra("BITMAP_PATH"));
        }
        
        if(TopThemeListFragment.class.equals(fragmentClass)){
        	args.putParcelable("subject", intent.getParcelableExtra("subject"));
        }
        
        // Copied for every fragment class, defaulting to false.
        boolean showDialog = intent.getBooleanExtra("showDialog", false);
        args.putBoolean("showDialog", showDialog);
    }
}
