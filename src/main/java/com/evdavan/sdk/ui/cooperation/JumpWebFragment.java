/*
 * Opens a fixed jump page in a WebView that navigates freely, with back routed to goBack;
 * CooperationActivity forces portrait for this fragment.
 */
package com.evdavan.sdk.ui.cooperation;

import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebFragment;

public class JumpWebFragment extends BaseWebFragment {

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public final boolean onUrlLoading(WebView view, String url) {
                // Returning false for every URL means no link is intercepted here.
                return false;
            }
        });
        webView.loadUrl("http://m.gift-portal.example/m/jump2.html?target=05");
        webView.setWebChromeClient(new BaseWebChromeClient() {
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
