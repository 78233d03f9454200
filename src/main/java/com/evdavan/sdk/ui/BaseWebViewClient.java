/*
 * Sends page loads through the subclass's onUrlLoading while the network is up and stops loading
 * when it is down. On API levels above 13 this happens in shouldOverrideUrlLoading. On older
 * levels it happens in onPageStarted, and shouldOverrideUrlLoading returns the default decision.
 */
package com.evdavan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.sdk.util.NetworkUtil2;

public abstract class BaseWebViewClient extends WebViewClient {
    private Context context;
    private boolean firstPageLoad = true;

    protected BaseWebViewClient(Context context) {
        this.context = context;
    }

    private static boolean isNewWebViewApi() {
        return Build.VERSION.SDK_INT > 13;
    }

    private boolean handleUrl(WebView view, String url) {
        boolean result;

        if (!NetworkUtil2.getInstance(view.getContext())
                .isNetworkAvailable()) {
            view.stopLoading();
            result = true;
        } else {
            result = onUrlLoading(view, url);
        }
        return result;
    }

    public abstract boolean onUrlLoading(WebView view, String url);

    @Override
    public void onPageStarted(WebView view, String url,
            Bitmap favicon) {
        // The flag clears only on the first page start that happens offline, so only that start is
        // skipped. Later offline starts on old API levels go through handleUrl, which stops the
        // load, and its result is discarded here.
        if ((firstPageLoad)
                && (!NetworkUtil2.getInstance(view.getContext())
                        .isNetworkAvailable())) {
            firstPageLoad = false;
        } else if (!isNewWebViewApi()) {
            handleUrl(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean result;
        if (isNewWebViewApi()) {
            result = handleUrl(webView, url);
        } else {
            result = super.shouldOverrideUrlLoading(webView, url);
        }
        return result;
    }
}
