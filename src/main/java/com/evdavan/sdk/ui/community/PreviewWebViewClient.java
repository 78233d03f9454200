/*
 * Ties the preview fragment's progress bar to WebView page loads: it is shown when a page starts
 * and hidden when it finishes. The super calls keep the default WebViewClient handling.
 */
package com.evdavan.sdk.ui.community;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PreviewWebViewClient extends WebViewClient {
   final ImagePreviewFragment fragment;

    PreviewWebViewClient(ImagePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
