/*
 * Start screen with separate landscape and portrait layouts that offers a quick start and a
 * platform login. Quick start first records the "is_temp_account_show" preference and then runs
 * QuickStartTask. The task logs in the current account through AccountLoginHelper under a
 * cancelable loading dialog and acts on the short code it returns. The other entry calls the
 * inherited loginWithPlatform with platform 0.
 */
package com.evdavan.sdk.ui.login;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class StartAccountFragment2 extends StartAccountFragment {

	@Binding(description = "id", name = "lib_quick_start_layout")
	private View quickStartLayout;

	@Binding(description = "id", name = "lib_evdavan_start_layout")
	private View evdavanStartLayout;

	@Override
	protected void onInitData() {
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected View onInitView(View containerView) {
		setBackgroundTransparent();
		View view = mActivity
				.getLayoutInflater()
				.inflate(
						getResId("lib_fragment_start_account",
								"layout"), null);
		ViewInjector.injectWithSuperclass(this, view);
		bindClickListeners();
		quickStartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkUtil2 networkUtils = NetworkUtil2
						.getInstance(mContext);
				if (networkUtils.isNetworkAvailable()) {
					// The preference is written before the task starts, so it stays set even if
					// the login fails or is cancelled.
					PreferenceStore
							.getInstance()
							.saveBooleanPref(
									mContext,
									"is_temp_account_show",
									true);
					new QuickStartTask().execute();
				}
			}
		});
		evdavanStartLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWithPlatform((short) 0);
			}
		});
		return view;
	}

	/**
	 * Runs loginCurrentAccount in doInBackground and hands its short code to onPostExecute.
	 */
	final class QuickStartTask extends AsyncTask<Integer, Void, Short> {

		private Dialog progressDialog;

		@Override
		protected Short doInBackground(Integer... arg0) {
			return AccountLoginHelper.getInstance()
					.loginCurrentAccount(mContext);
		}

		@Override
		protected void onPostExecute(Short result) {
			super.onPostExecute(result);
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// 0 shows a toast and 1 clears the stored local account; any other code only closes
			// the dialog.
			switch (result) {
			case 0:
				ToastUtil
						.show(mContext, getResString("StartAccountFragment_2"));
				break;
			case 1:
				clearLocalAccount();
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == progressDialog) {
				progressDialog = DialogUtil2
						.createLoadingDialog(
								mContext,
								getResString("StartAccountFragment_1"),
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										progressDialog.dismiss();
										// cancel(true) makes AsyncTask call onCancelled instead of
										// onPostExecute, so neither the toast nor
										// clearLocalAccount runs.
										cancel(true);
									}
								});
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}
}
