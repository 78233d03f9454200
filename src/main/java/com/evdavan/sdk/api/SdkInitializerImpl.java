/*
 * Initializes the SDK for a host app. initAppInfo hands the app id, key and channel id to SdkCore
 * and to a pay config. It registers a payment callback that hides the float view when a payment
 * starts; on cancel, the callback restores the view when there is a current account and hides the
 * login platform. A uid from a launching VIEW intent becomes the user token. Logging, crash
 * handling and push are then started, and with a network two tasks run: one shows a fetched notice
 * in a dialog, the other stores a fetched URL in FloatView.gameDataUrl.
 */
package com.evdavan.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdavan.pay.DefaultPay;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.EvdavanPayConfig;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.diagnostic.CrashHandler;
import com.evdavan.sdk.diagnostic.DeviceInfoReporter;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.umeng.UmengPushManager;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

/**
 * AppInfoInitializer 实现类
 */
public final class SdkInitializerImpl implements AppInfoInitializer {

	@Override
	public final void initAppInfo(Context context, int appId,
			String appKey, int channelId) {
		if (context == null) {
			throw new IllegalArgumentException("context is null!");
		}

		// A channel id of zero or less only shows the "init_toast" string as a toast;
		// initialization carries on with that value.
		if (channelId <= 0) {
			String initToastString = ResourceUtils.getString3(context,
					"init_toast");
			ToastUtil.show(context, initToastString);
		}

		/**
		 * 保存appId appKey channelId
		 */
		SdkCore.getInstance().initAppInfo(context, appId, appKey, channelId);

		/**
		 * 初始化支付SDK
		 */
		DefaultPay defaultPay = new DefaultPay();

		// The callback below casts the getPayManager result to PayManager, so a result of any
		// other type throws ClassCastException.
		EvdavanPayConfig config = new EvdavanPayConfig();
		config.setAppId(appId);
		config.setAppKey(appKey);
		config.setChannelId(channelId);
		config.setFullScreen(true);
		SdkCore.getInstance().getPayManager(context).setConfig(config);

		((PayManager) SdkCore.getInstance().getPayManager(context))
				.setPayStateCallback(new PayManager.PayStateCallback() {
					@Override
					public void onStart() {
						// 支付启动, 关闭悬浮窗
						EvdavanPlatform.getInstance()
								.stopFloatView(context, false);
					}

					// The float view comes back only when getCurrentAccount returns an account;
					// the login platform is hidden in both cases.
					@Override
					public void onCancel() {
						// 支付返回, 如用户已登录, 启动悬浮窗
						if (EvdavanPlatform.getInstance().getCurrentAccount(
								context) != null) {
							EvdavanPlatform.getInstance().startFloatView(context);
						}
						/**
						 * 关闭登录页面界面
						 * 
						 */
						SdkCore.getInstance().hideLoginPlatform(context);
					}
				});

		// The token is set only if the context is an Activity whose intent has ACTION_VIEW, a
		// non-null data URI and a non-empty uid parameter; a URI ending in "?uid=42" sets "42",
		// while "?uid=" sets nothing.
		if (context instanceof Activity) {
			Intent intent = ((Activity) context).getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri data = intent.getData();
				if (data != null) {
					String uid = data.getQueryParameter("uid");
					if (!TextUtils.isEmpty(uid)) {
						SdkCore.getInstance().setUserToken(uid);
					}
				}
			}
		}

		// 初始化设备信息收集与日志上报
		DeviceInfoReporter.getInstance().init(context);

		DeviceInfoReporter.getInstance().sendLog(context, "start");
		DeviceInfoReporter.getInstance().sendStartupLog(context);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);

		// 清除异常的Login Platform状态
		SdkCore.getInstance().resetPlatformState(context);

		// 联网时获取公告消息与悬浮窗地址
		if (NetworkUtil2.getInstance(context).isNetworkAvailable()) {
			new MessageDialogTask(context).start();
		}

		// The network is checked again here, so each task starts only if the network is up at its
		// own check.
		if (NetworkUtil2.getInstance(context).isNetworkAvailable()) {
			new ConfigLoadTask(context).start();
		}

		UmengPushManager umengMgr = UmengPushManager.getInstance();
		umengMgr.init2(context);
	}

	final class MessageDialogTask extends StandardResultTask {
		private Dialog dialog;
		private Context context6;

		public MessageDialogTask(Context c) {
			super(c, "", false);
			context6 = c;
		}

		@Override
		protected final void showMessage(StandardBaseResult<?> result) {
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return new ApiClient(context6).getNoticeMessage();
		}

		@Override
		protected final void onSuccess(
				StandardBaseResult<?> result) {
			// The dialog is built only on the first success; a later success reuses it and shows
			// it again only if it is hidden. The result must be a String, or the cast throws
			// ClassCastException.
			if (dialog == null) {
				Context context = context6;
				String message = (String) result.getResult();

				View.OnClickListener confirmListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm both dismisses the dialog and cancels this task; because of
						// setCancelable(false) below, back presses do not close the dialog.
						dialog.dismiss();
						MessageDialogTask.this.cancel(true);
					}
				};

				View view = LayoutInflater.from(context).inflate(
						ResourceUtils.getResourceId(context,
								"lib_message_dialog", "layout"), null);
				View confirmBtn = view.findViewById(ResourceUtils
						.getResourceId(context, "confirm", "id"));
				confirmBtn.setOnClickListener(confirmListener);
				TextView contentTextView = (TextView) view
						.findViewById(ResourceUtils.getResourceId(context,
								"message", "id"));
				contentTextView.setText(message);
				Dialog dlg = new Dialog(context, ResourceUtils.getResourceId(
						context, "LibLoadingDialog", "style"));
				dlg.setCancelable(false);
				dlg.setContentView(view);

				WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
				// 17 and -2 are Android's Gravity.CENTER and LayoutParams.WRAP_CONTENT, so the
				// dialog is centered and as tall as its content.
				params.gravity = 17;
				params.height = -2;
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which gets a fixed 380dp
				// width; otherwise 340dp is capped at the screen width, so if dip2px gives 680 and
				// the screen is 600px wide, the width is 600.
				if (context.getResources().getConfiguration().orientation == 2) {
					params.width = DensityUtil.dip2px(context, 380);
				} else {
					params.width = Math.min(dm.widthPixels,
							DensityUtil.dip2px(context, 340));
				}
				dlg.getWindow().setAttributes(params);

				dialog = dlg;
			}

			if (null != dialog && !dialog.isShowing()) {
				dialog.show();
			}

		}

	}

	/**
	 * Fetches the game data URL and stores it in the static field FloatView.gameDataUrl, replacing
	 * any earlier value; the result must be a String, or onSuccess throws ClassCastException.
	 */
	final class ConfigLoadTask extends StandardResultTask {
		private Context context7;

		public ConfigLoadTask(Context c) {
			super(c, "", false);
			context7 = c;
		}

		@Override
		protected final void showMessage(StandardBaseResult<?> result) {
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return new ApiClient(context7).getGameDataUrl();
		}

		@Override
		protected final void onSuccess(
				StandardBaseResult<?> result) {
			FloatView.gameDataUrl = (String) result.getResult();
		}

	}
}
