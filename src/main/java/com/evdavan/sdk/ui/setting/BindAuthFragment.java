/*
 * Confirms an email or phone number with a code and then stores it on the current account.
 * requestCode and verifyCode each call the email API when StringUtil2.isEmail accepts the value
 * and the phone API otherwise. onVerifySuccess then updates the platform's account, saves it and
 * notifies listeners before moving to the password setup or unbind screen.
 */
package com.evdavan.sdk.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.ui.BaseVerificationFragment;
import com.evdavan.sdk.util.StringUtil2;

/**
 * 邮箱、手机号验证
 */
public class BindAuthFragment extends BaseVerificationFragment{

	/**
	 * Does nothing when no account is loaded. An account without a password goes on to
	 * InitPasswordFragment marked "binding"; one with a password goes to CancelBindFragment with
	 * bindEmailOrPhoneState set.
	 */
	@Override
	protected final void onVerifySuccess(String phoneOrEmail) {
		final Account account = mCorePlatform.getAccount(mContext);
		
		if (account != null) {
			if (StringUtil2.isEmail(phoneOrEmail)) {
				account.setEmail(phoneOrEmail);
				mCorePlatform.setAccount(account);
				AccountManager2.getInstance(mContext).updateEmail(account);//保存邮箱
			}else{
				account.setPhone(phoneOrEmail);
				mCorePlatform.setAccount(account);
				AccountManager2.getInstance(mContext).updatePhone(account);//保存手机号
			}
			// Fully qualified because the imported AccountManager2 is the db one; this login one
			// is where SettingFragment registers its listener.
			com.evdavan.sdk.login.AccountManager2.getInstance().notifyAccountUpdate(account);//通知更新
			Bundle data = new Bundle();
			data.putString("account", phoneOrEmail);
			if (!account.isHasPwd()) {
				data.putString("comeFrom", "binding");
				switchFragment(InitPasswordFragment.class, data);
			}else{
				data.putBoolean("bindEmailOrPhoneState", true);
				switchFragment(CancelBindFragment.class, data);
			}
		}
	}

	@Override
	protected final StandardBaseResult<?> verifyCode(String phone, String authcode) {
		StandardBaseResult<?> resultData;
		ApiClient client = new ApiClient(mContext);
		// The parameter named phone may hold an email here; this check alone picks the endpoint.
		if(StringUtil2.isEmail(phone)){
			resultData = client.changeEmail(mCorePlatform.getAccount(mContext), phone, authcode);
		} else{
			resultData = client.changePhone(mCorePlatform.getAccount(mContext), phone, authcode);
		}
		return resultData;
	}

	@Override
	protected void onInitTitle(boolean showBack) {
		super.onInitTitle(true);
		if (StringUtil2.isEmail(account)) {
			mTitleLayout.setTitle(getResString("BindAuthFragment_1"));
		} else {
			mTitleLayout.setTitle(getResString("BindAuthFragment_2"));
		}
	}

	@Override
	protected final StandardBaseResult<?> requestCode(String account) {
		StandardBaseResult<?> resultData = null;
		ApiClient client = new ApiClient(mContext);
		// An empty account sends nothing and returns null.
		if(!TextUtils.isEmpty(account)){
			if (StringUtil2.isEmail(account)) {
				resultData = client.sendEmailVerify(mCorePlatform.getAccount(mContext), account);
			} else {
				resultData = client.sendPhoneVerify(mCorePlatform.getAccount(mContext), account);
		    }
		}
		return resultData;
	}

}
