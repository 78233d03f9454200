/*
 * Starts an Alipay PayTask for the given order string on a new thread and sends the raw result
 * string to the caller's Handler in a Message whose what is the caller's myWhat.
 */
package com.evdavan.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**支付宝支付提供者类*/
public class MobileSecurePayer {
	static String TAG = "MobileSecurePayer";

	public void pay(final String strOrderInfo, final Handler callback, final int myWhat,
			final Activity activity) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask pay = new PayTask(activity);
				
				String rsp = pay.pay(strOrderInfo);
				
				Message msg = new Message();
				msg.what = myWhat;
				msg.obj = rsp;
				callback.sendMessage(msg);
			}
		};
		// A new thread is started on every call, and the Handler delivers the Message on the
		// thread that owns its Looper, not on this worker thread.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
