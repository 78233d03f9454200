/*
 * Runs an ApiRequest's NetworkOperation on an AsyncTask and routes the resulting
 * StandardBaseResult to the request's ResultCallback according to its code. sendRequest checks
 * connectivity first. RequestTask then calls onStart, lets onPreIntercept cancel the task, and
 * otherwise shows a loading dialog captioned with the request token. It runs the operation in the
 * background, then dismisses the dialog and dispatches the result. For any non-null result, a
 * code-specific callback is followed by onEnd.
 */
package com.evdavan.sdk.api2;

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

public class RequestExecutor {

    private static final String TAG = RequestExecutor.class.getSimpleName();

    private static final RequestExecutor INSTANCE = new RequestExecutor();

    private RequestExecutor() {
    }

    public static final RequestExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Throws on a null argument. When offline, only onNoNetwork is called, and no task, onStart or
     * dialog follows.
     */
    public final void sendRequest(Context context, ApiRequest apiRequest) {
        if (context == null || apiRequest == null) {
            throw new IllegalArgumentException("params is null");
        }

        final NetworkUtil2 networkUtil = NetworkUtil2.getInstance(context);
        if (networkUtil.isNetworkAvailable()) {
            new RequestTask(context, apiRequest).start();
        } else if (apiRequest.getHandler() != null) {
            apiRequest.getHandler().onNoNetwork();
        }
    }

    /**
     * RequestTask casts the request handler to this type, so handlers must implement it rather
     * than only LifecycleCallback.
     */
    public interface ResultCallback extends LifecycleCallback {

        void onSuccess(StandardBaseResult result);

        void onTokenInvalid(StandardBaseResult result);

        void onFail(StandardBaseResult result);

        /**
         * Returning false suppresses the toast of the server message for failure codes.
         */
        boolean isShowError(StandardBaseResult result);
    }

    /**
     * A no-op base that lets the request proceed (onPreIntercept false) and allows server error
     * toasts (isShowError true); subclasses override only what they need.
     */
    public static class DefaultResultCallback implements ResultCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(StandardBaseResult result) {
        }

        @Override
        public void onTokenInvalid(StandardBaseResult result) {
        }

        @Override
        public void onFail(StandardBaseResult result) {
        }

        @Override
        public boolean onPreIntercept() {
            return false;
        }

        @Override
        public void onStopLoading() {
        }

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onNoNetwork() {
        }

        @Override
        public boolean isShowError(StandardBaseResult result) {
            return true;
        }
    }

    /**
     * The operation runs in doInBackground off the main thread, and a null return is treated as a
     * network error.
     */
    public interface NetworkOperation extends Operation {

        StandardBaseResult onExecuteEvdavanNetworkInterface();
    }

    public interface Operation {
    }

    /**
     * onPreIntercept returning true cancels the task in onPreExecute, so AsyncTask skips
     * onPostExecute and neither result callbacks nor onEnd run.
     */
    public interface LifecycleCallback {

        void onStart();

        boolean onPreIntercept();

        void onStopLoading();

        void onNetworkError();

        void onEnd();

        void onNoNetwork();
    }

    /**
     * An inner class of the executor that owns the loading dialog for one request; the dialog is
     * created at most once per task.
     */
    public abstract class BaseTask extends AsyncTask<Object, Object, Object> {

        protected Context context;

        protected RequestContext request;

        private Dialog loadingDialog;

        public BaseTask(Context context, RequestContext request) {
            this.context = context;
            this.request = request;
        }

        protected final void dismissDialog() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Shows a fixed "network connection failed, try again later" toast before notifying the
         * handler.
         */
        protected final void showNetworkError() {
            ToastUtil.show(context, "网络连接失败，请稍后再试！");
            if (request.getHandler() != null) {
                request.getHandler().onNetworkError();
            }
        }

        public final void start() {
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected void onPreExecute() {
            if (request.getHandler() != null) {
                request.getHandler().onStart();
            }
            // onPreIntercept is asked only after onStart has already been delivered.
            if (request.getHandler() != null && request.getHandler().onPreIntercept()) {
                cancel(true);
            } else if (!TextUtils.isEmpty(request.getToken())) {
                if (loadingDialog == null) {
                    // The listener given to the dialog dismisses it, cancels the task and reports
                    // onStopLoading.
                    loadingDialog = DialogUtil2.createLoadingDialog(context, request.getToken(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                            cancel(true);
                            if (request.getHandler() != null) {
                                request.getHandler().onStopLoading();
                            }
                        }
                    });
                }

                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }
    }

    public final class RequestTask extends BaseTask {

        public RequestTask(Context context, ApiRequest request) {
            super(context, request);
        }

        /**
         * A toast appears only when there is no handler or isShowError allows it, and the message
         * is non-empty.
         */
        private void showErrorMessage(StandardBaseResult result) {
            if (request.getHandler() == null || ((ResultCallback) request.getHandler()).isShowError(result)) {
                if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                    ToastUtil.show(context, result.getMessage() + "");
                }
            }
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            if (request.getListener() != null) {
                return ((NetworkOperation) request.getListener()).onExecuteEvdavanNetworkInterface();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The dialog is dismissed before the context check, so it closes even when no result
            // is delivered.
            dismissDialog();

            if (context == null) {
                return;
            }
            // A null result gives the network error toast and onNetworkError, but not onEnd.
            if (result == null) {
                showNetworkError();
            } else {
                StandardBaseResult res = (StandardBaseResult) result;
                // Code 0 means success, 1 means failure, 10004 means an invalid token, and -1
                // means a network error; any other code, for example 2, is treated like 1 with a
                // message toast and onFail.
                switch (res.getCode()) {
                    case -1:
                        Logger.log(TAG, "HttpResponseCode.NETWORK_ERROR");
                        showNetworkError();
                        break;
                    case 1:
                        Logger.log(TAG, "HttpResponseCode.FAILED");
                        showErrorMessage(res);
                        if (request.getHandler() != null) {
                            ((ResultCallback) request.getHandler()).onFail(res);
                        }
                        break;
                    case 10004:
                        Logger.log(TAG, "HttpResponseCode.INVALID_TOKEN");
                        // A session-expired toast is shown and the SDK is logged out before
                        // onTokenInvalid runs.
                        ToastUtil.show(context, "本次登录失效，请重新登录！");
                        SdkCore.getInstance().logout(context);
                        if (request.getHandler() != null) {
                            ((ResultCallback) request.getHandler()).onTokenInvalid(res);
                        }
                        break;
                    case 0:
                        Logger.log(TAG, "HttpResponseCode.SUCCEED");
                        if (request.getHandler() != null) {
                            ((ResultCallback) request.getHandler()).onSuccess(res);
                        }
                        break;
                    default:
                        Logger.log(TAG, "HttpResponseCode.default");
                        showErrorMessage(res);
                        if (request.getHandler() != null) {
                            ((ResultCallback) request.getHandler()).onFail(res);
                        }
                        break;
                }

                // Runs after every non-null result, including code -1, which has already triggered
                // onNetworkError.
                if (request.getHandler() != null) {
                    request.getHandler().onEnd();
                }
            }
        }
    }
}
