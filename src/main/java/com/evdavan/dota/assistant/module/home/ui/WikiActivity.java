/*
 * Shows one wiki page in a WebView with back, forward and refresh buttons. The page comes from a
 * WikiContent.Wiki passed in the intent under "wiki", which getStartIntent sets. The WebView
 * client keeps every link inside the view, records the URL of each page as it starts loading, and
 * spins the refresh button until the page finishes. When a page finishes, the back and forward
 * buttons are redrawn. The system back key steps back through the page history before it closes
 * the activity.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvetro.net.NetworkUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.home.bean.WikiContent;
import com.evdavan.dota.assistant.util.RotateAnimationHelper;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

/**
 * Layout id read by ViewMappingUtil.mapView in onCreate.
 */
@ViewMapping(id = R.layout.wiki_detail_main)
public class WikiActivity extends Activity implements View.OnClickListener {
    private static final String WIKI = "wiki";

    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturnBtn;

    @ViewMapping(id = R.id.informationDetailWebView)
    private WebView mWebView;

    @ViewMapping(id = R.id.wiki_back)
    private TextView mBackBtn;
    @ViewMapping(id = R.id.wiki_next)
    private TextView mNextBtn;
    @ViewMapping(id = R.id.wiki_refresh)
    private TextView mRefreshBtn;
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;

    private RotateAnimationHelper mRotateAnimationHelper;

    /**
     * Read from the intent in initData. The activity must be started with an intent carrying a
     * Wiki, such as one from getStartIntent, or onCreate fails when it reads the URL.
     */
    private WikiContent.Wiki mWiki;
    /**
     * Starts as the wiki URL and is replaced on each page start, so refresh reloads the page shown
     * now, not the first page.
     */
    private String mCurrentHtmlUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewMappingUtil.mapView(this, this);
        initData();
        // The client and listeners are set before loadUrl so the first page already drives the
        // spinner and the buttons.
        setViewParams();
        mWebView.loadUrl(mWiki.getWikiUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeActivity(this, "WikiActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseActivity(this, "WikiActivity");
    }

    private void initData() {
        mWiki = (WikiContent.Wiki) getIntent().getSerializableExtra(WIKI);

        mCurrentHtmlUrl = mWiki.getWikiUrl();
        mTopTitleTextView.setText(getString(R.string.game_wiki));

        mRotateAnimationHelper = new RotateAnimationHelper(mRefreshBtn);
    }

    private void setViewParams() {
        mTopReturnBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so links never leave
                // this activity.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // A page with an SSL error is not loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spinner and redraws both buttons from the new history state.
                mRotateAnimationHelper.stopAnimation();
                updateNavigation();
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only shows a toast when the network is down. The load still goes ahead.
                showToastIfNoNet();
                mRotateAnimationHelper.startAnimation();
                // Records the URL here rather than in onPageFinished, so a refresh during loading
                // reloads the page being loaded.
                mCurrentHtmlUrl = url;
            }

        });
    }

    private void showToastIfNoNet() {
        if (!NetworkUtil
                .getInstance(getApplicationContext())
                .isNetworkOK()) {
            ToastManager
                    .getInstance(getApplicationContext())
                    .makeToast(
                            getString(R.string.net_error_retry_tips),
                            false);
        }
    }

    public static Intent getStartIntent(Context context,
                                        WikiContent.Wiki wiki) {
        Intent intent = new Intent(context, WikiActivity.class);
        intent.putExtra(WIKI, wiki);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.wiki_back:
                goBack();
                break;
            case R.id.wiki_next:
                goForward();
                break;
            case R.id.wiki_refresh:
                // Reloads the last URL that started, which may be a linked page reached after the
                // first one.
                mWebView.loadUrl(mCurrentHtmlUrl);
                break;
        }
    }

    private void goBack() {
        // Does nothing when there is no history. The buttons are also redrawn when the page
        // finishes.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            updateNavigation();
        }
    }

    private void goForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
            updateNavigation();
        }
    }

    private void updateNavigation() {
        // Each button uses its normal drawable when that direction is possible, and its "invalid"
        // drawable otherwise.
        if (mWebView.canGoBack()) {
            mBackBtn.setBackgroundResource(R.drawable.wiki_back);
        } else {
            mBackBtn.setBackgroundResource(R.drawable.wiki_back_invalid);
        }
        if (mWebView.canGoForward()) {
            mNextBtn.setBackgroundResource(R.drawable.wiki_next);
        } else {
            mNextBtn.setBackgroundResource(R.drawable.wiki_next_invalid);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back through the WebView history first and leaves the activity only from the first
        // page.
        if (mWebView.canGoBack()) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }
}
