/*
 * Shows the current account's nickname, email, phone and avatar and routes each row to the screen
 * that edits it. onInitData loads the account, registers for account updates and creates the
 * PhotoPicker; onInitView binds views, then fills them and attaches click handlers. Updates pushed
 * through onAccountDataUpdate refresh the views and replace the held account, and onDetach
 * unregisters. Results arriving in onActivityResult are either uploaded or passed to
 * PhotoPicker.handleCropResult.
 */
package com.evdavan.sdk.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.community.PhotoPicker;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ViewInjector;

public class SettingFragment extends BaseFragment2 implements
AccountManager2.AccountListener{
	@Binding(name="lib_setting_avatar", description="id")
	private ImageView mAvatarImageView;
	@Binding(name="lib_rl_avatar", description="id")
	private RelativeLayout mAvatarLayout;
	@Binding(name="lib_rl_name", description="id")
	private RelativeLayout mNameLayout;
	@Binding(name="lib_rl_email", description="id")
	private RelativeLayout mEmailLayout;
	@Binding(name="lib_rl_phonenum", description="id")
	private RelativeLayout mPhoneNumLayout;
	@Binding(name="lib_rl_modifypwd", description="id")
	private RelativeLayout mModifyPwdLayout;
	@Binding(name="lib_set_or_modify_pwd", description="id")
	private TextView mSetOrModifyPwdTextView;
	@Binding(name="lib_bind_layout", description="id")
	private RelativeLayout mBindLayout;
	
	@Binding(name="lib_nickname", description="id")
	private TextView mNicknameTextView;
	@Binding(name="lib_email", description="id")
	private TextView mEmailTextView;
	@Binding(name="lib_phonenum", description="id")
	private TextView mPhoneTextView;
	
	
	/**
	 * Set from the "showDialog" argument; when true the picker dialog opens as soon as the view is
	 * built.
	 */
	private boolean isShowDialog = false;
	private PhotoPicker mPhotoSelect;
	private Account mAccount;
	
	@Override
	protected void onInitTitle(boolean showBack) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("SettingFragment_1"));
	}

	@Override
	protected View onInitView(View view) {
		view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_setting", "layout"), null);
		ViewInjector.inject(this, view);
		
		// mPhotoSelect is created in onInitData, so this relies on that having run before
		// onInitView.
		if (isShowDialog) {
			mPhotoSelect.showDialog();
		}
		setViewData(mAccount);
		setViewActions();
		
		return view;
	}

	private void setViewActions() {
		mAvatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoSelect.showDialog();
			}
		});
		mNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(ModifyNickFragment.class, null);
			}
		});
		mEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no account or no email, opens ActivityBind on BindEmailFragment with a null
				// account; otherwise on CancelBindFragment with the current email.
				if (mAccount == null || StringUtil2.isEmpty(mAccount.getEmail())) {
					Intent next = ActivityBind.newIntent(mContext, 
							BindEmailFragment.class, null);
					startActivity(next);
				} else{
					Intent next = ActivityBind.newIntent(mContext, 
							CancelBindFragment.class, mAccount.getEmail());
					startActivity(next);
				}
			}
		});
		mPhoneNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same choice as the email row, keyed on the phone number.
				if (mAccount == null || StringUtil2.isEmpty(mAccount.getPhone())) {
					Intent next = ActivityBind.newIntent(mContext, 
							BindPhoneFragment.class, null);
					startActivity(next);
				} else{
					Intent next = ActivityBind.newIntent(mContext, 
							CancelBindFragment.class, mAccount.getPhone());
					startActivity(next);
				}
			}
		});
		mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a loaded account with no password goes to InitPasswordFragment marked
				// "setting"; a null account also goes to ModifyPasswordFragment.
				if (mAccount != null && !mAccount.isHasPwd()) {
					Bundle data = new Bundle();
					data.putString("comeFrom", "setting");
					switchFragment(InitPasswordFragment.class, data);
				}else{
					switchFragment(ModifyPasswordFragment.class, null);
				}
			}
		});
		mBindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(BindThirdPlatformFragment.class, null);
			}
		});
	}

	@Override
	protected void onInitData() {
		// Paired with removeAccountListener in onDetach.
		AccountManager2.getInstance().addAccountListener(this);
		
		mAccount = mCorePlatform.getAccount(mContext);
		// getArguments() must be non-null here; ActivitySetting's parseIntent always puts this key
		// into the bundle it passes to showFragment.
		isShowDialog = getArguments().getBoolean("showDialog", false);
		
		mPhotoSelect = new PhotoPicker(mContext);
	}
	
	private void uploadAvatar(Intent data){
		// data must be non-null here; its "save-path" extra is logged and passed on to the
		// platform call.
		String imgPath = data.getStringExtra("save-path");
		Logger.log("filePath:"+imgPath);
		mCorePlatform.unbindAccount(mContext, imgPath, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Three cases: no password and nothing bound hides the row; no password with an email or
		// phone bound shows it with the set text; a password, or no account, shows it with the
		// modify text.
		if (mAccount != null && !mAccount.isHasPwd()) {
			mSetOrModifyPwdTextView.setText(getResString("SettingFragment_set_pwd"));
			if(!mAccount.isHasBindEmailOrPhone()){
				mModifyPwdLayout.setVisibility(View.GONE);
			}else {
				mModifyPwdLayout.setVisibility(View.VISIBLE);
			}
		} else {
			mModifyPwdLayout.setVisibility(View.VISIBLE);
			mSetOrModifyPwdTextView.setText(getResString("SettingFragment_modify_pwd"));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AccountManager2.getInstance().removeAccountListener(this);
	}
	
	private void setViewData(Account data){
		if (data != null) {
			// The pushed account replaces mAccount, so click handlers and the next onResume use
			// the latest data.
			this.mAccount = data;
			
			mNicknameTextView.setText(data.getNick());
            // Empty email, phone or avatar values leave the view's current content unchanged
            // rather than clearing it.
            if (!StringUtil2.isEmpty(data.getEmail())) {
                mEmailTextView.setText(data.getEmail());
            }
            if (!StringUtil2.isEmpty(data.getPhone())) {
                mPhoneTextView.setText(data.getPhone());
            }
            if(!StringUtil2.isEmpty(data.getAvatar())){
            	ImageLoader.getInstance(mContext).showCachedHead(mAvatarImageView, data.getAvatar());
            }
			
		}
	}
	
	@Override
	public void onAccountDataUpdate(Account data) {
		setViewData(data);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. Code 10 uploads; any other code, including 8 and 9 forwarded
		// by ActivitySetting, goes to handleCropResult.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 10) {
				uploadAvatar(data);
			}else {
				mPhotoSelect.handleCropResult(requestCode, data);
			}
		}
	}
}
