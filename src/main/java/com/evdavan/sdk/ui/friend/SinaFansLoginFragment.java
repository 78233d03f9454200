/*
 * Hosts a web login page and turns its final redirect into a result for the previous screen. The
 * page URL comes from fetchWebViewUrl, which may return it directly or later through the callback;
 * both paths go through loadSinaFansUrl, which ignores null. The web client watches each
 * navigation, and when a URL contains "/m/home" it reads error and msg from the decoded query,
 * shows the message and goes back with the code under WEIBO_LOGIN_CODE.
 */
package com.evdavan.sdk.ui.friend;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

public class SinaFansLoginFragment extends BaseWebFragment {

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new SinaFansWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        loadSinaFansUrl(mCorePlatform.fetchWebViewUrl(mContext, new SdkCore.WebViewUrlCallback() {

            @Override
            public void onWebViewUrl(WebViewUrl webViewUrl) {
                loadSinaFansUrl(webViewUrl);
            }
        }));

    }

    private void loadSinaFansUrl(WebViewUrl webViewUrl) {
        if (webViewUrl != null) {
            this.webViewUrl = webViewUrl;
            String sinaFansUrl = webViewUrl.getSinaFansUrl(getActivity());
            webView.loadUrl(sinaFansUrl);
        }
    }

    private final class SinaFansWebViewClient extends BaseWebViewClient {

        @Override
        public boolean onUrlLoading(WebView view, String url) {
            Logger.log("BaseWebViewFragment", "url:" + url);
            boolean override = false;
            // Starts empty, so a missing error or msg parameter leaves the default code and
            // message.
            final StandardBaseResult msg = new StandardBaseResult();
            if (url.contains("/m/home")) {
                try {
                    String urlDecoder = URLDecoder.decode(url);
                    // Takes everything after the first '?'; with no '?' indexOf gives -1 and the
                    // whole URL is used. For example "…/m/home?error=0&msg=ok" splits into
                    // "error=0" and "msg=ok", giving code 0 and message "ok".
                    String paramValue = urlDecoder.substring(urlDecoder.indexOf("?") + 1);

                    String[] params = paramValue.split("&");

                    if (params != null && params.length > 0) {
                        for (String param : params) {
                            // Matched with contains, not a prefix test, and the value is the text
                            // after the first '='; a non-numeric value throws, is caught below,
                            // and leaves override false so the page loads normally.
                            if (param.contains("error=")) {
                                msg.setCode(Integer.parseInt(param.substring(param.indexOf("=") + 1)));
                            }
                            if (param.contains("msg=")) {
                                msg.setMessage(param.substring(param.indexOf("=") + 1));
                            }
                        }

                    }
                    handleLoginResult(msg);
                    // True tells the WebView the URL was handled here, so it is not loaded.
                    override = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return override;

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate check fails.
            handler.cancel();
        }
    }

    private void handleLoginResult(StandardBaseResult result) {
        // Stops the page first so nothing more loads while going back.
        webView.stopLoading();
        ToastUtil.show(mContext, result.getMessage());
        Bundle data = new Bundle();
        data.putInt("WEIBO_LOGIN_CODE", result.getCode());
        goBack(data);
    }
}
