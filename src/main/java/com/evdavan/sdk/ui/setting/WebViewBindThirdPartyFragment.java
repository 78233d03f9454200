/*
 * Shows a web page where the current account binds a QQ or Sina Weibo login, chosen by bindType,
 * and reads the outcome from a redirect URL. initWebView installs BindWebViewClient and loads the
 * bind URL. That URL comes either straight from fetchWebViewUrl's return value or later through
 * its callback. When the page navigates to a URL containing /m/home, the query is split into
 * key=value pairs. handleBindResult turns those pairs into a result code and message. On code 0 it
 * marks the account's BindInfo, saves and broadcasts it, and sends any pending share to the
 * matching service.
 */
package com.evdavan.sdk.ui.setting;

import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class WebViewBindThirdPartyFragment extends BaseWebFragment {
    // 0 = QQ, 2 = Sina Weibo
    private short bindType;
    private Bundle shareInfo;

    private Account account;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            // The key defaults to 2 when absent. With no arguments at all, bindType keeps its
            // field default of 0 and shareInfo stays null.
            bindType = getArguments().getShort("extra_bind_type", (short) 2);
            shareInfo = getArguments().getParcelable("extra_share_info");
        }

        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new BindWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient() {
        });

        // loadBindUrl ignores a null argument, so a null return here leaves loading to the
        // callback. If both paths deliver a value, loadBindUrl runs twice.
        loadBindUrl(mCorePlatform.fetchWebViewUrl(mContext, new SdkCore.WebViewUrlCallback() {

            @Override
            public void onWebViewUrl(WebViewUrl webViewUrl) {
                loadBindUrl(webViewUrl);
            }
        }));
    }

    private void loadBindUrl(WebViewUrl webViewUrl) {
        if (webViewUrl != null) {
            this.webViewUrl = webViewUrl;

            // bindUrl stays null when account is null or bindType is neither 0 nor 2, and loadUrl
            // is still called with it.
            String bindUrl = null;
            if (account != null) {
                switch (bindType) {
                    case 2:
                        bindUrl = webViewUrl.getSinaBindUrl(mContext);
                        break;
                    case 0:
                        bindUrl = webViewUrl.getQQBindUrl(mContext);
                        break;
                }
            }
            webView.loadUrl(bindUrl);
        }
    }

    final class BindWebViewClient extends BaseWebViewClient {
        @Override
        public final boolean onUrlLoading(WebView view, String url) {
            Logger.log("WebViewBindThirdPartyFragment", "url:" + url);
            // Only URLs containing /m/home are handled here. Any exception during decoding,
            // parsing or handleBindResult falls through to return false.
            if (url.contains("/m/home")) {
                try {
                    url = URLDecoder.decode(url);

                    // A query of error=0&msg=ok yields the pairs "error=0" and "msg=ok". With no
                    // '?', indexOf returns -1, so the whole URL is split.
                    final String params = url.substring(url.indexOf("?") + 1);
                    final String[] split = params.split("&");
                    if (split != null && split.length > 0) {
                        handleBindResult(view, split);
                    }

                    return true;
                } catch (Exception e) {
                }
            }

            return false;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the bind page never continues past it.
            handler.cancel();
        }
    }

    /**
     * Pairs containing neither error= nor msg= are ignored, and a later duplicate overwrites an
     * earlier one. The value is everything after the first '=', so "msg=a=b" gives "a=b". A
     * non-numeric error value makes parseInt throw, which the caller's catch absorbs before
     * stopLoading and goBack run.
     */
    private void handleBindResult(final WebView view, final String[] split) {
        final StandardBaseResult<BindInfo> standardResult = new StandardBaseResult<BindInfo>();
        for (final String temp : split) {
            if (temp.contains("error=")) {
                standardResult.setCode(Integer.parseInt(temp.substring(temp.indexOf("=") + 1)));
            } else if (temp.contains("msg=")) {
                standardResult.setMessage(temp.substring(temp.indexOf("=") + 1));
            }
        }

        Logger.log("WebViewBindThirdPartyFragment", "code= " + standardResult.getCode() + " msg=" + standardResult.getMessage());
        switch (standardResult.getCode()) {
            case 0:
                ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_1"));

                // Reads the account again instead of using the field. A missing BindInfo is
                // created, so the flag for bindType can always be set.
                final Account account = mCorePlatform.getAccount(mContext);
                if (account != null) {
                    BindInfo bindInfo = account.getBindInfo();
                    if (bindInfo == null) {
                        bindInfo = new BindInfo();
                    }
                    switch (bindType) {
                        case 2:
                            bindInfo.setSinaBind(true);
                            break;
                        case 0:
                            bindInfo.setQQBind(true);
                            break;
                    }

                    account.setBindInfo(bindInfo);
                    AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                }

                // Notifies with whatever getAccount now returns, even when no account was found
                // above.
                AccountManager2.getInstance().notifyAccountUpdate(mCorePlatform.getAccount(mContext));

                // Shares only when the arguments carried extra_share_info. It reads the same
                // share_content and share_pic_path keys that ShareMethodPickerFragment puts in its
                // bundle.
                if (shareInfo != null) {
                    switch (bindType) {
                        case 2:
                            final String shareTitle = shareInfo.getString("share_content");
                            final String sharePicPath = shareInfo.getString("share_pic_path");
                            EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, shareTitle, sharePicPath);
                            break;
                        case 0:
                            final String QQShareTitle = shareInfo.getString("share_content");
                            final String QQSharePicPath = shareInfo.getString("share_pic_path");
                            EvdavanPlatform.getInstance().shareToQQWeibo(mContext, QQShareTitle, QQSharePicPath);
                            break;
                    }
                }

                break;
            default:
                // Covers every nonzero code, and also whatever default code StandardBaseResult
                // holds when no error= pair arrived.
                if (TextUtils.isEmpty(standardResult.getMessage())) {
                    ToastUtil.show(mContext, getResString("WebViewBindThirdPartyFragment_2"));
                } else {
                    ToastUtil.show(mContext, standardResult.getMessage() + "");
                }
                break;
        }

        // Both outcomes stop the page and leave the fragment.
        view.stopLoading();
        goBack();
    }

}
