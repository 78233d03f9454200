/*
 * Shows a hero's skill detail page from a web URL in a WebView, titled with the hero name.
 * getStartIntent supplies both as extras and rejects a null or empty URL. initIntentData stores
 * them and derives currentLoadingUrl, a decoded form of the URL with any trailing slash removed.
 * The WebViewClient callbacks switch the LoadingHelper between its loading, content and retry
 * views. onLoadResource compares each resource URL against currentLoadingUrl to reveal the content
 * early, once the main page has loaded and other resources start arriving. A retry click reloads
 * webUrl.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.util.StringUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *           英雄技能详细介绍Html页面
 */
@ViewMapping(id = R.layout.activity_hero_detail_intro)
public class HeroDetailIntroActivity extends Activity implements View.OnClickListener {

    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturn;
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitle;
    @ViewMapping(id = R.id.hero_detail_webview)
    private WebView mWebView;

    private String heroName;
    private String webUrl;
    private String currentLoadingUrl;
    private boolean isFirstTimeLoader = false;
    private LoadingHelper loadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewMappingUtil.mapView(this, this);
        // Intent data must come first: the title uses heroName, and loadHtmlPage uses webUrl.
        initIntentData(getIntent());
        initViewsAndActions();
        // This comes after view mapping, because the helper's views are placed in the WebView's
        // parent container.
        initLoadingView();
        initWebViewParams();
        loadHtmlPage();
    }

    private void initLoadingView() {
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHtmlPage();
            }
        });
        loadingHelper.onCreateView(LayoutInflater.from(this), (ViewGroup) mWebView.getParent());
    }

    private void initViewsAndActions() {
        if (!StringUtil.isNullOrEmpty(heroName)) {
            mTopTitle.setText(getString(R.string.hero_name, heroName));
        } else {
            mTopTitle.setText(getString(R.string.hero_name_empty));
        }
        mTopReturn.setOnClickListener(this);

    }

    /**
     * Returns this instance, which the client callbacks null-check and use as the context for
     * loadingHelper.showRetryView.
     */
    public Activity getActivity() {
        return this;
    }

    private void initWebViewParams() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // setPluginState is called only on Froyo (API 8) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // setting WebViewClients
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (null != loadingHelper && null != getActivity()) {
                        loadingHelper.showLoadingView(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This makes sure network images are not blocked once a page has finished loading.
                mWebView.getSettings().setBlockNetworkImage(false);
                if (null != loadingHelper && null != getActivity()) {
                    loadingHelper.showContentView();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // After the default handling, the retry view is shown with error code 3.
                super.onReceivedSslError(view, handler, error);
                if (null != loadingHelper && null != getActivity()) {
                        loadingHelper.showRetryView(getActivity(), 3);
                }
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (currentLoadingUrl.equals(url)) {
                    isFirstTimeLoader = true;
                }
                if (!currentLoadingUrl.equals(url) && isFirstTimeLoader) {
                    if (null != loadingHelper) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingHelper.showContentView();
                            }
                        }, 100);
                        isFirstTimeLoader = false;
                    }
                }

            }
        });

        // setting WebChromeClient
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    private void loadHtmlPage() {
        mWebView.loadUrl(webUrl);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentData(intent);
    }

    private void initIntentData(Intent intent) {
        // Missing extras keep their previous values, so a new intent without them leaves the old
        // URL and name.
        if (intent.hasExtra("webUrl")) {
            webUrl = intent.getStringExtra("webUrl");
        }

        if (intent.hasExtra("heroName")) {
            heroName = intent.getStringExtra("heroName");
        }

        currentLoadingUrl = webUrl;
        try {
            // UTF-8 is always supported by Java, so the catch keeps the raw webUrl only in theory.
            currentLoadingUrl = URLDecoder.decode(currentLoadingUrl, "UTF-8");

            if (currentLoadingUrl.endsWith("/")) {
                currentLoadingUrl = currentLoadingUrl.subSequence(0, currentLoadingUrl.length() - 1).toString();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public static Intent getStartIntent(Context mContext, String webUrl, String heroName) {
        // The empty check here keeps webUrl from being blank when the activity is started through
        // this method.
        if (StringUtil.isNullOrEmpty(webUrl)) {
            throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
        }
        Intent intent = new Intent();
        intent.setClass(mContext, HeroDetailIntroActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("heroName", heroName);
        return intent;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
        }
    }
}
