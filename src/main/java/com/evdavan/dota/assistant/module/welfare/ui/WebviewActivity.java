/*
 * Opens the URL from the "clickurl" extra in a JavaScript-enabled WebView and shows a loading
 * dialog while pages load. Every load goes through loadurl, both the first one and links clicked
 * inside the page. loadurl sends message 0 to the Handler to show the dialog and posts loadUrl to
 * the view. The WebChromeClient sends message 1 at full progress to dismiss it. initViewAction
 * creates the handler before the first loadurl call, which needs it.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

@ViewMapping(id = R.layout.web_welfare_main)
public class WebviewActivity extends Activity implements View.OnClickListener {
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	
	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;
	
	private Dialog mDialog;
	
	/**
	 * URL to open, read from the intent in initIntentData.
	 */
	String clickurl;
	
	@ViewMapping(id = R.id.webWelfareWebView)
	WebView wv;
    /**
     * Created in initViewAction on the UI thread; message 0 shows the loading dialog and message 1
     * dismisses it.
     */
    Handler handler;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewMappingUtil.mapView(this, this);
		initIntentData(getIntent());
		initTopBar();
		initLodingView();
        initViewAction();
	}
	
	private void initLodingView() {
		if (mDialog == null) {
			mDialog = DialogUtil.createSimpleLoadingDialog(this);
		}
	}
	
	private void initIntentData(Intent intent) {
		if (intent == null) {
			Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
		} else {
			// Reads from getIntent() rather than the parameter, and assumes the extras bundle is
			// non-null.
			clickurl = getIntent().getExtras().getString("clickurl");
		}
	}	
	
	private void initTopBar() {
		mTopReturnBtn.setOnClickListener(this);
	}

	 @Override
		protected void onResume() {
			super.onResume();
			UmengUtil.onResumeActivity(this, "WebviewActivity");
		}

		@Override
		protected void onPause() {
			super.onPause();
			UmengUtil.onPauseActivity(this, "WebviewActivity");
		}
	    @SuppressLint("SetJavaScriptEnabled") 
		public void initViewAction(){
			//获取webview的相关设置
	    	
	    	wv.getSettings().setJavaScriptEnabled(true);
	    	
	    	//设置scrollbar的模式，WebView.SCROLLBARS_INSIDE_OVERLAY滚动条在内容区域内覆盖显示
	        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	        
	        // Returning true after routing through loadurl keeps link navigation inside this
	        // WebView and shows the dialog for each page.
	        wv.setWebViewClient(new WebViewClient(){
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		loadurl(view,url);
	                return true;
	            }
	        });
	        
	        wv.setWebChromeClient(new WebChromeClient(){
	            public void onProgressChanged(WebView view, int progress){
	                // Full progress can be reported more than once; dismissing a dialog that is
	                // already hidden has no effect.
	                if(progress== 100){
	                    handler.sendEmptyMessage(1);
	                }
	                super.onProgressChanged(view, progress);
	            }
	        });
	        // The no-argument Handler binds to the calling thread's looper, here the UI thread, so
	        // the dialog calls run there even when a worker thread sends the message.
	        handler = new Handler(){
	 
	            @Override
	            public void handleMessage(Message msg) {
	                if (!Thread.currentThread().isInterrupted()) {
	                    switch (msg.what) {
	                        case 0:
	                        	if (WebviewActivity.this.mDialog != null && !WebviewActivity.this.mDialog.isShowing()) {
	                    			WebviewActivity.this.mDialog.show();
	                    		}
	                            break;
	                        case 1:
	                        	if (WebviewActivity.this.mDialog != null) {
	                    			WebviewActivity.this.mDialog.dismiss();
	                    		}
	                    }
	                }
	                super.handleMessage(msg);
	            }
	        };
	        // Runs after the handler is assigned, so the worker thread in loadurl can send to it.
	        loadurl(wv, clickurl);
	    }
	    
	    /**
	     * From a new worker thread, posts the show-dialog message, then posts loadUrl back to the UI
	     * thread.
	     */
	    public void loadurl(final WebView view, final String url){
	        new Thread(){
	            @Override
	            public void run() {
	            	WebviewActivity.this.handler.sendEmptyMessage(0);
	                // WebView methods must run on the UI thread, so loadUrl is posted back to the
	                // view instead of being called from the worker.
	                view.post(new Runnable() { public void run() { view.loadUrl(url); } });
	            }
	        }.start();
	    }
	    
	    /**
	     * Only null is rejected; an empty URL is passed through.
	     */
	    public static Intent getIntent(Context context, String clickurl) {
			if (context == null || clickurl == null) {
				throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
			}
			Intent intent = new Intent(context, WebviewActivity.class);
			intent.putExtra("clickurl", clickurl);
			return intent;
		}

		@Override
		public void onClick(View v) {
			// Only the top-bar back button is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.top_return:
				finish();
				break;
			}
		}
	}
