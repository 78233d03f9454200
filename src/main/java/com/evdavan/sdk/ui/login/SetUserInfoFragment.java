/*
 * Reads an account and two mode values from its arguments, shows the account in red inside an
 * explanatory line, and on confirm validates a name and password before running SaveUserInfoTask.
 * In mode 0 the task registers a new account, stores it as current and then starts the activation
 * check. In mode 2 it writes the new user name, nick and password onto the current account, saves
 * it, and finishes the activity with result 1. onInitView must run before any task is built,
 * because it sets the progress message the task shows.
 */
package com.evdavan.sdk.ui.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.io.UnsupportedEncodingException;

public class SetUserInfoFragment extends BaseFragment2 {

	@Binding(description = "id", name = "lib_name")
	EditText nameInput;

	@Binding(description = "id", name = "lib_password")
	EditText passwordInput;

	@Binding(description = "id", name = "lib_account")
	private TextView accountView;

	@Binding(description = "id", name = "lib_confirm")
	private Button confirmButton;

	private String account;

	/**
	 * Mode from "extra_fragment_type": 0 registers and 2 upgrades the current account. With any
	 * other value no title or progress message is set, and the task returns null without calling
	 * the server.
	 */
	private int fragmentType;

	private int updateTempAccountType;

	private boolean nameFocused;

	private boolean passwordFocused;

	private String savedName;

	private String savedPassword;

	/**
	 * Set in onInitView and read when SaveUserInfoTask is constructed; it stays null for modes
	 * other than 0 and 2.
	 */
	private String progressMessage;

	/**
	 * Lengths count GBK bytes, not characters: ASCII takes one byte and common Chinese characters
	 * take two. So the name "abc" (3 bytes) fails, while two Chinese characters (4 bytes) pass.
	 * The password must be 6 to 16 bytes, and empty fields are reported first with their own
	 * toast.
	 */
	final boolean checkInput(String name, String password) {
		boolean isValid = false;
		if (StringUtil2.isEmpty(name) || StringUtil2.isEmpty(password)) {
			ToastUtil.show(mContext,
					getResString("SetUserInfoFragment_10"));
		} else {
			try {
				if (name.getBytes("GBK").length < 4
						|| name.getBytes("GBK").length > 16) {
					ToastUtil.show(mContext,
							getResString("SetUserInfoFragment_11"));
				} else if (password.getBytes("GBK").length < 6
						|| password.getBytes("GBK").length > 16) {
					ToastUtil.show(mContext,
							getResString("SetUserInfoFragment_13"));
				} else {
					isValid = true;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Without the encoding the length checks are skipped
				isValid = true;
			}
		}
		return isValid;
	}

	@Override
	protected void onInitData() {
		Bundle args = getArguments();
		if (args != null) {
			account = args.getString("account");
			fragmentType = args.getInt("extra_fragment_type");
			updateTempAccountType = args.getInt("update_temp_account_type");
		}
	}

	@Override
	protected void onInitTitle(boolean haveTitle) {
		super.onInitTitle(true);
		switch (fragmentType) {
		case 0:
			mTitleLayout.setTitle(getResString("SetUserInfoFragment_1"));
			break;
		case 2:
			switch (updateTempAccountType) {
			case 1:
				mTitleLayout.setTitle(getResString("SetUserInfoFragment_3"));
				break;
			case 2:
				mTitleLayout.setTitle(getResString("SetUserInfoFragment_2"));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected View onInitView(View containerView) {
		View view = mActivity.getLayoutInflater().inflate(
						getResId("lib_fragment_set_user_info", "layout"), null);
		ViewInjector.inject(this, view);
		StringBuilder content = new StringBuilder(
				getResString("SetUserInfoFragment_4"));
		if (StringUtil2.isEmail(account)) {
			content.append(getResString("SetUserInfoFragment_5"));
		} else if (StringUtil2.isPhone(account)) {
			content.append(getResString("SetUserInfoFragment_6"));
		}
		content.append(account);
		content.append(getResString("SetUserInfoFragment_7"));
		// from and to bracket the first occurrence of the account; at index 12 with length 7, the
		// red span covers characters 12 to 18.
		int from = content.indexOf(account);
		int to = from + account.length();
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				content);
		spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
				from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		accountView.setText(spannableStringBuilder);
		switch (fragmentType) {
		case 0:
			progressMessage = getResString("SetUserInfoFragment_9");
			break;
		case 2:
			progressMessage = getResString("SetUserInfoFragment_8");
			break;
		}
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString().trim();
				// The password is trimmed as well, so surrounding spaces never count toward its 6
				// to 16 bytes.
				String password = passwordInput.getText().toString().trim();
				if (checkInput(name, password)) {
					NetworkUtil2 networkUtils = NetworkUtil2
							.getInstance(mContext);
					if (networkUtils.isNetworkAvailable()) {
						new SaveUserInfoTask(name, password).execute();
					}
				}
			}
		});
		return view;
	}

