/*
 * Shows a payment or recharge page in a WebView and connects the page's script calls to native
 * payment. readArguments picks the title and the page url from the arguments. createContentView
 * builds the WebView with JavaScript enabled, exposes ObjectForJS as window.pay and loads the url.
 * The page can start a plugin payment, close the pay flow or report its state, and plugin results
 * come back as SDK_PAY_FLAG messages on the shared handler. payStatus is set from the page state,
 * the plugin result or the return url's code; for payType 1 it is reported to PayManager in
 * onDestroy.
 */
package com.evdavan.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdavan.pay.PayManager;
import com.evdavan.pay.alipayplugin.MobileSecurePayer;
import com.evdavan.pay.bean.AlipayPluginResult;
import com.evdavan.pay.http.ResponseParser;
import com.evdavan.pay.util.Logger;
import com.evdavan.pay.util.ToastUtils;

import java.net.URLDecoder;

/**
 * 支付界面的Fragment
 */
public class PaymentFragment extends BaseFragment2 {

    /**
     * Ignores the argument and always shows the title, since BaseFragment2.onCreateView calls this
     * with false. It also replaces the return listener installed there, so the title's button goes
     * through handleBack.
     */
    @Override
    protected final void setTitleVisible(boolean isVisible) {
        super.setTitleVisible(true);
        titleLayout.setTitle(title);
        titleLayout.setReturnTextViewText("返回游戏");
        titleLayout.setReturnTextViewDrawable(0);
        titleLayout.setReturnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    private String title;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Set when a plugin payment starts and cleared when its result message arrives. While it is
     * set, further callAlipayPlugin calls start nothing.
     */
    private boolean paying;

    @Override
    protected final void readArguments() {
        // Without arguments, payType keeps its default 1 while payUrl and title stay null.
        if (getArguments() != null) {
            // 支付方式：1 支付，2 充值
            payType = getArguments().getInt("payType");
            PayManager.getInstance(context).setRecordsCached(true);
            payUrl = getArguments().getString("url");
            switch (payType) {
                case 1:
                    title = "支付";
                    break;
                case 2:
                    // Only the recharge type marks PayManager as in progress.
                    PayManager.getInstance(context).setInProgress(true);
                    title = "充值";
                    break;
            }
        }
    }

    @Override
    protected final View createContentView() {
        View root = getActivity().getLayoutInflater().inflate(
                getResourceId("pay_webview", "layout"), null);

        // Created here so that onPageStarted, callAlipayPlugin and dismissProgress find it
        // non-null.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在加载，请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);

        webView = (WebView) root.findViewById(getResourceId("lib_pay_webview", "id"));
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new PayChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes ObjectForJS to page scripts as window.pay; onPageFinished calls back into it
        // through that name.
        webView.addJavascriptInterface(new ObjectForJS(), "pay");

        webView.loadUrl(payUrl);

        return root;
    }

    /**
     * Shows the leave prompt and returns true when payStatus is not 2 (success). The caller pops
     * directly only on false, and the prompt's OK button pops through showAlert(String).
     */
    private boolean showAlert() {
        if (payStatus != 2) {
            showAlert(title + "还未完成，确定要返回游戏？");
            return true;
        } else {
            return false;
        }
    }

    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private int payType = 1;
    // 0 未完成，2 成功，3 失败
    private int payStatus = 0;
    private String payUrl;

    private void handleBack() {
        boolean alert = showAlert();
        if (!alert) {
            popFragment();
        }
    }

    @Override
    public final void onBackPressed() {
        // Walks back the browser history first; only on the first page does back reach handleBack.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            handleBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("PaymentFragment", "onDestroy");
        // The dialog is dismissed and cleared only if it is still showing.
        webView.destroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // Only payType 1 reports payStatus, so a recharge reports nothing here. A page closed
        // before any state is set reports 0.
        if (payType == 1) {
            PayManager.getInstance(context).notifyResult(payStatus);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog when the fragment pauses.
        dismissProgress();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Both bridge methods post
     * their work here, because JavascriptInterface methods are called on a WebView background
     * thread.
     */
    private Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives once for each plugin payment started in callAlipayPlugin. If the result
                // cannot be parsed, the only effects are a cleared paying flag and a hidden
                // dialog.
                case SDK_PAY_FLAG:
                    dismissProgress();
                    paying = false;
                    Logger.info("PaymentFragment", msg.obj.toString());
                    AlipayPluginResult result = ResponseParser.parseAlipayResult(msg.obj
                            .toString());
                    if (result != null) {
                        if (result.isPluginPaySuccess()) {
                            ToastUtils.showToast(context, "付款成功");
                            // A successful recharge closes at once. A successful payment that has
                            // history clears the cache and goes back one page, leaving payStatus
                            // to the page or the return url. Without history it records success
                            // (2) and closes.
                            if (payType == 2) {
                                popFragment();
                            } else {
                                if (webView.canGoBack()) {
                                    webView.clearCache(true);
                                    webView.goBack();
                                } else {
                                    payStatus = 2;
                                    popFragment();
                                }
                            }
                        } else if (!TextUtils.isEmpty(result.getMsg())) {
                            // A failure with an empty message shows no toast.
                            ToastUtils.showToast(context, "" + result.getMsg());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * javascript交互
     */
    private class ObjectForJS {

        /**
         * 调用支付宝支付
         * 
         * @param orderInfo
         *            订单的拼接字符串
         */
        @JavascriptInterface
        public void callAlipayPlugin(final String orderInfo) {
            Logger.debug("PaymentFragment", "callAlipayPlugin : " + orderInfo);

            // The paying check and set run on the bridge thread and the handler clears the flag,
            // so a call made before the result arrives is ignored.
            if (!paying) {
                paying = true;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        // The payer gets the handler and SDK_PAY_FLAG, so its result returns as
                        // the message handled in handleMessage.
                        payer.pay(orderInfo, handler, SDK_PAY_FLAG, getActivity());
                    }
                });
            }
        }

        /**
         * 关闭支付页面
         */
        @JavascriptInterface
        public void callbackOnTokenInvalid() {
            Logger.debug("PaymentFragment", "callbackOnTokenInvalid");
            // Posted so that PayManager.closePayFlow runs on the handler's thread instead of the
            // bridge thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    PayManager.getInstance(context).closePayFlow();
                }
            });
        }

