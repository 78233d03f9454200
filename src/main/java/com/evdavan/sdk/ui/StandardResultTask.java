/*
 * Works like the forum task, but for responses wrapped in StandardBaseResult. onPreExecute checks
 * the network and may show a loading dialog, and onPostExecute routes the result through
 * handleResult to the callbacks. Here an invalid token calls onInvalidToken, error text goes
 * through the overridable showMessage, and the task is started with start.
 */
package com.evdavan.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

/**
 * 处理返回 StandardBaseResult 的接口的通用Task
 */
public abstract class StandardResultTask extends AsyncTask<Object, Object, Object> {
	public static final String TAG =  StandardResultTask.class.getSimpleName();

	private Context context;
	private boolean showDialog;
	private Dialog loadingDialog;
	private String message;

	public StandardResultTask(Context context, String message) {
		this(context, message, true);
	}

	public StandardResultTask(Context context, String message, boolean showDialog) {
		this.context = context;
		this.message= message;
		this.showDialog = showDialog;
	}

	protected void showNetworkError() {
		ToastUtil.show(context, "发生错误，请检查网络，或重新启动游戏！");
	}

	/**
	 * 根据返回码分发处理结果
	 */
	protected void handleResult(StandardBaseResult<?> result) {
		dismissDialog();
		if (context != null) {
			// A null result shows only the network toast and calls no callback, so subclasses get
			// neither onSuccess nor onFailure for it.
			if (result == null) {
				showNetworkError();
			} else {
				int response = result.getCode();
				// Example routes: 0 calls onSuccess. Code 1 and any unlisted code show the server
				// message through showMessage, then call onFailure. Code -1 shows the fixed
				// network toast, then onFailure. Code 10017 calls onFailure with no toast. Code
				// 10004 logs out and calls onInvalidToken but not onFailure.
				switch (response) {
				default:		
					Logger.d(TAG, "HttpResponseCode.default");
					showMessage(result);	
					onFailure(result);
					break;	
				case -1:
					Logger.d(TAG, "HttpResponseCode.NETWORK_ERROR");
					ToastUtil.show(context, "网络连接失败，请稍后再试！");
					onFailure(result);
					break;
				case 10004:
					Logger.d(TAG, "HttpResponseCode.INVALID_TOKEN");
					ToastUtil.show(context, "本次登录失效，请重新登录！");
					SdkCore.getInstance().logout(context);
					onInvalidToken();
					break;
				case 10017:
					Logger.d(TAG, "HttpResponseCode.WEIBO_NOT_EXIT_OR_TOKEN_INVALID");
					onFailure(result);
					break;
				case 0:
					Logger.d(TAG, "HttpResponseCode.SUCCEED");
					onSuccess(result);
					break;
				case 1:
					Logger.d(TAG, "HttpResponseCode.FAILED");
					showMessage(result);
					onFailure(result);
					break;
				}
			}
		}
	}
	
	
	/* ===============================
	 * 以下的回调方法提供给子类覆盖
	 * 子类如果不想使用默认的错误信息显示,可以覆盖showMessage方法
	 * ==============================
	 */
	protected void showMessage(StandardBaseResult<?> result){
		// Shows nothing for a null result or an empty message.
		if(result!=null&&!TextUtils.isEmpty(result.getMessage())){
			ToastUtil.show(context, ""+result.getMessage());
		}
	}


	protected void onFailure(StandardBaseResult<?> result){}
	
	protected void onSuccess(StandardBaseResult<?> result){}
	
	protected void onInvalidToken(){}
	
	/**
	 * 子类如果需要通知dialog被取消，必须覆盖
	 */
	protected void onDialogCancel() {}


	protected boolean checkNetwork() {
		if (!NetworkUtil2.getInstance(context).isConnected()) {
			cancel(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	protected final void dismissDialog(){
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * API 11 及以上在线程池中并行执行
	 */
	public final void start(){
		// On API 11 and later, plain execute() runs tasks one at a time on a shared background
		// thread, which is why the executor is named there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	         executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else 
			 execute();
		
	}
	
	@Override
	protected void onPostExecute(Object result) {
		handleResult((StandardBaseResult<?>) result);
	}

	@Override
	protected void onPreExecute() {
		if (context == null) {
			cancel(true);
		}
		if (!checkNetwork() && showDialog) {
			if(loadingDialog == null){
				loadingDialog = DialogUtil2.createLoadingDialog(context, message, new View.OnClickListener() {						
					@Override
					public final void onClick(View v) {
						// The dialog closes itself here because the task is cancelled next. A
						// cancelled AsyncTask calls onCancelled instead of onPostExecute, so
						// dismissDialog in handleResult would not run.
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
