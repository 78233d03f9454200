/*
 * Shows an account-and-password login form, optionally prefilled from an "account" argument, and
 * starts a background password login once both fields are filled. onInitData reads the argument,
 * onInitView inflates the layout, fills the @Binding fields and wires the three buttons, and
 * LocalLoginTask runs the login off the UI thread and then the activation check.
 * saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration carry the typed text and
 * focus across a configuration change through the saved* and *Focused fields.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class LocalLoginFragment extends BaseFragment2 {

	@Binding(name = "lib_account", description = "id")
	EditText accountEdit;
	@Binding(name = "lib_forget_password", description = "id")
	private TextView forgetPasswordView;
	@Binding(name = "lib_register", description = "id")
	private Button registerButton;
	@Binding(name = "lib_password", description = "id")
	EditText passwordEdit;
	@Binding(name = "lib_login_button", description = "id")
	private Button loginButton;

	/**
	 * Holds the argument value at start and, after a save, the text typed before a configuration
	 * change; an empty string means there is nothing to restore.
	 */
	private String savedAccount;
	private boolean accountFocused;
	private String savedPassword;
	private boolean passwordFocused;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		if (getArguments() != null) {
			savedAccount = this.getArguments().getString("account");
		}
	}

	@Override
	protected void onInitTitle(boolean isLandscape) {
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString("LocalLoginFragment_1"));
	}

	@Override
	protected View onInitView(View view) {
		View root = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_local_login", "layout"), null);
		// The bound fields stay null until injection fills them from this root, so every use of
		// them must come after this call.
		ViewInjector.inject(this, root);
		if (!TextUtils.isEmpty(savedAccount)) {
			accountEdit.setText(savedAccount);
		}
		// 忘记密码
		forgetPasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same ActivityRegister entry as the register button below; only the integer
				// passed differs, 1 here and 0 there.
				ActivityRegister.startFragment(mContext, 1);
			}
		});

		// 注册
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityRegister.startFragment(mContext, 0);
			}
		});

		// 登陆
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				String password = passwordEdit.getText().toString().trim();
				// A fixed special account string only shows the SDK version resource in a toast
				// and never logs in; because it is tested before the empty check, the password may
				// be blank in that case.
				if ("\u8001\u864eSDK-Version".equals(account)) {
					ToastUtil.show(mContext, "\u8001\u864eSDK-Version:" + getResString("lib_laohusdk_version"));
				}
				else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					ToastUtil.show(mContext, getResString("LocalLoginFragment_2"));
				}
				else {
					// The task is created only when NetworkUtil2 reports a usable network;
					// otherwise the click ends here.
					if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
						new LocalLoginTask(mContext, account, password).execute();
					}
				}
			}
		});
		return root;
	}

	/**
	 * Passes its progress text to StandardResultTask, does the login call in doInBackground, and
	 * runs the activation check in onSuccess; whether onSuccess runs is decided by
	 * StandardResultTask from the returned result.
	 */
	final class LocalLoginTask extends StandardResultTask {
		private String account;
		private String password;

		public LocalLoginTask(Context context, String account, String password) {
			super(context, LocalLoginFragment.this.getResString("LocalLoginFragment_3"));
			this.account = account;
			this.password = password;
		}

		@Override
		protected StandardBaseResult doInBackground(Object... params) {
			return AccountLoginHelper.getInstance().loginByPassword(LocalLoginFragment.this.mContext, account, password);
		}

		@Override
		protected void onSuccess(StandardBaseResult result) {
			AccountLoginHelper.getInstance().checkActivation(LocalLoginFragment.this.mContext);
		}
	}

	@Override
	protected void restoreDataFromLastConfiguration() {
		if (!TextUtils.isEmpty(savedAccount)) {
			accountEdit.setText(savedAccount);
		}
		if (accountFocused) {
			accountEdit.requestFocus();
		}
		if (!TextUtils.isEmpty(savedPassword)) {
			passwordEdit.setText(savedPassword);
		}
		if (passwordFocused) {
			passwordEdit.requestFocus();
		}
	}

	@Override
	protected void saveDataBeforeConfigurationChanged() {
		// Empty text is stored as "" instead of null, so the isEmpty test in restore skips it
		// either way.
		if (!TextUtils.isEmpty(accountEdit.getText())) {
			savedAccount = accountEdit.getText().toString();
		}
		else {
			savedAccount = "";
		}
		// Only one field can hold focus, so at most one of the two focus flags is true when
		// restore runs.
		accountFocused = accountEdit.isFocused();

		if (!TextUtils.isEmpty(passwordEdit.getText())) {
			savedPassword = passwordEdit.getText().toString();
		}
		else {
			savedPassword = "";
		}
		passwordFocused = passwordEdit.isFocused();
	}
}
