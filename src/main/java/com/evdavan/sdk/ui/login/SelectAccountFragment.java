/*
 * Shows the current account with its platform icon and lets the user pick another stored account
 * from a popup list, delete one, or log in with the selected one. onInitData reads the current
 * account and creates the popup, onInitView binds views and listeners, and onResume reloads the
 * stored list into the accounts list that the adapter also displays. SelectedAccountLoginTask logs
 * in in the background; for a result other than 1 it opens the login screen matching the account's
 * platform. Deleting the last account switches to StartAccountFragment2.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public class SelectAccountFragment extends StartAccountFragment {

	@Binding(name = "lib_selected_account_layout", description = "id")
	private View selectedAccountLayout;
	@Binding(name = "lib_platform_tip", description = "id")
	private ImageView platformIcon;
	@Binding(name = "lib_name", description = "id")
	TextView nameView;
	@Binding(name = "lib_select_account_layout", description = "id")
	private View selectAccountLayout;
	@Binding(name = "lib_popup_window_anchor", description = "id")
	private View popupAnchor;
	@Binding(name = "lib_login_layout", description = "id")
	private View loginLayout;
	@Binding(name = "lib_local_login", description = "id")
	protected TextView localLoginView;
	AccountListAdapter accountAdapter;
	protected HiddenPopUp accountPopup;
	/**
	 * The same List instance is handed to the adapter, and after the first load onResume refills
	 * it in place so the adapter keeps seeing current data.
	 */
	List<Account> accounts;
	Account selectedAccount;

	/**
	 * An unlisted platform value leaves the previous icon in place.
	 */
	final void updatePlatformIcon(short platform) {
		switch (platform) {
		case Account.PLATFORM_TEMP:
			platformIcon.setImageResource(getResId("lib_nick_icon_temp", "drawable"));
			break;
		case Account.PLATFORM_PWRD:
			platformIcon.setImageResource(getResId("lib_platform_tip_pwrd", "drawable"));
			break;
		case Account.PLATFORM_QQ:
			platformIcon.setImageResource(getResId("lib_platform_tip_qq", "drawable"));
			break;
		case Account.PLATFORM_SINA:
			platformIcon.setImageResource(getResId("lib_platform_tip_sina", "drawable"));
			break;
		case Account.PLATFORM_EVDAVAN:
			platformIcon.setImageResource(getResId("lib_platform_tip_evdavan", "drawable"));
			break;
		default:
			break;
		}
	}

	final void refreshSelectedAccount() {
		if (selectedAccount != null) {
			updatePlatformIcon(selectedAccount.getPlatform());
			nameView.setText(selectedAccount.getNick());
		}
		else {
			nameView.setText("");
		}
	}

	final void showAccountPopup() {
		if (accounts != null && accounts.size() > 0) {
			// The popup is 4dp wider than the selected-account row, and its width is measured each
			// time it opens.
			accountPopup.setPopupWindowWidth(selectedAccountLayout.getWidth() + DensityUtil.dip2px(mContext, 4));
			// 控制一屏显示4个Account
			if (accounts != null && accounts.size() >= 4) {
				// With four or more accounts the height is fixed at four 50dp rows; at density 2
				// that is 100px times 4, or 400px, and longer lists scroll. Fewer accounts leave
				// the height that onDismiss reset.
				accountPopup.setPopupWindowHeight(DensityUtil.dip2px(mContext, 50) * 4);
			}
			accountPopup.showAndHideInMiddle(popupAnchor);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup's width came from the old layout, so it is hidden rather than left at the
		// wrong size.
		if (accountPopup != null && accountPopup.isShowing()) {
			accountPopup.hidePopupWindow();
		}
	}

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
		accountPopup = new HiddenPopUp(mContext);
		// May be null when there is no current account; refreshSelectedAccount then shows an empty
		// name.
		selectedAccount = AccountManager2.getInstance().getAccount(mContext);
	}

	@Override
	protected View onInitView(View view) {
		setBackgroundTransparent();
		View root = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_select_account", "layout"), null);
		ViewInjector.injectAll(this, root);
		// Must follow injection because it writes to nameView and platformIcon.
		refreshSelectedAccount();
		bindClickListeners();

		accountPopup.setListView(getResId("lib_listview_select_account", "layout"));
		accountPopup.setBackground(getResId("lib_select_account_pop_window_background", "drawable"));
		accountPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (accounts != null) {
					// position indexes straight into accounts, which matches the list because the
					// adapter holds the same instance.
					selectedAccount = accounts.get(position);
					refreshSelectedAccount();
					accountPopup.hidePopupWindow();
				}
			}
		});
		accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clears the four-row height set in showAccountPopup so a later, shorter list does
				// not keep it.
				accountPopup.setPopupWindowHeight(0);
			}
		});

		selectedAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountPopup();
			}
		});
		selectAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAccountPopup();
			}
		});
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedAccount == null) {
					ToastUtil.show(mContext, getResString("SelectAccountFragment_1"));
				}
				else if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
					new SelectedAccountLoginTask().execute();
				}
			}
		});
		localLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWithPlatform(Account.PLATFORM_EVDAVAN);
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is the database AccountManager2, a different class from the imported login
		// AccountManager2, hence the full name.
		List<Account> latestAccounts = com.evdavan.sdk.db.AccountManager2.getInstance(mContext).getAccountList();
		if (latestAccounts != null) {
			// The first load adopts the returned list; later loads copy into the existing list so
			// the adapter's reference stays valid.
			if (accounts == null) {
				accounts = latestAccounts;
			}
			else {
				accounts.clear();
				accounts.addAll(latestAccounts);
			}
			// The adapter and its delete listener are built only once; later resumes just hand the
			// refreshed list back to it.
			if (accountAdapter == null) {
				accountAdapter = new AccountListAdapter(mContext, accounts);
				accountAdapter.setOnDeleteListener(new AccountListAdapter.OnAccountDeleteListener() {

					@Override
					public void onAccountDelete(final Account account) {
						showConfirmDialog(getResString("AccountAdapter_dialog_alert1") + account.getNick() + getResString("AccountAdapter_dialog_alert2"), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Account currentAccount = mCorePlatform.getAccount(mContext);
								// Deleting the currently logged-in account, matched by user id,
								// logs it out first.
								if (currentAccount != null && currentAccount.getUserId() == account.getUserId()) {
									// 注销 临时登录或普通登录
									EvdavanPlatform.getInstance().logoutAccount(mContext);
								}
								// A temp account is not deleted from the database; a preference
								// flag hides it instead.
								if (account.getPlatform() == Account.PLATFORM_TEMP) {
									PreferenceStore.getInstance().saveBooleanPref(mContext, "is_temp_account_show", false);
								}
								else {
									com.evdavan.sdk.db.AccountManager2.getInstance(mContext).deleteAccount(account.getUserId());
								}
								// 更新Adapter
								accounts.remove(account);
								accountAdapter.notifyDataSetChanged();
								// 如果selectedAccount如果被注销，则恢复默认
								if (selectedAccount != null && selectedAccount.getUserId() == account.getUserId()) {
									updatePlatformIcon(Account.PLATFORM_EVDAVAN);
									nameView.setText("");
									selectedAccount = null;
								}
								//刷新用户列表
								showAccountPopup();
								// 刷新popup window
								if (!accountPopup.isShowing()) {
									showAccountPopup();
								}
								// With no accounts left the popup is closed and the flow moves to
								// StartAccountFragment2.
								if (accounts == null || accounts.size() == 0) {
									accountPopup.hidePopupWindow();
									switchFragment(StartAccountFragment2.class, null);
								}
							}
						});
					}
				});
				accountPopup.setAdapter(accountAdapter);
			}
			else {
				accountAdapter.setAccounts(accounts);
			}
		}
	}

	/**
	 * Raw AsyncTask whose background result is cast to Short. onPreExecute shows a loading dialog
	 * named after the account, and its button dismisses the dialog and cancels the task, so
	 * onPostExecute does not run for that task.
	 */
	final class SelectedAccountLoginTask extends AsyncTask {
		private Dialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			return AccountLoginHelper.getInstance().loginAccount(mContext, selectedAccount);
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Result 1 clears the local account. Otherwise the account routes by platform: the
			// platform that localLoginView uses opens LocalLoginFragment prefilled with the user
			// name, a temp account only shows a toast, and any other opens ThirdLoginFragment.
			Short result = (Short) obj;
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result.shortValue() == 1) {
				clearLocalAccount();
			}
			// 跳转到各种登陆界面
			else {
				if (selectedAccount.getPlatform() == Account.PLATFORM_EVDAVAN) {
					ActivityLogin.startFragmentWithAccount(mContext, LocalLoginFragment.class, selectedAccount.getPlatform(), selectedAccount.getUserName());
				}
				else if (selectedAccount.getPlatform() == Account.PLATFORM_TEMP) {
					ToastUtil.show(mContext, getResString("SelectAccountFragment_3"));
				}
				else {
					ActivityLogin.startFragmentForPlatform(mContext, ThirdLoginFragment.class, selectedAccount.getPlatform());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each login click makes a new task, so the dialog is built once per task and shown
			// only if it is not already visible.
			if (progressDialog == null) {
				progressDialog = DialogUtil2.createLoadingDialog(mContext, selectedAccount.getNick() + getResString("SelectAccountFragment_2"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						progressDialog.dismiss();
						cancel(true);
					}
				});
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

}
