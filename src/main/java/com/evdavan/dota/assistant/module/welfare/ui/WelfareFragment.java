/*
 * Shows a welfare web page in a WebView. The base address is first fetched in the background, then
 * loaded with common query parameters appended. onCreateView maps the views, builds the loading
 * overlay and starts GetWelfareUrl, whose onPostExecute stores welfare_url and calls
 * webViewLoadUrl. Every later reload also goes through webViewLoadUrl: resuming while logged in,
 * the retry button, a settings refresh and an in-page login. Page links with login or prize
 * markers are intercepted and routed to the account login or the cdkey list screen, and the
 * toolbar buttons drive refresh, back and forward on the same WebView.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.CommonUrlParam;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.RefreshListener;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.auth.AccountManager.OnLoginResultListener;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.setting.SettingActivity;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class WelfareFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewMapping(id = R.id.top_title)
	private TextView titleTextView;
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView top_rightBtn;

	@ViewMapping(id = R.id.webview)
	private WebView mWebView;
	@ViewMapping(id = R.id.web_refresh)
	private ImageView web_refresh;
	@ViewMapping(id = R.id.web_goback)
	private ImageView web_goback;
	@ViewMapping(id = R.id.web_goforward)
	private ImageView web_goforward;
	/**
	 * Base page address, null until GetWelfareUrl succeeds; while it is null, webViewLoadUrl loads
	 * nothing.
	 */
	private String welfare_url = null;

	private LoadingHelper loadingHelper;
	/**
	 * Charset passed to URLEncoder for the query string built in webViewLoadUrl.
	 */
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.welfare_webview, container,
				false);
		// Must run before the init calls below, because they dereference the annotated view
		// fields.
		ViewMappingUtil.mapView(this, rootView);

		initTopBar();
		// Has to come before the task starts, because GetWelfareUrl.onPreExecute calls
		// loadingHelper.showLoadingView.
		setLoading();
		initWebView();
		initRefreshListener();
		// 获取url
		new GetWelfareUrl(getActivity()).execute();
		return rootView;
	}

	private void initRefreshListener() {
		RefreshListener refreshListener = new RefreshListener() {
			@Override
			public void onRefresh(boolean info) {
				loadData();
			}
		};
		// set listener
		SettingActivity.setRefreshListener(refreshListener);
	}

	private void setLoading() {
		// setting loadingView
		loadingHelper = new LoadingHelper(new View.OnClickListener() {
			// retry
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// The loading, retry and content views are managed around mWebView, so it must already be
		// mapped; the retry button goes through loadData, which only loads once welfare_url is
		// set.
		loadingHelper.onCreateView(LayoutInflater.from(getActivity()), mWebView);
	}

	private void loadData() {
		webViewLoadUrl();
	}

	public void webViewLoadUrl() {
		// Common parameters come from CommonUrlParam with no extra map; e.g. entries a=1 and b="x
		// y" become "a=1&b=x+y&", so the final URL is welfare_url + "?" + that string.
		String commonParamsEncoded = getEncodedParameters(
				CommonUrlParam.addCommonParams(getActivity(), null),
				DEFAULT_PARAMS_ENCODING);
		if (null != mWebView && welfare_url != null)
			mWebView.loadUrl(welfare_url + "?" + commonParamsEncoded);
		Log.e("webviewCommonPar", commonParamsEncoded);
	}

	private void initWebView() {

		WebSettings ws = mWebView.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true); // 设置页面自适应屏幕大小
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		// Takes over navigation so that in-page links to login or prize pages open native screens
		// instead of web pages.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean value = false;
				// Returning false for a null URL leaves the load to the WebView; every non-null
				// URL returns true, meaning this client handles it, either natively or by calling
				// loadUrl itself.
				if (url == null)
					value = false;
				else {
					value = true;
					// Matching is by substring, so any URL containing both "login" and "type"
					// anywhere, query values included, counts as a login request; when already
					// logged in, the page is reloaded with fresh common parameters, otherwise the
					// login prompt is shown.
					if (url.contains("login") && url.contains("type")) {
						// 登录
						startByLoginStatus(getActivity(),
								new OnLoginStatusHelper() {
									@Override
									void onLoginedCall() {
										loadData();
									}
								});
					} else if (url.contains("prize") && url.contains("type")) {
						// 我的奖品
						startMyWelfare();
					} else
						mWebView.loadUrl(url);
				}
				return value;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The retry view gets error code -1 instead of the WebView errorCode.
				loadingHelper.showRetryView(getActivity()
						.getApplicationContext(), -1);
				return;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading overlay once any page finishes loading, later in-page
				// navigations included.
				loadingHelper.showContentView();
				super.onPageFinished(view, url);
			}
		});

		web_refresh.setOnClickListener(this);
		web_goback.setOnClickListener(this);
		web_goforward.setOnClickListener(this);
	}

	private void startByLoginStatus(Context context,
			OnLoginStatusHelper onLoginStatusHelper) {
		// A null helper makes the call do nothing.
		if (onLoginStatusHelper != null) {
			AccountManager accountManager = AccountManager.getInstance();
			boolean isHasLogin = accountManager
					.isHasLogin(getActivity());
			if (isHasLogin) {
				onLoginStatusHelper.onLoginedCall();
			} else {
				// A null listener is passed, so the login outcome is only logged by onNotLoginCall
				// and no callback reloads the page from here.
				onLoginStatusHelper.onNotLoginCall(context, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResumeFragment("WelfareFragment");
		
		AccountManager accountManager = AccountManager.getInstance();
		boolean isHasLogin = accountManager
				.isHasLogin(getActivity());
		// Each resume while logged in reloads the page with freshly built common parameters;
		// before the URL fetch completes this does nothing, because welfare_url is still null.
		if (isHasLogin) {
			loadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("WelfareFragment");
	}

	private void initTopBar() {
		titleTextView.setText(R.string.welfareFragment_title);
		// INVISIBLE hides the return button but keeps its space in the top bar layout.
		mTopReturnBtn.setVisibility(View.INVISIBLE);
		top_rightBtn.setImageResource(R.drawable.mywelfare);
		top_rightBtn.setVisibility(View.VISIBLE);
		top_rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_rightBtn:
			startMyWelfare();
			break;
		case R.id.web_refresh:
			// reload repeats the WebView's current page instead of rebuilding the query through
			// webViewLoadUrl.
			mWebView.reload();
			break;
		case R.id.web_goback:
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.web_goforward:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		}
	}

	/**
	 * 我的奖品
	 */
	private void startMyWelfare() {
		myCdkeyTextViewOnClick();
	}

	/**
	 * 我的cdkey按钮的onClick事件
	 */
	private void myCdkeyTextViewOnClick() {
		AccountManager accountManager = AccountManager.getInstance();
		// When not logged in, the SDK login is shown with no result listener, so the cdkey list
		// does not open automatically after logging in.
		if (accountManager.isHasLogin(getActivity().getApplicationContext())) {
			startMyCdkeyListActivity();
		} else {
			accountManager.showSdkLogin(getActivity(), null);
		}

	}

	/**
	 * 进入My cdkey list页面
	 */
	private void startMyCdkeyListActivity() {
		Intent intent = MyCdkeyListActivity
				.getStartIntent(getActivity().getApplicationContext());
		getActivity().startActivity(intent);
	}

	/**
	 * Builds a URL query string from the non-empty pairs; a null or empty map gives "". Pairs with
	 * an empty key or value are skipped, and each kept pair ends with '&', e.g. {k=v, e=""} gives
	 * "k=v&". An unsupported charset name is rethrown unchecked.
	 */
	public static String getEncodedParameters(Map<String, String> params,
			String paramsEncoding) {
		if (params != null && !params.isEmpty()) {
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (TextUtils.isEmpty(entry.getKey())
							|| TextUtils.isEmpty(entry.getValue())) {
						continue;
					}
					encodedParams.append(URLEncoder.encode(entry.getKey(),
							paramsEncoding));
					encodedParams.append('=');
					encodedParams.append(URLEncoder.encode(entry.getValue(),
							paramsEncoding));
					encodedParams.append('&');
				}
				return encodedParams.toString();
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: "
						+ paramsEncoding, uee);
			}
		}
		return "";
	}

	/**
	 * Fetches the base URL on a background thread through ShopDownloader; onPreExecute and
	 * onPostExecute run on the UI thread around that fetch.
	 */
	private class GetWelfareUrl extends
			PriorityAsyncTask<Void, Void, Result<WelfareUrlBean>> {
		private Context mContext;

		public GetWelfareUrl(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			loadingHelper.showLoadingView(false);
		}

		@Override
		protected Result<WelfareUrlBean> doInBackground(Void... params) {
			ShopDownloader downloader = new ShopDownloader(mContext);
			Result<WelfareUrlBean> result = downloader.getWelfareUrl();
			return result;
		}

		@Override
		protected void onPostExecute(Result<WelfareUrlBean> result) {
			super.onPostExecute(result);
			// Success needs both a valid return code and a non-null payload; otherwise the retry
			// view shows the result's error code and welfare_url keeps its previous value.
			if (result.isHasReturnValidCode() && result.getResult() != null) {
				loadingHelper.showContentView();
				welfare_url = result.getResult().getUrl();
				webViewLoadUrl();
			} else {
				loadingHelper.showRetryView(mContext, result.getErrorCode());
			}
		}
	}

	/**
	 * Lets callers supply only the logged-in action; onNotLoginCall defaults to the SDK login
	 * prompt and forwards each outcome to the given listener when it is non-null.
	 */
	abstract class OnLoginStatusHelper {

		/**
		 * 已登录
		 */
		abstract void onLoginedCall();

		/**
		 * 未登录
		 */
		public void onNotLoginCall(Context context,
				final OnLoginResultListener listener) {
			AccountManager accountManager = AccountManager.getInstance();
			accountManager.showSdkLogin(getActivity(),
					new OnLoginResultListener() {
						@Override
						public void onLogout() {
							Log.e("login", "onLogout");
							if (listener != null)
								listener.onLogout();
						}

						@Override
						public void onLoginSuccess() {
							Log.e("login", "onLoginSuccess");
							if (listener != null)
								listener.onLoginSuccess();
						}

						@Override
						public void onLoginFailed() {
							if (listener != null)
								listener.onLoginFailed();
						}
					});
		}
	}
}
