/*
 * Runs a forum request as an AsyncTask and turns the ForumBaseResult it yields into toasts and
 * subclass callbacks. onPreExecute cancels the task when there is no connection, and otherwise may
 * show a cancellable loading dialog. onPostExecute passes the result to handleResult, which closes
 * the dialog and branches on the result code. Subclasses override onSuccess, onFailure and
 * onDialogCancel, and start the task with start2.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ErrorMessages;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

public abstract class ForumResultTask extends AsyncTask<Object, Object, Object> {
	public static final String TAG =  ForumResultTask.class.getSimpleName();

	private Context context;
	private boolean showDialog;
	private Dialog loadingDialog;
	private String message;

	public ForumResultTask(Context context, String message) {
		this(context, message, true);
	}

	public ForumResultTask(Context context, String message, boolean showDialog) {
		this.context = context;
		this.message = message;
		this.showDialog = showDialog;
	}

	protected void showNetworkError() {
		ToastUtil.show(context, "发生错误，请检查网络，或重新启动游戏！");
	}

	/**
	 * After closing the dialog, a null context drops the result, and a null result only shows the
	 * network toast. Code 0 calls onSuccess. Codes 124 and 10004 log out and return without
	 * onFailure. Codes 10001, 10002 and 10005 toast the ErrorMessages text when it is non-empty,
	 * then call onFailure. Code -1 and any other code break out to the shared onFailure call.
	 */
	protected void handleResult(ForumBaseResult result) {
		if (loadingDialog!=null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (context != null) {
			if (result == null) {
				showNetworkError();
			} else {
				int code = result.getCode();
				switch (code) {
				case 0:
					Logger.d(TAG, "ForumHttpResponseCode.SUCCESS");
					onSuccess(result);
					return;
				case -1:
					Logger.d(TAG, "ForumHttpResponseCode.FAIL");
					ToastUtil.show(context, "网络连接失败，请稍后再试！");
					break;
				case 124:
				case 10004:	
					Logger.d(TAG, "ForumHttpResponseCode.TOKEN_ERROR");
					ToastUtil.show(context, "本次登录失效，请重新登录！");
					SdkCore.getInstance().logout(context);
					return;
				case 10001:
				case 10002:
				case 10005:
					String msg = ErrorMessages.getMessage(result.getCode());
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.show(context, msg);
					}
					onFailure(result);
					return;
				default:
					Logger.d(TAG, "ForumHttpResponseCode.default");
					// 已经登录过才提示失败原因
					if (SdkCore.getInstance().getAccount(context) != null
							&& result != null && !TextUtils.isEmpty(result.getMessage())) {
						ToastUtil.show(context, "" + result.getMessage());
					}
					break;
				}
				onFailure(result);
			}
		}
	}
	

	/**
	 * Returns true, not false, when there is no connection, after cancelling the task. A cancelled
	 * AsyncTask reports to onCancelled instead of onPostExecute, so handleResult is skipped.
	 */
	protected boolean checkNetwork() {
		if (!NetworkUtil2.getInstance(context).isConnected()) {
			cancel(true);
			return true;
		}
		return false;
	}

	protected void onDialogCancel() {}

	protected void onFailure(ForumBaseResult result){}
	
	protected void onSuccess(ForumBaseResult result){}
	
	/**
	 * API 11 及以上在线程池中并行执行
	 */
	public final void start2(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	         executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else 
			 execute();
		
	}

	@Override
	protected void onPostExecute(Object result) {
		// A subclass's doInBackground must return a ForumBaseResult or null, or this cast throws.
		handleResult((ForumBaseResult) result);
	}

	@Override
	protected void onPreExecute() {
		if (context == null) {
			cancel(true);
		}
		if (!checkNetwork() && showDialog) {
			if(loadingDialog==null){
				loadingDialog = DialogUtil2.createLoadingDialog(context, message, new View.OnClickListener() {						
					@Override
					public final void onClick(View v) {
						loadingDialog.dismiss();
						cancel(true);
						onDialogCancel();
					}
				});
			}
			if(loadingDialog != null && !loadingDialog.isShowing()){
				loadingDialog.show();
			}
		}
		
	}
}
