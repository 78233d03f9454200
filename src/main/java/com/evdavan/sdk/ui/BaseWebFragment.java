/*
 * Builds a browser screen from one inflated layout: onInitView finds the WebView, control bar and
 * progress bar, enables JavaScript, wires each control-bar button to a WebView or fragment action,
 * and then hands off to the subclass's initWebView. The inner BaseWebViewClient and
 * BaseWebChromeClient feed page events back into the same bar and progress view, so they only work
 * once onInitView has filled those fields.
 */
package com.evdavan.sdk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.ui.view.WebViewControlLayout;

/**
 * Web page screen: a WebView with its control bar (back, forward, refresh, stop, close) and a
 * progress bar. Subclasses set their clients and load their page in initWebView.
 */
public abstract class BaseWebFragment extends BaseFragment2 {
    protected WebView webView;
    protected WebViewControlLayout headerView;
    protected ProgressBar progressView;
    /**
     * Not assigned in this class; it is left to subclasses.
     */
    protected WebViewUrl webViewUrl;

    protected abstract void initWebView();

    @Override
    protected View onInitView(View view) {
        View root = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview"), null);
        webView = (WebView) root.findViewById(getResViewId("lib_webview"));
        headerView = (WebViewControlLayout) root.findViewById(getResViewId("lib_webview_control"));
        progressView = (ProgressBar) root.findViewById(getResViewId("lib_webview_progressbar"));
        // Set before initWebView runs, so every page a subclass loads starts with JavaScript on.
        webView.getSettings().setJavaScriptEnabled(true);
        headerView.setGoBackListener(new View.OnClickListener() {
            public void onClick(View v) { if (webView.canGoBack()) webView.goBack(); }
        });
        headerView.setGoForwardListener(new View.OnClickListener() {
            public void onClick(View v) { if (webView.canGoForward()) webView.goForward(); }
        });
        headerView.setRefreshListener(new View.OnClickListener() {
            public void onClick(View v) { webView.reload(); }
        });
        headerView.setStopListener(new View.OnClickListener() {
            public void onClick(View v) { webView.stopLoading(); }
        });
        headerView.setDeleteListener(new View.OnClickListener() {
            // Close leaves the fragment through its own goBack rather than stepping back in the
            // WebView history.
            public void onClick(View v) { goBack(); }
        });
        // Called last, so the subclass finds webView, headerView and progressView already set and
        // the bar already wired.
        initWebView();
        return root;
    }

    /**
     * Keeps the control bar in step with the page; URLs go to onUrlLoading (only with a network).
     */
    public abstract class BaseWebViewClient extends com.evdavan.sdk.ui.BaseWebViewClient {
        public BaseWebViewClient() {
            // Takes the outer fragment's mContext, so the client must be created after that
            // context is set.
            super(mContext);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // True marks the page as loading; onPageFinished passes false.
            headerView.setRefreshImageViewState(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            headerView.setRefreshImageViewState(false);
            // The back and forward buttons are enabled from the history as it stands when the load
            // ends.
            headerView.setGoBackEnableState(view.canGoBack());
            headerView.setGoForwardEnableState(view.canGoForward());
        }
    }

    public class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A finished page shows no progress.
            progressView.setProgress(newProgress >= 100 ? 0 : newProgress);
        }
    }
}
