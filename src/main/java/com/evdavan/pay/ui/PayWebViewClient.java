package com.evdavan.pay.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdavan.pay.util.NetworkChecker;

/**
 * WebViewClient that stops loading while there is no network and otherwise
 * hands each URL to {@link #shouldLoadUrl(WebView, String)}.
 */
public abstract class PayWebViewClient extends WebViewClient {

    /** Skip the first page start once if there's no active network. */
    private boolean skipFirstLoad = true;

    /**
     * Callback to handle loading <code>url</code>.
     *
     * @return {@code true} if the URL should not be opened in this WebView,
     *         {@code false} if it should be opened in this WebView.
     */
    public abstract boolean shouldLoadUrl(WebView view, String url);

    /**
     * Returns true if URLs are handled in shouldOverrideUrlLoading (SDK 14 and above).
     */
    private static boolean supportsUrlOverride() {
        // HONEYCOMB_MR2 is API 13, so this holds from API 14 on; below that URLs are routed
        // through onPageStarted instead.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2);
    }

    private boolean handleUrl(WebView view, String url) {
        // Without a network connection the page load is stopped and consumed.
        final boolean networkAvailable = NetworkChecker.getInstance(view.getContext()).isNetworkAvailable();
        // With no network the load is stopped and reported as handled, so the WebView never shows
        // its own error page.
        if (!networkAvailable) {
            view.stopLoading();
            return true;
        }
        return shouldLoadUrl(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first page start without a network is ignored; later starts go through the
        // normal path once the flag is cleared.
        if (skipFirstLoad && !NetworkChecker.getInstance(view.getContext()).isNetworkAvailable()) {
            skipFirstLoad = false;
        } else if (!supportsUrlOverride()) {
            handleUrl(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // On older APIs the default is kept here because onPageStarted already routes the URL,
        // which avoids handling it twice.
        return supportsUrlOverride() ? handleUrl(view, url)
                : super.shouldOverrideUrlLoading(view, url);
    }
}
