/*
 * Starts and hosts the login fragments, sending the fragment class, a platform code and optional
 * extras through the launch intent. On creation, parseIntent reads these back and copies the ones
 * each known fragment needs into fragmentArgs. It also applies a slide-up animation whenever the
 * platform is not 0, and finishing slides down under the same rule. The start methods differ in
 * whether tracked activities are closed first, whether a new task is used, and whether a result is
 * expected.
 */
package com.evdavan.sdk.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.ActivityTracker;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.setting.WebViewBindThirdPartyFragment;

/**
 * 帐户登录
 */
public class ActivityLogin extends BaseActivity {

	/**
	 * This is what parseIntent gets when no platform extra is present. Because it is non-zero,
	 * such launches animate.
	 */
	private short defaultPlatform = -1;
	private short platform;

	/**
	 * 开始帐户登录
	 *
	 */
	public static void startFragment(Context context, Class<? extends  Fragment> fragmentClazz) {
		// Every tracked activity is closed first. The new-task flag below lets a non-Activity
		// context start this screen.
		ActivityTracker.getInstance().finishAll();
		// Platform 3 is passed here, so parseIntent applies the slide-up animation and finishing
		// slides down.
		Intent intent = createFragmentIntent(context, fragmentClazz, (short) 3);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 开始帐户登录
	 *
	 */
	public static void startFragmentForPlatform(Context context, Class<? extends  Fragment> fragmentClazz, short platform) {
		Intent intent = createFragmentIntent(context, fragmentClazz, platform);
		context.startActivity(intent);
	}

	/**
	 * 开始帐户登录
	 *
	 */
	public static void startFragmentWithAccount(Context context, Class<? extends  Fragment> fragmentClazz,short platform , String account) {
		Intent intent = createFragmentIntent(context, fragmentClazz, platform);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}
	
	/**
	 * 开始帐户登录
	 *
	 */
	public static void startFragmentNewTask(Context context, Class<? extends  Fragment> fragmentClazz) {
		ActivityTracker.getInstance().finishAll();
		// Platform 0 means no slide animation when opening or closing.
		Intent intent = createFragmentIntent(context, fragmentClazz, (short) 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startFragmentForResult(Context context, Class<? extends  Fragment> fragmentClazz, short platform) {
		Intent intent = createFragmentIntent(context, fragmentClazz, platform);
		// ThirdLoginFragment checks this action type to pick the account-setting URLs and to set
		// result 2 after a successful bind. The context must be an Activity, because the result is
		// requested with code 3.
		intent.putExtra("action_type", "account_type_complete");
		((Activity)context).startActivityForResult(intent, 3);
	}	
	
	/**
	 * The extra keys here must match those read back in parseIntent.
	 */
	private static Intent createFragmentIntent(Context context, Class<? extends  Fragment> fragmentClazz, short platform) {
		Intent intent = new Intent(context, ActivityLogin.class);
		intent.putExtra("fragmentClazz", fragmentClazz);
		intent.putExtra("platform", platform);
		return intent;
	}

	@Override
	protected final void initFragment() {
		showFragment(fragmentClass, fragmentArgs);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
		platform = intent.getShortExtra("platform", defaultPlatform);
		// Only the two login fragments receive platform, account and action type. An extra that is
		// absent is stored as null.
		if (ThirdLoginFragment.class.equals(fragmentClass)
				|| LocalLoginFragment.class.equals(fragmentClass)) {
			fragmentArgs.putShort("platform", platform);
			fragmentArgs.putString("account", intent.getStringExtra("account"));
			fragmentArgs.putString("action_type", intent.getStringExtra("action_type"));
		}
		if (WebViewBindThirdPartyFragment.class.equals(fragmentClass)) {
			// The bind type defaults to 2 when the extra is absent.
			fragmentArgs.putShort("extra_bind_type", intent.getShortExtra("extra_bind_type", (short) 2));
			fragmentArgs.putParcelable("extra_share_info", intent.getParcelableExtra("extra_share_info"));
		}
		// Example: startFragmentNewTask passes 0 and opens without animation, while a launch with
		// no platform extra gets -1 and animates.
		if (platform != 0) {
			applyAnimation(getResId("lib_slide_up_in", "anim"));
		}
	}
	
	/**
	 * Uses the same non-zero rule as parseIntent. It is called from finishActivity and from
	 * ThirdLoginFragment's close button.
	 */
	public final void animateExit(Short platform) {
		if (platform != 0)
			applyAnimation(getResId("lib_slide_down_out", "anim"));
	}
	
	@Override
	public final void finishActivity() {
		super.finishActivity();
		animateExit(platform);
	}
}
