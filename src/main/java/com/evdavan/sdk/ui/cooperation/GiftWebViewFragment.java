/*
 * Loads a gift page in a WebView and watches its navigation for a return URL containing "/m/home",
 * whose query carries an error code and a message: the message is toasted, and the fragment closes
 * when the code is 0. JavaScript alert and confirm are shown as native dialogs. Pressing back with
 * a signed-in user opens a reused confirmation dialog whose check box writes the per-user
 * preference that GiftCheckManager reads before opening this page; with no account the fragment
 * closes directly.
 */
package com.evdavan.sdk.ui.cooperation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.net.URLDecoder;

public class GiftWebViewFragment extends BaseWebFragment {

    /**
     * Read from the "giftGetUrl" argument in onInitData and loaded in initWebView.
     */
    private String url;

    /**
     * Built on the first goBack with an account and reused on later calls.
     */
    private Dialog dialog;

    private DialogViews dialogViews;

    /**
     * Returns true when the URL was handled here; any other URL returns false.
     */
    final boolean handleUrl(WebView view, String url) {
        boolean result = false;

        if (url.contains("/m/home")) {

            StandardBaseResult<String> parsed = new StandardBaseResult<String>();
            try {
                String decodeUrl = URLDecoder.decode(url);
                // Takes the text after the first "?"; with no "?" indexOf gives -1 and the whole
                // URL is kept.
                String code = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
                String[] temp = code.split("\\&");
                if (null != temp && temp.length > 0) {
                    for (String s : temp) {
                        // For "...m/home?error=0&message=ok" this yields code 0 and message "ok",
                        // so "ok" is toasted and the fragment finishes.
                        if (s.contains("error=")) {
                            parsed.setCode(Integer.parseInt(s.substring(s.indexOf("=") + 1)));
                        }
                        if (s.contains("message=")) {
                            parsed.setMessage(s.substring(s.indexOf("=") + 1));
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed value, such as a non-numeric error, stops parsing; fields set before
                // it are still used below.
                e.printStackTrace();
            }
            view.stopLoading();
            ToastUtil.show(mContext, parsed.getMessage());
            if (0 == parsed.getCode()) {
                finishSelf();
            }
            result = true;
        }

        return result;
    }

    private final class GiftWebChromeClient extends BaseWebChromeClient {

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // 使用原生AlertDialog.Builder替换提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message).setPositiveButton("确定", null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert result is confirmed right away, so the page continues without waiting for
            // the dialog to be tapped.
            result.confirm();
            return true;
        }

        @Override
        public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // 使用原生AlertDialog.Builder替换提示框
            new AlertDialog.Builder(mContext).setMessage(message)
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
            // Returning true tells the WebView the dialog is handled here; the page waits until a
            // button calls confirm or cancel.
            return true;
        }
    }

    /**
     * Holder whose fields ViewInjector fills from the dialog layout by their Binding names.
     */
    private final class DialogViews {

        @Binding(name = "checkBox", description = "id")
        private CheckBox checkBox;

        @Binding(name = "positiveButton", description = "id")
        private Button positiveButton;

        @Binding(name = "negativeButton", description = "id")
        private Button negativeButton;

    }

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public final boolean onUrlLoading(final WebView view, final String url) {
                Logger.d("BaseWebViewFragment", "urlIntercept: " + url);
                return handleUrl(view, url);
            }
        });
        webView.setWebChromeClient(new GiftWebChromeClient());
        // Clears all cookies before loading, so the page starts without stored cookies.
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void goBack() {
        final View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the base goBack directly, bypassing this override so the dialog is not
                // shown again.
                GiftWebViewFragment.super.goBack();
            }
        };
        Account account = mCorePlatform.getAccount(mContext);
        // With no signed-in user there is no preference to ask about, so the fragment closes
        // without a dialog.
        if (null == account) {
            finishSelf();
        } else {
            final long userId = account.getUserId();
            if (null == dialog) {
                dialogViews = new DialogViews();
                View view = LayoutInflater.from(mContext).inflate(
                        ResourceUtils.getResourceId(mContext, "lib_dialog_guangxi_unicom", "layout"), null);
                ViewInjector.inject(dialogViews, view);
                final DialogViews views = dialogViews;
                final Dialog dialog = new Dialog(mContext, ResourceUtils.getResourceId(mContext, "LibLoadingDialog", "style"));
                // Not cancelable, so only its two buttons close it.
                dialog.setCancelable(false);
                dialog.setContentView(view);
                views.positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backListener.onClick(v);
                        dialog.dismiss();
                    }
                });
                views.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                views.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A checked box means the alert is turned off for this user, so the stored
                        // state is the inverse of the box.
                        if (isChecked) {
                            PreferenceStore.getInstance().setGuangxiUnicomAlertState(mContext, userId, false);
                        } else {
                            PreferenceStore.getInstance().setGuangxiUnicomAlertState(mContext, userId, true);
                        }
                    }
                });
                this.dialog = dialog;
            }

            // Syncs the box to the stored preference before every show; setChecked also fires the
            // listener, which writes the same value back.
            if (PreferenceStore.getInstance().isGuangxiUnicomAlertEnabled(mContext, userId)) {
                dialogViews.checkBox.setChecked(false);
            } else {
                dialogViews.checkBox.setChecked(true);
            }
            dialog.show();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        if (null != getArguments()) {
            url = getArguments().getString("giftGetUrl");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing dialog when the view is destroyed so it does not outlive it.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