        /**
         * 获取支付状态
         */
        @JavascriptInterface
        public void readEvdavanPayState(String state) {
            Logger.debug("PaymentFragment", "readEvdavanPayState : " + state);
            // Only the exact string "notice success" sets payStatus to 2, and any other value
            // leaves it unchanged. The value is the class attribute read in onPageFinished.
            if ("notice success".equals(state)) {
                payStatus = 2;
            }
        }
    }

    /**
     * Shows js alerts and confirms as dialogs.
     */
    private final class PayChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirms the JS result right after showing the dialog, so the page's alert call
            // returns without waiting for the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // The page's confirm stays blocked until the user taps OK (confirm) or the negative
            // button (cancel). Returning true tells the WebView that the dialog is handled here.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    }).create().show();
            return true;
        }
    }

    /**
     * WebViewClient
     */
    private final class PaymentWebViewClient extends com.evdavan.pay.ui.PayWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.info("PaymentFragment", url);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        public boolean shouldLoadUrl(WebView view, String url) {
            boolean result = false;
            // Any url containing the charge return path ends the flow: loading stops, RESULT_OK is
            // set on the activity, the fragment pops and true is returned. All other urls return
            // false.
            if (url.contains("/m/charge/ret")) {
                // Stays -1 when no code entry is found or parsing throws, and -1 counts as failure
                // below.
                int code = -1;
                try {
                    url = URLDecoder.decode(url);
                    // Takes everything after the first '?', or the whole url when there is none
                    // because indexOf then gives -1. For example, ".../m/charge/ret?a=1&code=0"
                    // splits into "a=1" and "code=0", and the first entry containing "code=" sets
                    // code to 0.
                    CharSequence subSequence = url.subSequence(url.indexOf("?") + 1, url.length());
                    String[] entrys = subSequence.toString().split("\\&");
                    if (entrys != null && entrys.length > 0) {
                        for (String entry : entrys) {
                            if (entry.contains("code=")) {
                                String _code = entry.substring(entry.indexOf("=") + 1);
                                code = Integer.parseInt(_code);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only payType 1 records the outcome: code 0 becomes success 2, and any other
                // value becomes failure 3.
                if (payType == 1) {
                    if (code == 0) {
                        payStatus = 2;
                    } else {
                        payStatus = 3;
                    }
                }
                view.stopLoading();
                getActivity().setResult(Activity.RESULT_OK);
                popFragment();
                return result = true;
            }
            return result;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page load, reads the class attribute of the first section element and
            // passes it to readEvdavanPayState through window.pay.
            view.loadUrl("javascript:window.pay.readEvdavanPayState(document.getElementsByTagName('section')[0].getAttribute('class'));");
            dismissProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels every load that has an SSL error, so such pages are not shown.
            handler.cancel();
        }
    }

    private MobileSecurePayer payer = new MobileSecurePayer();
    /**
     * The message code that payer posts back and handleMessage matches.
     */
    private static final int SDK_PAY_FLAG = 1000;
}
