/*
 * Runs a background request as an AsyncTask and turns its StandardBaseResult into UI feedback. A
 * subclass supplies doInBackground and starts the task with startTask; onPreExecute first checks
 * the network and may show a loading dialog, and onPostExecute dismisses that dialog and routes
 * the result by its code to onSuccess, onFailure and onAfterFailure. The context given to the
 * constructor is used for toasts, resources and the dialog throughout.
 */
package com.evdavan.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.StandardBaseResult;
import com.evdavan.pay.resource.ResourceUtils;
import com.evdavan.pay.util.DisplayUtil;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.NetworkChecker;
import com.evdavan.pay.util.ToastUtils;

/**
 * 继承自AsyncTask的基类，封装了一些简单的处理逻辑。
 * */
public abstract class BaseResultTask extends AsyncTask{
    public static final String TAG = BaseResultTask.class.getSimpleName();

    /**
     * Built only in onPreExecute, when showLoading is true and the network check passed; dismissed
     * in onPostExecute or through the stop icon.
     */
    private Dialog loadingDialog;
    private Context context;
    private String message;
    private boolean showLoading;

    /**
     * @param context 接收AsyncTask的上下文切换环境。
     * @param message 请求中提示文本。
     * */
    public BaseResultTask(Context context ,String message) {
        // Two-argument form always shows the loading dialog.
        this(context, message, true);
    }

    /**
     * @param context 接收AsyncTask的上下文切换环境。
     * @param message 请求中提示文本。
     * @param showLoading 是否显示加载条提示。
     * */
    public BaseResultTask(Context context ,String message ,boolean showLoading){
        this.context = context;
        this.message = message;
        this.showLoading = showLoading;
    }

    /**
     * 加载提示被用户关闭、任务被取消后调用。
     * */
    protected static void onLoadingStopped() {
    }

    /**
     * 展现默认错误信息。
     * */
    protected  void showDefaultError() {
        // Used when the background step produced no result object at all.
        ToastUtils.showToast(context,"发生错误，请检查网络，或重新启动游戏！");
    }

    /**
     * 任务成功完成后被调用。可重写此方法。
     */
    protected  void onSuccess(StandardBaseResult<?> result) {
    }

    /**
     * 任务失败后被调用。可重写此方法。
     */
    protected  void onAfterFailure(StandardBaseResult<?> result) {
    }

    /**
     * 开启任务。在SDK11以下的版本直接调用AsyncTask的execute方法，在SDK11以上（包含SDK11）的版本
     * 调用executeOnExecutor(THREAD_POOL_EXECUTOR)方法。此方法不要重写。
     */
    public final void startTask() {
        // On API 11 and above plain execute() queues tasks one at a time on a shared serial
        // executor, so the thread pool is used to let this task run alongside others.
        if (Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    /**
     * 处理失败的情况。可重写此方法。
     */
    protected void  onFailure(StandardBaseResult<?> result) {
        // Toasts only a non-empty server message; a null result or blank message shows nothing.
        if (result != null && !TextUtils.isEmpty(result.getMessage())) {
            ToastUtils.showToast(context,"" + result.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // Subclasses must return a StandardBaseResult or null from doInBackground, otherwise this
        // cast throws.
        StandardBaseResult<?> result = (StandardBaseResult<?>) o;
        // The dialog is closed before any callback runs, so callbacks that start another task are
        // not hidden behind it.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // With a null context no toast or callback runs at all, including onSuccess.
        if (context != null) {
            if (result == null) {
                showDefaultError();
            } else {
                // Codes 0, -1 and 1 have their own branches; any other code except 10004 is
                // handled the same as 1. For example code 1 calls onFailure then onAfterFailure,
                // while -1 skips onFailure and shows the network-error string instead.
                switch (result.getCode()) {
                    case 0:
                        Logger.debug(TAG, "HttpResponseCode.SUCCEED");
                        onSuccess(result);
                        break;
                    case -1:
                        Logger.debug(TAG, "HttpResponseCode.NETWORK_ERROR");
                        ToastUtils.showToast(context,ResourceUtils.getString2(context,"BaseResultAsyncTask_netword_error"));
                        onAfterFailure(result);
                        break;
                    case 1:
                        Logger.debug(TAG, "HttpResponseCode.FAILED");
                        onFailure(result);
                        onAfterFailure(result);
                        break;
                    // Code 10004 calls neither onSuccess nor onAfterFailure; it only toasts and
                    // asks PayManager to end the pay flow.
                    case 10004:
                        //session 失效，关闭支付流程
                        ToastUtils.showToast(context,ResourceUtils.getString2(context,"BaseResultAsyncTask_invalid_token"));
                        PayManager.getInstance(context).closePayFlow();
                        break;
                    default:
                        Logger.debug(TAG, "HttpResponseCode.default");
                        onFailure(result);
                        onAfterFailure(result);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here is the standard AsyncTask route that delivers onCancelled instead of
        // onPostExecute, so none of the result callbacks fire for a cancelled task.
        if (this.context == null)
            cancel(true);
        boolean cancelled = false;
        // No network means the task is cancelled before doInBackground and no loading dialog is
        // shown.
        if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
            cancel(true);
            cancelled = true;
        }
        // The dialog is built once per task instance and reused on later calls.
        if (!cancelled && showLoading) {
            if (loadingDialog == null) {
                View.OnClickListener stopListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stop icon is the only way to close the dialog, since it is made
                        // non-cancelable below.
                        loadingDialog.dismiss();
                        cancel(true);
                        onLoadingStopped();
                    }
                };
                View view = LayoutInflater.from(context)
                        .inflate(ResourceUtils.getResourceId(context, "pay_dialog_loading", "layout"), null);
                view.findViewById(ResourceUtils.getResourceId(context, "stop_icon", "id")).setOnClickListener(stopListener);
                ((TextView) view.findViewById(ResourceUtils.getResourceId(context, "message", "id"))).setText(message);
                ((ImageView) view.findViewById(ResourceUtils.getResourceId(context, "progress_icon", "id")))
                        .startAnimation(AnimationUtils.loadAnimation(context,
                        ResourceUtils.getResourceId(context, "pay_loading_animation", "anim")));
                Dialog dialog = new Dialog(context, ResourceUtils.getResourceId(context, "PayLoadingDialog", "style"));
                // Back key and outside touches cannot dismiss the dialog, so the request can only
                // be abandoned through the stop icon.
                dialog.setCancelable(false);
                dialog.setContentView(view);
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.gravity = Gravity.CENTER_HORIZONTAL;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // Landscape uses a fixed 380dp width; portrait clamps to the screen. For example a
                // 720px-wide screen at density 3 gives 380dp = 1140px, so the width becomes 720px.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    attributes.width = DisplayUtil.dpToPx(context, 380);
                } else {
                    attributes.width = Math.min(displayMetrics.widthPixels, DisplayUtil.dpToPx(context, 380));
                }
                dialog.getWindow().setAttributes(attributes);
                loadingDialog = dialog;
            }
            // Guards against calling show twice if onPreExecute runs on an already shown dialog.
            if(loadingDialog!=null&&!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
    }


}
