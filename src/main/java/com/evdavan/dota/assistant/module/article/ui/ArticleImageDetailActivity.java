/*
 * Shows one image URL, taken from the launching intent, inside a WebView by wrapping it in a
 * generated HTML page that centers it on the screen. A chrome client copies the WebView's load
 * progress into a progress bar and a percentage label, and hides their container once loading
 * reaches 100. getStartIntent builds the launching intent and rejects a null context or a null or
 * empty URL. onResume and onPause report the screen to UmengUtil under one fixed name.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.util.UmengUtil;

public class ArticleImageDetailActivity extends Activity {
	/**
	 * Extras key that getStartIntent writes and onCreate reads back, so both must use this same
	 * constant.
	 */
	private static final String KEY_IMG_URL="key_imgurl";
	private ProgressBar mProgressBar;
	private TextView    mProgressTextView;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_image_detail_main);
		// If the activity is started without getStartIntent this is null, and string concatenation
		// in template then puts the literal text null into the img src.
		String imgurl=getIntent().getStringExtra(KEY_IMG_URL);
		mProgressBar=(ProgressBar) findViewById(R.id.imageshow_progress);
		mProgressTextView=(TextView) findViewById(R.id.imageshow_progress_text);
		WebView webView=(WebView) findViewById(R.id.webView);
		// A transparent background lets the layout behind the WebView show around the centered
		// image.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebChromeClient(new MyWebChromeClient());
		WebSettings webSettings=webView.getSettings();
		webSettings.setSupportZoom(true);//支持缩放
		webSettings.setBuiltInZoomControls(true);//支持缩放控件
		// Overview mode together with a wide viewport makes the page open zoomed out to fit its
		// width, and zooming remains possible from there.
		webSettings.setLoadWithOverviewMode(true);//缩放缩至全屏
		webSettings.setUseWideViewPort(true);
		
		// setDisplayZoomControls exists only from API 11; this guard is what the NewApi
		// suppression on onCreate depends on. Pinch zoom is kept while the on-screen zoom buttons
		// are hidden.
		if(Build.VERSION.SDK_INT>=11){
			webSettings.setDisplayZoomControls(false);
		}
		// The page is loaded as HTML with no base URL and no encoding, so the image src must be an
		// absolute URL to resolve.
		webView.loadDataWithBaseURL(null, template(imgurl), "text/html", null, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeActivity(this, "ArticleImageDetailActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPauseActivity(this, "ArticleImageDetailActivity");
	}
	
	/**
	 * Builds the page: html and body fill the viewport and use the old -webkit-box flex model to
	 * center the img on both axes, and the image is held to 90% of the width. The URL is inserted
	 * as given between single quotes.
	 */
	public String template(String imgurl){
		final StringBuilder htmlTemplate = new StringBuilder(100);
		htmlTemplate.append("<html>");
		
		htmlTemplate.append("<head>");
		htmlTemplate.append("<style type=\"text/css\">");
		
		htmlTemplate.append("html,body{");
		htmlTemplate.append("padding:0;margin:0;");
		htmlTemplate.append("width:100%;height:100%;");
		htmlTemplate.append("display: -webkit-box;-webkit-box-orient: horizontal;");
		htmlTemplate.append("-webkit-box-pack: center;-webkit-box-align: center;}");
		htmlTemplate.append(".center {");
		htmlTemplate.append("width: 90%;");
		htmlTemplate.append("display: -webkit-box;-webkit-box-orient: horizontal;");
		htmlTemplate.append("-webkit-box-pack: center;-webkit-box-align: center;}");
		
		
		htmlTemplate.append("</style>");
		
		htmlTemplate.append("</head>");
		htmlTemplate.append("<body>");
		htmlTemplate.append("<img class=\"center\" src='" + imgurl + "'/>");
		htmlTemplate.append("</body>");
		
		htmlTemplate.append("</html>");
		return htmlTemplate.toString();
	}
	
	/**
	 * Any null argument or an empty URL throws IllegalArgumentException; for example, passing ""
	 * fails before any intent is built.
	 */
	public static Intent getStartIntent(Context context, String imageUrl) {
		if (context == null || imageUrl == null || "".equals(imageUrl)) {
			throw new IllegalArgumentException("context or imageUrl is null!");
		}
		Intent intent = new Intent(context, ArticleImageDetailActivity.class);
		intent.putExtra(KEY_IMG_URL, imageUrl);
		return intent;
	}
	
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d("NewsImageActivity", "onProgressChanged:" + newProgress);
			mProgressBar.setProgress(newProgress);
			mProgressTextView.setText(newProgress+"%");
			if (newProgress == 100) {
				findViewById(R.id.imageshow_progress_container).setVisibility(View.GONE);
			}
		}

	}
}
