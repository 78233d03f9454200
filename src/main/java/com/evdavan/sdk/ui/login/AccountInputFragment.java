/*
 * Collects an email address or phone number, checks its format locally, and then starts one of two
 * background tasks chosen by the mode read from the fragment arguments. onInitData must run before
 * onInitTitle and onInitView, since both switch on extraFragmentType and updateTempAccountType to
 * pick the title, hint and prefilled text. On confirm, modes 0 and 2 run CheckAccountTask and mode
 * 1 runs SendVerifyTask. Each task calls ApiClient in doInBackground and, in onSuccess, moves to
 * the next fragment with the account in its arguments. The saved fields carry the typed text and
 * focus across a configuration change.
 */
package com.evdavan.sdk.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.home.AccountVerifyFragment;
import com.evdavan.sdk.util.DeviceUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class AccountInputFragment extends BaseFragment2 {

	@Binding(description = "id", name = "lib_account")
	EditText accountInput;

	@Binding(description = "id", name = "lib_confirm")
	private Button confirmButton;

	/**
	 * Written by saveDataBeforeConfigurationChanged and read back by
	 * restoreDataFromLastConfiguration.
	 */
	private boolean savedFocus;

	private String savedAccount;

	/**
	 * Mode from the "extra_fragment_type" argument; without arguments it stays 0. The inner tasks
	 * read it too, so it must not change while a task runs.
	 */
	int extraFragmentType;

	/**
	 * Used only when extraFragmentType is 2; values other than 1 and 2 set no title and no hint.
	 */
	private int updateTempAccountType;

	/**
	 * Accepts only non-empty text that StringUtil2 reports as an email or a phone number; each
	 * kind of rejection shows its own toast and returns false.
	 */
	private boolean isValidInput(String account) {
		boolean isValid = false;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(mContext, getResString("SendEmailOrPhoneFragment_7"));
		} else if (StringUtil2.isEmail(account)
				|| StringUtil2.isPhone(account)) {
			isValid = true;
		} else {
			ToastUtil.show(mContext,
					getResString("SendEmailOrPhoneFragment_8"));
		}
		return isValid;
	}

	@Override
	protected void onInitData() {
		Bundle args = getArguments();
		if (args != null) {
			extraFragmentType = getArguments().getInt(
					"extra_fragment_type");
			updateTempAccountType = getArguments().getInt(
					"update_temp_account_type");
		}
	}

	@Override
	protected void onInitTitle(boolean haveTitle) {
		// The haveTitle argument is ignored and true is always passed, so a title bar is always
		// requested.
		super.onInitTitle(true);
		switch (extraFragmentType) {
		case 0:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_1"));
			break;
		case 1:
			mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_2"));
			break;
		case 2:
			switch (updateTempAccountType) {
			case 1:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_4"));
				break;
			case 2:
				mTitleLayout.setTitle(getResString("SendEmailOrPhoneFragment_3"));
				break;
			}
		}
	}

	@Override
	protected View onInitView(View container) {
		View view = mActivity
				.getLayoutInflater()
				.inflate(
						getResId("lib_fragment_send_email_or_phone",
								"layout"), null);
		// accountInput and confirmButton are not assigned anywhere else in this class, so they are
		// used only after this call.
		ViewInjector.inject(this, view);
		switch (extraFragmentType) {
		case 0:
			// Mode 0 prefills the device phone number from DeviceUtil2, while mode 1 leaves the
			// field empty and only sets a hint.
			accountInput.setText(DeviceUtil2.getPhoneNumber(mContext));
			break;
		case 1:
			accountInput.setHint(getResString("SendEmailOrPhoneFragment_forget_pwd_hint"));
			break;
		case 2:
			switch (updateTempAccountType) {
			case 1:
				accountInput.setText(DeviceUtil2.getPhoneNumber(mContext));
				accountInput.setHint(getResString("SendEmailOrPhoneFragment_6"));
				break;
			case 2:
				accountInput.setHint(getResString("SendEmailOrPhoneFragment_5"));
				break;
			}
		}
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are trimmed before validation, so the account is
				// checked and sent without them.
				String account = accountInput.getText().toString().trim();
				if (isValidInput(account)) {
					NetworkUtil2 networkUtil = NetworkUtil2
							.getInstance(mContext);
					// When no network is reported, the click ends here and no task starts.
					if (networkUtil.isNetworkAvailable()) {
						switch (extraFragmentType) {
						case 0:
						case 2:
							new CheckAccountTask(account).execute();
							break;
						case 1:
							// isValidInput has already passed, so the account is an email, giving
							// type 0, or a phone number, giving type 1.
							if (StringUtil2.isEmail(account)) {
								new SendVerifyTask(account, 0).execute();
							} else if (StringUtil2.isPhone(account)) {
								new SendVerifyTask(account, 1).execute();
							}
							break;
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Forgot-password mode: it checks the username first and goes on to the email or phone request
	 * chosen by type only when that check returns 10008.
	 */
	final class SendVerifyTask extends StandardResultTask {

		private String account;

		private int type;

		public SendVerifyTask(String account, int type) {
			super(mContext,
					getResString("SendEmailOrPhoneFragment_10"));
			this.account = account;
			this.type = type;
		}

		@Override
		protected Object doInBackground(Object... args) {
			ApiClient apiClient = new ApiClient(mContext);
			StandardBaseResult result = apiClient.checkUsername(account);
			if (result.getCode() == 10008) {
				switch (type) {
				case 0:
					result = apiClient.checkEmail(account);
					break;
				case 1:
					result = apiClient.requestPhoneCode(account);
					break;
				}
			} else if (result.getCode() == 0) {
				// A 0 from the username check is rewritten to code 1 with a message chosen by
				// type. Any other code is returned unchanged.
				result.setCode(1);
				switch (type) {
				case 0:
					result.setMessage(getResString("SendEmailOrPhoneFragment_11"));
					break;
				case 1:
					result.setMessage(getResString("SendEmailOrPhoneFragment_12"));
					break;
				}
			}
			return result;
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			// Forwards only the account; the mode values are not passed on.
			Bundle args = new Bundle();
			args.putString("account", account);
			switchFragment(PasswordForgotVerificationFragment.class,
					args);
		}
	}

	/**
	 * Modes 0 and 2. A phone number whose username check returns 0 gets a phone code requested. In
	 * mode 2, an email with 0 gets a verification email sent for the current account. In mode 0,
	 * an email returns the username check result unchanged.
	 */
	final class CheckAccountTask extends StandardResultTask {

		private String account;

		public CheckAccountTask(String account) {
			super(mContext,
					getResString("SendEmailOrPhoneFragment_9"));
			this.account = account;
		}

		@Override
		protected Object doInBackground(Object... args) {
			ApiClient apiClient = new ApiClient(mContext);
			StandardBaseResult result = apiClient.checkUsername(account);
			if (result.getCode() == 0
					&& StringUtil2.isPhone(account)) {
				result = apiClient.requestPhoneCode(account);
			} else if (extraFragmentType == 2
					&& StringUtil2.isEmail(account)
					&& result.getCode() == 0) {
				Account currentAccount = mCorePlatform.getAccount(mContext);
				result = apiClient.sendEmailVerify(currentAccount, account);
			}
			return result;
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			// Mode 0 goes to SetUserInfoFragment for an email and to RegisterVerificationFragment
			// otherwise. Mode 2 always goes to AccountVerifyFragment, and both forward the account
			// and both mode values.
			if (extraFragmentType == 0) {
				Bundle args = new Bundle();
				args.putString("account", account);
				args.putInt("extra_fragment_type", extraFragmentType);
				args.putInt("update_temp_account_type", updateTempAccountType);
				if (StringUtil2.isEmail(account)) {
					switchFragment(SetUserInfoFragment.class, args);
				} else {
					switchFragment(RegisterVerificationFragment.class, args);
				}
			} else if (extraFragmentType == 2) {
				Bundle args = new Bundle();
				args.putString("account", account);
				args.putInt("extra_fragment_type", extraFragmentType);
				args.putInt("update_temp_account_type", updateTempAccountType);
				switchFragment(AccountVerifyFragment.class, args);
			}
		}

	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// An empty saved account is skipped, so restoring never writes an empty string into the
		// field.
		if (!TextUtils.isEmpty(savedAccount)) {
			accountInput.setText(savedAccount);
		}
		if (savedFocus) {
			accountInput.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Empty text is stored as "" instead of keeping an earlier value, so a field cleared
		// before rotation is not brought back.
		if (!TextUtils.isEmpty(accountInput.getText().toString())) {
			savedAccount = accountInput.getText().toString();
		} else {
			savedAccount = "";
		}
		savedFocus = accountInput.isFocused();
	}

}