	final class SaveUserInfoTask extends StandardResultTask {

		private String name;

		private String password;

		public SaveUserInfoTask(String name, String password) {
			super(mContext, progressMessage);
			this.name = name;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			ApiClient apiClient = new ApiClient(mContext);
			StandardBaseResult result = null;
			switch (fragmentType) {
			case 0:
				// Only a code 0 with an Account payload is marked platform 0 and stored as the
				// current account before onSuccess runs.
				result = apiClient.register(SetUserInfoFragment.this.account,
						name, password);
				if (result.getCode() == 0 && result.getResult() != null) {
					Account account = (Account) result.getResult();
					account.setPlatform((short) 0);
					AccountManager2
							.getInstance()
							.saveCurrentAccount(mContext, account);
				}
				break;
			case 2:
				// Mode 2 edits the current Account in place: the entered account becomes its user
				// name and, depending on its format, its email or phone.
				Account currentAccount = mCorePlatform.getAccount(mContext);
				currentAccount.setUserName(SetUserInfoFragment.this.account);
				currentAccount.setNick(name);
				currentAccount.setPlatform((short) 0);
				if (StringUtil2.isEmail(SetUserInfoFragment.this.account)) {
					currentAccount.setEmail(SetUserInfoFragment.this.account);
				}
				if (StringUtil2.isPhone(SetUserInfoFragment.this.account)) {
					currentAccount.setPhone(SetUserInfoFragment.this.account);
				}
				result = apiClient.registerAccount(currentAccount, password);
				// Only on code 0 is the account flagged as having a password and saved through
				// AccountManager2.
				if (result.getCode() == 0) {
					currentAccount.setHasPwd(true);
					AccountManager2
							.getInstance()
							.saveCurrentAccount(mContext,currentAccount);
				}
				break;
			}
			return result;
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			switch (fragmentType) {
			case 0:
				AccountLoginHelper.getInstance().checkActivation(mContext);
				break;
			case 2:
				// Returns result code 1 to the activity that started this one, then closes it.
				getActivity().setResult(1);
				getActivity().finish();
				break;
			}
		}

	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		super.restoreDataFromLastConfiguration();
		// Empty saved values are skipped. When both focus flags are set, the password's
		// requestFocus runs last and keeps the focus.
		if (!TextUtils.isEmpty(savedName)) {
			nameInput.setText(savedName);
		}
		if (nameFocused) {
			nameInput.requestFocus();
		}
		if (!TextUtils.isEmpty(savedPassword)) {
			passwordInput.setText(savedPassword);
		}
		if (passwordFocused) {
			passwordInput.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		super.saveDataBeforeConfigurationChanged();
		// Each field is saved together with its focus flag; empty text is stored as "".
		if (!TextUtils.isEmpty(nameInput.getText().toString())) {
			savedName = nameInput.getText().toString();
		} else {
			savedName = "";
		}
		nameFocused = nameInput.isFocused();
		if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
			savedPassword = passwordInput.getText().toString();
		} else {
			savedPassword = "";
		}
		passwordFocused = passwordInput.isFocused();
	}
}
