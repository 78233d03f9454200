/*
 * Shows a web page in a WebView with a toolbar for back, forward, home, refresh and close.
 * onInitData reads the start address from the fragment arguments and adds a scheme when one is
 * missing. onInitView then inflates the layout, binds the annotated views, wires the WebView
 * callbacks and buttons, and loads that address. The WebView's history drives both the back key
 * and the enabled state of the arrow buttons, which is updated each time a page finishes.
 */
package com.evdavan.sdk.ui.home;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ViewInjector;

public class BrowserFragment extends BaseFragment2{
	/**
	 * Each annotated field is filled by ViewInjector.inject in onInitView, using the id resource
	 * named in the annotation.
	 */
	@Binding(name = "webview", description = "id")
	WebView webView;
	@Binding(name = "progressBar", description = "id")
	ProgressBar progressBar;

	@Binding(name = "backward_btn", description = "id")
	ImageButton backwardBtn;
	@Binding(name = "forward_btn", description = "id")
	ImageButton forwardBtn;
	@Binding(name = "home_btn", description = "id")
	private ImageButton homeBtn;
	@Binding(name = "refresh_btn", description = "id")
	ImageButton refreshBtn;
	@Binding(name = "close_btn", description = "id")
	private ImageButton closeBtn;
	String url;
	@Override
	public void onBackPressed() {
		// Steps back through page history first and leaves the fragment only when there is none.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitData() {
		if(getArguments() != null){
			url = getArguments().getString("URL");
			url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://"+url;
		}
	}
	@Override
	protected View onInitView(View container) {

		container = mActivity.getLayoutInflater().inflate(ResourceUtils.getResourceId(mContext, "lib_activity_gamedata", "layout"),null);
		// This must run before any bound field is used below, or those fields are still null.
		ViewInjector.inject(this, container);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// Stops the spinning refresh icon started in onPageStarted and restores the idle
				// image.
				refreshBtn.setAnimation(null);
				refreshBtn.setBackgroundResource(getResDrawableId("lib_gamedata_refresh1"));
				if(webView.canGoBack()){
					backwardBtn.setEnabled(true);
				}else{
					backwardBtn.setEnabled(false);
				}
				if(webView.canGoForward()){
					forwardBtn.setEnabled(true);
				}else{
					forwardBtn.setEnabled(false);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				refreshBtn.setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_gamedata_refresh2", "drawable"));
				Animation animation = AnimationUtils.loadAnimation(mContext,getResAnimId("lib_gamedata_loading_anim"));
				refreshBtn.startAnimation(animation);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load the link itself instead of handing it to
				// another app.
				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the bar is set back to 0, so it shows empty once loading is done.
				if(newProgress >= 100){
					progressBar.setProgress(0);
				}
			}
		});
		// No history exists before the first page finishes, so both arrows start disabled.
		backwardBtn.setEnabled(false);
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});
		forwardBtn.setEnabled(false);
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}
			}
		});
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.loadUrl(url);
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				webView.reload();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Acts like the back key, so it goes back a page while history exists.
				onBackPressed();
			}
		});
		webView.loadUrl(url);
		return container;
	}
}
