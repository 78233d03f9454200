/*
 * Shows one article in a WebView and adds favorites, comments, sharing, a reading reward, image
 * taps and full-screen video to it. onCreate reads the ArticleModel and URL from the Intent, sets
 * up the bars, WebView clients and loading helper, then loads the page. WebViewClient callbacks
 * move the loading helper between loading, content and retry, enable the favorite button and
 * inject the image click script. Network work runs in PriorityAsyncTask subclasses whose
 * onPostExecute updates articleModel's isFavo and the buttons. Actions that need an account go
 * through checkLogin, which after a successful login posts a MSG_* code to MyMessageHandle so the
 * action can resume.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.net.HttpConnection;
import com.syvetro.net.HttpRequest;
import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.common.ui.ObservableWebView;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.bean.FavoriteStatus;
import com.evdavan.dota.assistant.module.article.net.ArticleDownloader;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.auth.AccountManager.OnLoginResultListener;
import com.evdavan.dota.assistant.module.home.ui.ArticleSearchDialog;
import com.evdavan.dota.assistant.module.setting.ShareListActivity;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.module.simulator.ui.EquipmentPopupWindow;
import com.evdavan.dota.assistant.module.simulator.ui.HeroContentActivity;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.StringUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The layout id here and the ids on the fields below are read by ViewMappingUtil.mapView in
 * onCreate, so no field may be used before that call.
 */
@ViewMapping(id = R.layout.article_detail_main)
public class ArticleDetailActivity extends Activity implements OnClickListener {
	/**
	 * Extra key shared by getIntent, which writes the model, and initIntentData, which reads it
	 * back.
	 */
	private static final String KEY_ARTICLE_MODEL = "key_article_model";

	/**
	 * Filled from the Intent in initIntentData; its isFavo value (0 means not a favorite) decides
	 * whether the favorite button collects or cancels.
	 */
	ArticleModel articleModel;

	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;

	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;

	@ViewMapping(id = R.id.top_more_comment_btn)
	private TextView topMoreCommentBtn;

	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView topMoreBtn;

	@ViewMapping(id = R.id.informationDetailWebView)
	private ObservableWebView mWebView;

	@ViewMapping(id = R.id.comment_text)
	private TextView commentTextView;

	@ViewMapping(id = R.id.collectButton_tv)
	private TextView collectButton_tv;

	@ViewMapping(id = R.id.layout)
	private LinearLayout layout;

	@ViewMapping(id = R.id.top_collectBtn)
	private LinearLayout topCollectBtn;

	@ViewMapping(id = R.id.top_shareBtn)
	private LinearLayout topShareBtn;

	@ViewMapping(id = R.id.bottom_comment_layout)
	private LinearLayout bottomCommontLayout;

	@ViewMapping(id = R.id.top_pop_layout)
	private RelativeLayout topPopLayout;

	@ViewMapping(id = R.id.videoLayout)
	private FrameLayout videoLayout;

	@ViewMapping(id = R.id.topView)
	private RelativeLayout topView;

	@ViewMapping(id = R.id.nonVideoLayout)
	private RelativeLayout nonVideoLayout;

	/**
	 * Created in setLoading; the WebViewClient callbacks call it, so it must exist before the
	 * first load.
	 */
	private LoadingHelper loadingHelper;
	/**
	 * Article URL after URL-decoding and trailing-slash removal; the WebViewClient callbacks
	 * compare incoming URLs with this value to tell the article page from other loads.
	 */
	private String currentLoadingUrl;
	/**
	 * Starts true and nothing in this class changes it, so shouldOverrideUrlLoading lets the
	 * WebView itself load tapped links.
	 */
	private boolean isOpenPageUrlInCurrentPage = true;
	/**
	 * Starts from the model's comment_count, grows by one per sent comment and by the count
	 * returned from the comment list screen.
	 */
	private long commentNum;
	private Boolean islandport = false;
	private Boolean isCollected = false;
	/**
	 * Set by collectOrCancel when a cancel is started; finishActivity then reports the row index
	 * back to a caller that is the collect list.
	 */
	private Boolean cancelCollect = false;
	/**
	 * Name of the opening screen, compared in finishActivity and setActivityList to decide which
	 * list to update.
	 */
	private String className = null;
	/**
	 * Row index of the article in the opening list; -1 means none, and setActivityList does
	 * nothing then.
	 */
	private int position = -1;
	/**
	 * True from the start of a favorite-status query in doInBackground until its onPostExecute;
	 * while it is set, status checks and favorite clicks only show a toast.
	 */
	public boolean COLLECTED_STATU_CHECK = false;
	/**
	 * Becomes true only after a status query succeeds; until then a favorite click runs another
	 * status query instead of collecting.
	 */
	public boolean CHECKED_COLLECTED_STATUS = false;
	/**
	 * False when the model has no article id, which hides the comment controls.
	 */
	public boolean IS_ARTICLE_EXEIST = true;
	/**
	 * Set true only for the span of a favorite click so checkColectedStatus offers a login; in
	 * onCreate it is false and no login prompt appears.
	 */
	public boolean COLLECT_BUTTON_CLICK = false;
	/**
	 * Message codes handled by MyMessageHandle and passed to checkLogin so an action can resume
	 * after login.
	 */
	public static final int MSG_COLLECTE_WHAT = 0;
	public static final int MSG_COMMENT_WAHT = 1;
	public static final int MSG_COLLECTED_STATUS_WHAT = 2;
	public long time;
	/**
	 * Set when a resource with the article URL loads; the next resource with another URL clears it
	 * and reveals the content.
	 */
	private boolean isFirstTimeLoader = false;

	/**
	 * Order matters: the model and URL must be read before the other steps use them, and
	 * setLoading must come before loadHtmlPage because onPageStarted calls loadingHelper without a
	 * null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewMappingUtil.mapView(this, this);

		initIntentData(getIntent());
		checkColectedStatus();
		initTopBar();
		initWebView();
		initLodingView();
		initViewAction();
		setVerScreen();
		setLoading();

		loadHtmlPage();

		topShareBtn.setOnClickListener(this);
	}

	/**
	 * While a query runs this only shows a toast; otherwise it queries the status when logged in,
	 * or, only during a favorite click, shows the login and queries once login succeeds.
	 */
	private void checkColectedStatus() {
		if (COLLECTED_STATU_CHECK) {
			ToastManager.getInstance(getApplication()).makeToast("正在查询登陆状态", false);
		} else {
			if (AccountManager.getInstance().isHasLogin(this)) {
				new CheckArticleCollectAsynTask(this).execute();
			} else {
				if (COLLECT_BUTTON_CLICK) {
					AccountManager.getInstance().showSdkLogin(this, new OnLoginResultListener() {

						@Override
						public void onLoginSuccess() {
							// Posting to the handler moves the status query back onto the thread
							// that owns the handler.
							MyMessageHandle.sendEmptyMessage(MSG_COLLECTED_STATUS_WHAT);
						}

						@Override
						public void onLoginFailed() {
							ToastManager.getInstance(getApplication()).makeToast("登录失败", false);
						}

						@Override
						public void onLogout() {

						}
					});
				}
			}

		}
	}

	/**
	 * The retry view's click reloads currentLoadingUrl; the helper's views are placed in the
	 * parent of nonVideoLayout.
	 */
	private void setLoading() {
		loadingHelper = new LoadingHelper(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadHtmlPage();
			}
		});
		loadingHelper.onCreateView(LayoutInflater.from(this), (ViewGroup) nonVideoLayout.getParent());
	}

	/**
	 * Comment controls are hidden when the model has no article id, since comments and favorites
	 * need it.
	 */
	private void initViewAction() {
		if (!IS_ARTICLE_EXEIST) {
			topMoreCommentBtn.setVisibility(View.INVISIBLE);
			bottomCommontLayout.setVisibility(View.GONE);
		}
		topMoreCommentBtn.setOnClickListener(this);
		topMoreBtn.setOnClickListener(this);
		topShareBtn.setOnClickListener(this);
		topMoreCommentBtn.setOnClickListener(this);
		topMoreBtn.setOnClickListener(this);
		bottomCommontLayout.setOnClickListener(this);

	}

	private void initLodingView() {

	}

	/**
	 * The WebView's onResume is called by reflection; any lookup or call failure is printed and
	 * ignored, and the activity still resumes.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();

		try {
			mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		UmengUtil.onResumeActivity(this, "ArticleDetailActivity");
	}

	/**
	 * Same reflective pattern as onResume, pausing the WebView's work while the activity is in the
	 * background.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		try {
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		UmengUtil.onPauseActivity(this, "ArticleDetailActivity");
	}

	public void setVerScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * init top title bar info
	 */
	private void initTopBar() {
		// The comment count shown here is the one from the Intent.
		mTopTitleTextView.setText(getApplicationContext().getString(R.string.informationDetail));
		topMoreCommentBtn.setText("更多评论(" + commentNum + ")");
		mTopReturnBtn.setOnClickListener(this);
	}

	/**
	 * With a null Intent only a toast is shown and articleModel stays null. Example of the URL
	 * normalisation: "a%2Fb%2F" decodes to "a/b/" and then loses one trailing slash to become
	 * "a/b", the same form shouldOverrideUrlLoading gives to tapped links.
	 */
	private void initIntentData(Intent intent) {
		if (intent == null) {
			Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
		} else {
			articleModel = (ArticleModel) intent.getSerializableExtra(KEY_ARTICLE_MODEL);
			if (StringUtil.isNullOrEmpty(articleModel.getArticleId())) {
				IS_ARTICLE_EXEIST = false;
			}
			className = intent.getStringExtra("className");
			position = intent.getIntExtra("position", -1);
			commentNum = articleModel.comment_count;
			currentLoadingUrl = articleModel.url;
			try {
				currentLoadingUrl = URLDecoder.decode(currentLoadingUrl, "UTF-8");
				if (currentLoadingUrl.endsWith("/")) {
					currentLoadingUrl = currentLoadingUrl.subSequence(0, currentLoadingUrl.length() - 1).toString();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * init collect button status (selected or unselected)
	 * 
	 * @param isFavo
	 */
	private void initCollectButtonStatus(int isFavo) {
		// Any nonzero isFavo counts as a favorite: the button is selected and offers cancel; 0
		// leaves it unselected and offers collect.
		topCollectBtn.setSelected(isFavo == 0 ? false : true);
		collectButton_tv.setText(isFavo == 0 ? "收藏" : "取消");
	}

	/**
	 * Lets anonymous inner classes reach the activity without the qualified this.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * init Article html page(use WebView to do)
	 */
	private void initWebView() {
		// JavaScript must be on for the injected image script and the "imagelistner" bridge below
		// to run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The name "imagelistner" must match the window.imagelistner call in
		// addImageClickListner's script.
		mWebView.addJavascriptInterface(new JavascriptActivity(this), "imagelistner");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this method handled the link; false lets the WebView load
				// it in place.
				boolean handled = true;
				try {
					// Normalised the same way as currentLoadingUrl; if decoding throws, the raw
					// URL is used.
					url = URLDecoder.decode(url, "UTF-8");
					if (url.endsWith("/")) {
						url = url.subSequence(0, url.length() - 1).toString();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (url.contains("http://xxxxx")) {
					// Open hero detail
					Intent intent = HeroContentActivity.getStartIntent(getActivity());
					intent.putExtra("hero_id", "hero_id");
					getActivity().startActivity(intent);
				} else if (url.contains("http://xxxxx")) {
					// Load equipment info
					new GetEquepmentTask(getActivity()).execute("goodsId");
				}
				// Only when the flag is false is the link handed to another app through
				// ACTION_VIEW.
				if (!isOpenPageUrlInCurrentPage) {
					// 交给其他程序打开链接
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					startActivity(intent);
				} else {
					handled = false;
				}
				return handled;
			}

			// The load is cancelled on any certificate error and the retry view is shown instead.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
				loadingHelper.showRetryView(ArticleDetailActivity.this, 3);
			}

			// Runs for the article and for any page opened inside it; the collect button and
			// reading reward are limited to the article URL by the checks in initCollectButton and
			// below.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingHelper != null && getActivity() != null) {
					loadingHelper.showContentView();
				}

				initCollectButton(url);

				// Injected after each finished load because the script can only attach handlers to
				// img elements that already exist.
				addImageClickListner();
				if (IS_ARTICLE_EXEIST) {
					bottomCommontLayout.setVisibility(View.VISIBLE);
				}
				topMoreBtn.setVisibility(View.VISIBLE);
				// The reading reward is requested only when the finished URL equals the normalised
				// article URL and the user is logged in.
				if (articleModel != null && !StringUtil.isNullOrEmpty(articleModel.getUrl())
						&& currentLoadingUrl.equals(url)) {

					if (AccountManager.getInstance().isHasLogin(getActivity())) {
						new ReviewArticleTask(getActivity()).execute();
					}
				}
			}

			// Each page start, article or not, covers the page with the loading view until
			// onPageFinished or onLoadResource shows the content.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingHelper.showLoadingView(false);
			}

			// Reveals content for pages opened from the article: a resource with the article URL
			// sets isFirstTimeLoader, and the next resource with a different URL schedules
			// showContentView after 100 ms and clears the flag, so this fires once per article
			// load.
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if (currentLoadingUrl.equals(url)) {
					isFirstTimeLoader = true;
				}
				if (!currentLoadingUrl.equals(url) && isFirstTimeLoader) {
					/**
					 * 打开新链接以后展示弹出的页面
					 */
					Handler handler = new Handler(Looper.getMainLooper());
					// Posted on the main looper because the views changed in run() belong to the
					// UI thread.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							loadingHelper.showContentView();
							topMoreBtn.setVisibility(View.VISIBLE);
							if (IS_ARTICLE_EXEIST) {
								bottomCommontLayout.setVisibility(View.VISIBLE);
							}

						}
					}, 100);
					isFirstTimeLoader = false;
				}

			}
		});

		// The chrome client is created once and kept so hideCustomView can reach the same
		// instance.
		if (xwebchromeclient == null) {
			xwebchromeclient = new xWebChromeClient();
		}
		mWebView.setWebChromeClient(xwebchromeclient);

	}

	private xWebChromeClient xwebchromeclient;
	/**
	 * Non-null only while a full-screen video view is shown; inCustomView reads it and
	 * onHideCustomView clears it.
	 */
	private View xCustomView;
	/**
	 * Callback given with the shown custom view; onHideCustomView calls it once the view is
	 * removed.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	/**
	 * Exposed to page JavaScript as "imagelistner"; openImage receives the tapped image's src and
	 * opens it in ArticleImageDetailActivity.
	 */
	public class JavascriptActivity {
		private Context context;

		public JavascriptActivity(Context context) {
			this.context = context;
		}

		/**
		 * Only methods carrying this annotation can be called from page JavaScript; WebView runs
		 * them off the UI thread.
		 */
		@JavascriptInterface
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = ArticleImageDetailActivity.getStartIntent(context, img);
			context.startActivity(intent);
			System.out.println(img);
		}
	}

	/**
	 * Puts HTML5 video into full screen by moving the player view into videoLayout and hiding the
	 * WebView and bars.
	 */
	public class xWebChromeClient extends WebChromeClient {
		/**
		 * The screen may follow the sensor while the video is full screen; onHideCustomView locks
		 * portrait again.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			layout.setBackgroundResource(com.evdavan.dota.assistant.R.drawable.equip_popup);
			/**
			 * Video goes full screen: hide the page views and show the
			 * custom view instead
			 */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			mWebView.setVisibility(View.GONE);
			topCollectBtn.setVisibility(View.GONE);
			topView.setVisibility(View.GONE);
			// If a custom view is already shown, the new one is refused at once through its
			// callback, so only one player view is in videoLayout.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				videoLayout.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				videoLayout.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Does nothing when no custom view is shown, so a repeated hide call is harmless.
		 */
		@Override
		public void onHideCustomView() {
			if (xCustomView == null)
				return;

			/**
			 * Video leaves full screen: restore the page views
			 */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			xCustomView.setVisibility(View.GONE);
			videoLayout.removeView(xCustomView);
			xCustomView = null;
			videoLayout.setVisibility(View.GONE);
			// The WebView is told the custom view is gone only after it is detached, so it can
			// take the player back.
			xCustomViewCallback.onCustomViewHidden();

			mWebView.setVisibility(View.VISIBLE);
			topCollectBtn.setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
			layout.setBackgroundColor(getResources().getColor(R.color.main_bg));
		}
	}

	/**
	 * Lets ArticleCommentPopWindow report back: dismiss gives the text left in the box,
	 * sendButtonOnclick reports a sent comment.
	 */
	public interface DismissCallback {

		public void dismiss(String content);

		public void sendButtonOnclick(Object... obj);

	}

	/**
	 * Built once on the first showPop and reused afterwards so the draft text carries across
	 * openings.
	 */
	private ArticleCommentPopWindow mCommentPop;

	private EquipmentPopupWindow mEquip;

	private String nickName;

	/**
	 * Any open equipment popup is dismissed before a new one is made, so at most one is kept in
	 * mEquip; myCallBack lets the popup ask for another item, which replaces it here.
	 */
	public void showPopWindow(GoodsContentModel bean) {
		if (mEquip != null) {

			mEquip.dismiss();
			mEquip = null;

		}
		mEquip = new EquipmentPopupWindow(this, bean, DeviceUtil.getScreenWidthInPixel(getActivity()), myCallBack);
		mEquip.showAtLocation(mWebView, 0, 0);
	}

	/**
	 * Loads the normalised article URL; also used by the retry button from setLoading.
	 */
	private void loadHtmlPage() {
		mWebView.loadUrl(currentLoadingUrl);
	}

	/**
	 * For each img on the page sets onclick to pass its src to the "imagelistner" bridge, i.e.
	 * JavascriptActivity.openImage.
	 */
	private void addImageClickListner() {
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" + "})()");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			finishActivity();
			break;
		// Toggles the menu that holds the favorite and share buttons.
		case R.id.top_rightBtn:
			if (topPopLayout.getVisibility() == View.VISIBLE) {
				topPopLayout.setVisibility(View.GONE);
			} else {
				topPopLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Opens the comment box when logged in; otherwise checkLogin shows the login and, on
		// success, MyMessageHandle opens it through MSG_COMMENT_WAHT.
		case R.id.bottom_comment_layout:
			if (checkLogin(MSG_COMMENT_WAHT)) {
				showPop();
			}
			break;
		// Request code 100 is the one onActivityResult checks to add the returned comment count.
		case R.id.top_more_comment_btn:
			Intent intent = ArticleCommentListActivity.getStartIntent(this, articleModel.articleId, commentNum,
					articleModel.url);
			startActivityForResult(intent, 100);
			break;
		// COLLECT_BUTTON_CLICK is raised only while this case runs so a logged-out user gets a
		// login prompt from checkColectedStatus; with a completed status check the click collects
		// or cancels at once.
		case R.id.top_collectBtn:
			COLLECT_BUTTON_CLICK = true;
			if (CHECKED_COLLECTED_STATUS) {
				loadCollect();
			} else {
				checkColectedStatus();
			}
			COLLECT_BUTTON_CLICK = false;
			break;
		// The share text is the article title with a fixed suffix, passed with URL, digest and
		// picture URL.
		case R.id.top_shareBtn:
			String title = articleModel.getTitle() + "---来自大手刀塔传奇助手";
			Intent intents = ShareListActivity.getStartIntent(getApplicationContext(), articleModel.getUrl(), title,
					articleModel.getDigest(), articleModel.getPicUrl());
			startActivity(intents);
			break;
		default:
			break;
		}

	}

	/**
	 * On later calls the existing window is refreshed with the bottom text as its draft and shown
	 * again only if it is hidden.
	 */
	public void showPop() {
		if (mCommentPop == null) {
			mCommentPop = new ArticleCommentPopWindow(this, new DismissCallback() {

				@Override
				public void dismiss(String content) {
					// Non-empty text stays in the bottom bar as a draft; empty text clears it and
					// shows the hint again.
					if (IS_ARTICLE_EXEIST && bottomCommontLayout != null) {
						bottomCommontLayout.setVisibility(View.VISIBLE);
						if (!StringUtil.isNullOrEmpty(content)) {
							commentTextView.setText(content);
						} else {
							commentTextView.setText(null);
							commentTextView.setHint(getActivity().getString(R.string.comment_hint));
						}
					}
				}

				@Override
				public void sendButtonOnclick(Object... obj) {
					// Only the local count changes; the "more comments" label set in initTopBar is
					// not rewritten here.
					commentNum++;
					commentTextView.setHint(getActivity().getString(R.string.comment_hint));
				}

			}, null, nickName, articleModel.articleId, articleModel.getUrl());
			mCommentPop.showAtLocation(topPopLayout);
		} else {
			if (mCommentPop.isShowing()) {
				mCommentPop.updateViewAndDatas(null, commentTextView.getText().toString());
			} else {
				mCommentPop.updateViewAndDatas(null, commentTextView.getText().toString());
				mCommentPop.showAtLocation(topPopLayout);
			}
		}

	}

	/**
	 * When opened from the collect list and a cancel was started, RESULT_OK carries "index" =
	 * position so the caller can drop that row.
	 */
	private void finishActivity() {
		if (className != null && className.equals("MyCollectArticleActivity")) {
			if (cancelCollect) {
				Intent collectIntent = new Intent();
				collectIntent.putExtra("index", position);
				setResult(Activity.RESULT_OK, collectIntent);
				ArticleFragmentInnerList.cancelCollectArticle(articleModel.getArticleId());
			}
		}
		finish();
	}

	/**
	 * Back first closes an open equipment popup and otherwise leaves through finishActivity; other
	 * keys return false and are not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEquip != null && mEquip.isShowing()) {
				mEquip.dismiss();
				isKeyBack = true;
			} else {
				finishActivity();
				isKeyBack = true;
			}
		}
		return isKeyBack;
	}

	/**
	 * The 500 ms delay gives the page time to lay out before scrolling to the top.
	 */
	private void scrollToTop() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mWebView.scrollTo(0, 0);
			}
		}, 500);
	}

	public EquipmentPopupWindow.PopWindowCallback myCallBack = new EquipmentPopupWindow.PopWindowCallback() {

		@Override
		public void showNewPopCallBack(GoodsContentModel bean) {
			showPopWindow(bean);

		}
	};

	/**
	 * Built as a field, so it belongs to the thread that creates the activity; messages from login
	 * callbacks therefore run their action on that thread.
	 */
	public Handler MyMessageHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COLLECTE_WHAT:
				collectOrCancel();
				break;
			case MSG_COMMENT_WAHT:
				showPop();
				break;
			case MSG_COLLECTED_STATUS_WHAT:
				new CheckArticleCollectAsynTask(getActivity()).execute();
				break;
			default:
			}

		};
	};

	/**
	 * Blocking network fetch, called only from GetHtmlTask.doInBackground.
	 */
	private String getArticleHtml(String url) {
		HttpConnection http = new HttpConnection();
		HttpRequest request = HttpRequest.getRequest(this, url, (short) 0);
		return http.getContent(request);
	}

	/**
	 * Puts a button that opens pageUrl in a new window in place of each video tag matched by
	 * patternAllVideoTagAndAddButton.
	 */
	private String addJsEvent(String htmlPageCode, String pageUrl) {
		String addButtonHtml = "<input type=\"button\" value=\"点击播放视频\" onClick=\"javaScript:window.open('"
				+ pageUrl.trim() + "');\" ></button>";
		return patternAllVideoTagAndAddButton(htmlPageCode, addButtonHtml);
	}

	/**
	 * 
	 * @Description:多模式同时匹配视频标签，并用按钮替换成播放按钮
	 * @param originalHtmlPageCode
	 * @param buttonHtmlCode
	 * @return
	 */
	private String patternAllVideoTagAndAddButton(String originalHtmlPageCode, String buttonHtmlCode) {
		// Without DOTALL, "." does not cross line breaks, and the greedy ".+" takes the most it
		// can on one line: two embed tags on one line become a single button, while a tag split
		// over lines is left unchanged.
		String videoTagPatternsString = "(<embed.+</embed>)|(<object.+</object>)|(<video.+</video>)";
		Pattern pattern = Pattern.compile(videoTagPatternsString);
		Matcher matcher = pattern.matcher(originalHtmlPageCode);
		return matcher.replaceAll(buttonHtmlCode);
	}

	/**
	 * 
	 * @Description:为网页中的图片标签添加点击事件
	 * @param htmlCode
	 * @return
	 */
	private String addJsEventToImageTag(String htmlCode) {
		// 把img标签解析出来
		Pattern pattern = Pattern.compile("<img .*?src=\"?'?([^'\"\\s]+)'?\"?.*?(/>|</img>)", Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);
		// The matcher walks the original string, so rewriting htmlCode in the loop does not
		// disturb the search.
		Matcher matcher = pattern.matcher(htmlCode);
		while (matcher.find()) {
			String imageUrl = matcher.group(1);
			// Example: <img src="a.png"/> becomes <img onclick="imageOnClickHelper.image('a.png')"
			// src="a.png"/>; String.replace rewrites every identical copy of the tag in one pass.
			htmlCode = htmlCode.replace(matcher.group(0), matcher.group(0).replace("<img ",
					"<img onclick=\"imageOnClickHelper.image('" + imageUrl + "')\" "));
		}
		return htmlCode;
	}

	/**
	 * True while a full-screen video view is shown.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	/**
	 * Landscape sets islandport to false and portrait sets it to true; other orientations leave it
	 * unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			islandport = true;
		}
	}

	/**
	 * Fails fast with IllegalArgumentException on a null context or model; className may be null,
	 * which finishActivity accepts.
	 */
	public static Intent getIntent(Context context, ArticleModel articleModel, int position, String className) {

		if (context == null || articleModel == null) {
			throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
		}

		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra(KEY_ARTICLE_MODEL, articleModel);
		intent.putExtra("position", position);
		intent.putExtra("className", className);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the comment list (code 100) are used; the "commentNum" extra is added,
		// e.g. 5 + 3 gives 8.
		if (requestCode == 100) {
			if (data != null && data.hasExtra("commentNum")) {
				commentNum += data.getLongExtra("commentNum", 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the page HTML itself, swaps video tags for play buttons, adds image onclick handlers
	 * and loads the result.
	 */
	private class GetHtmlTask extends PriorityAsyncTask<Void, Void, Boolean> {

		private String htmlString;
		private String urlString;

		public GetHtmlTask(String urlString) {
			this.urlString = urlString;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean succeeded = false;
			htmlString = getArticleHtml(urlString);
			// A null or whitespace-only body counts as failure and leaves the HTML untouched.
			if (null != htmlString && !"".equals(htmlString.trim())) {
				htmlString = addJsEvent(htmlString, urlString);
				htmlString = addJsEventToImageTag(htmlString);
				succeeded = true;
			} else {
				succeeded = false;
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// With a null base URL, relative links in the fetched HTML have no page to resolve
				// against.
				mWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
			} else {
				Toast.makeText(getApplicationContext(), R.string.pageLoadFailed, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 取消收藏
	 */
	private class CancelCollectAsyncTask extends PriorityAsyncTask<Void, Void, Result<ArticleModel>> {
		private Context mContext;

		public CancelCollectAsyncTask(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		/**
		 * Cancels the favorite on the server through ArticleDownloader using the article id.
		 */
		@Override
		protected Result<ArticleModel> doInBackground(Void... params) {
			ArticleDownloader mArticleDownloader = new ArticleDownloader(mContext);
			Result<ArticleModel> result = mArticleDownloader.cancelArticleFavorite(articleModel.getArticleId());
			return result;
		}

		@Override
		protected void onPostExecute(Result<ArticleModel> result) {
			super.onPostExecute(result);
			// Success needs both a valid return code and a non-null result; then isFavo is reset
			// to 0 and the button offers collect again.
			if (result.isHasReturnValidCode() && result.getResult() != null) {
				articleModel.setIsFavo(0);
				ToastManager.getInstance(mContext).makeToast(getString(R.string.cancelCollectSuccess), false);
				collectButton_tv.setText("收藏");
				initCollectButtonStatus(articleModel.getIsFavo());
			} else {
				String errorTipsString;
				// The failure branches are the same in the three favorite tasks: -1 asks to check
				// the network, 6 logs the account out and asks to log in again, any other code
				// shows this task's own failure text.
				if (result.getErrorCode() == -1) {
					errorTipsString = getString(R.string.check_network);
				} else if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(getApplicationContext());
					errorTipsString = getString(R.string.reLogin_retry_tips);
				} else {
					errorTipsString = getString(R.string.cancelCollectFailed);
				}
				ToastManager.getInstance(mContext).makeToast(errorTipsString, false);
			}

		}

	}

	/**
	 * 检查文章是否收藏过
	 */
	private class CheckArticleCollectAsynTask extends PriorityAsyncTask<Void, Void, Result<FavoriteStatus>> {

		private Context mContext;

		public CheckArticleCollectAsynTask(Context ctx) {
			this.mContext = ctx;
		}

		/**
		 * The busy flag is raised here, off the UI thread, and cleared in onPostExecute, so clicks
		 * made during the query see it.
		 */
		@Override
		protected Result<FavoriteStatus> doInBackground(Void... params) {
			COLLECTED_STATU_CHECK = true;
			ArticleDownloader mArticleDownloader = new ArticleDownloader(mContext);
			Result<FavoriteStatus> result = mArticleDownloader.articleFavoriteStatus(articleModel.getArticleId());
			return result;
		}

		@Override
		protected void onPostExecute(Result<FavoriteStatus> result) {
			super.onPostExecute(result);
			COLLECTED_STATU_CHECK = false;
			// The server's boolean status becomes isFavo 1 or 0 and the button follows it.
			if (result.isHasReturnValidCode() && result.getResult() != null) {
				if (result.getResult().status) {
					articleModel.setIsFavo(1);
				} else {
					articleModel.setIsFavo(0);
				}
				CHECKED_COLLECTED_STATUS = true;
				initCollectButtonStatus(articleModel.getIsFavo());
			} else {
				// A failed query keeps CHECKED_COLLECTED_STATUS false, so the next favorite click
				// queries again instead of collecting.
				CHECKED_COLLECTED_STATUS = false;
				String errorTipsString;
				if (result.getErrorCode() == -1) {
					errorTipsString = getString(R.string.check_network);
				} else if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(getApplicationContext());
					errorTipsString = getString(R.string.reLogin_retry_tips);
				} else {
					errorTipsString = getString(R.string.check_collect_status_fail);
				}
				ToastManager.getInstance(mContext).makeToast(errorTipsString, false);
			}

		}

	}

	/**
	 * 记录文章阅读，返回奖励数量
	 */
	private class ReviewArticleTask extends PriorityAsyncTask<Void, Void, Result<Integer>> {

		private Context mContext;

		public ReviewArticleTask(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * Reports the read of the article id; the result is the reward count.
		 */
		@Override
		protected Result<Integer> doInBackground(Void... params) {
			return new ArticleDownloader(mContext).reviewArticle(articleModel.articleId);
		}

		@Override
		protected void onPostExecute(Result<Integer> result) {
			super.onPostExecute(result);
			// Only a positive count is shown and added to the cached user's coin total; zero or
			// null changes nothing.
			if (result.isHasReturnValidCode() && result.getResult() != null && result.getResult().intValue() > 0) {
				ToastManager.getInstance(mContext).makeToast(mContext.getString(R.string.ticket_count, result.getResult()),
						false);
				AccountManager.getInstance().getCurrentCmsUserInfo(ArticleDetailActivity.this)
						.addCoin_count(result.getResult().intValue());
			}
		}

	}

	private class CollectAsyncTask extends PriorityAsyncTask<Void, Void, Result<ArticleModel>> {

		private Context mContext;

		public CollectAsyncTask(Context ctx) {
			this.mContext = ctx;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
		}

		/**
		 * Marks the article as a favorite on the server for the current account.
		 */
		@Override
		protected Result<ArticleModel> doInBackground(Void... params) {
			ArticleDownloader mArticleDownloader = new ArticleDownloader(mContext);
			Result<ArticleModel> result = mArticleDownloader.articleFavorite(articleModel.getArticleId());
			return result;
		}

		@Override
		protected void onPostExecute(Result<ArticleModel> result) {
			super.onPostExecute(result);
			// On success isFavo becomes 1, the button offers cancel and the menu is closed.
			if (result.isHasReturnValidCode() && result.getResult() != null) {
				articleModel.setIsFavo(1);
				ToastManager.getInstance(mContext).makeToast(getString(R.string.collectSuccess), false);
				initCollectButtonStatus(articleModel.getIsFavo());
				collectButton_tv.setText("取消");
				topPopLayout.setVisibility(View.GONE);
			} else {
				String errorTipsString;
				if (result.getErrorCode() == -1) {
					errorTipsString = getString(R.string.check_network);
				} else if (result.getErrorCode() == 6) {
					AccountManager.getInstance().logout(getApplicationContext());
					errorTipsString = getString(R.string.reLogin_retry_tips);
				} else {
					errorTipsString = getString(R.string.collectFailed);
				}
				ToastManager.getInstance(mContext).makeToast(errorTipsString, false);
			}
		}

	}

	/**
	 * Runs only for the article itself, matched by its raw model URL or the normalised one; pages
	 * opened inside it leave the button alone.
	 */
	private void initCollectButton(String url) {
		if (articleModel.getUrl().equals(url) || currentLoadingUrl.equals(url)) {
			// Without an article id the server calls cannot be made, so the button is hidden.
			if (StringUtil.isNullOrEmpty(articleModel.getArticleId())) {
				topCollectBtn.setVisibility(View.GONE);
			} else {
				// set topCollectBtn
				topCollectBtn.setOnClickListener(this);
				initCollectButtonStatus(articleModel.getIsFavo());
				topCollectBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns true and caches the nickname for the comment box when logged in; otherwise shows the
	 * login, returns false, and on success posts what so MyMessageHandle resumes the action.
	 */
	private boolean checkLogin(final int what) {
		boolean onLogin = false;
		if (AccountManager.getInstance().isHasLogin(this)) {
			nickName = AccountManager.getInstance().getCurrentAccount(this).getNick();
			onLogin = true;
		} else {
			AccountManager.getInstance().showSdkLogin(this, new OnLoginResultListener() {

				@Override
				public void onLoginSuccess() {
					nickName = AccountManager.getInstance().getCurrentAccount(getActivity()).getNick();
					MyMessageHandle.sendEmptyMessage(what);
				}

				@Override
				public void onLoginFailed() {
					ToastManager.getInstance(getApplication()).makeToast("登录失败", false);
				}

				@Override
				public void onLogout() {

				}
			});

			onLogin = false;
		}

		return onLogin;
	}

	/**
	 * Refuses while a status query runs, so collectOrCancel is never decided from a stale isFavo.
	 */
	private void loadCollect() {
		if (COLLECTED_STATU_CHECK) {
			ToastManager.getInstance(getApplication()).makeToast("正在查询收藏状态", false);
		} else {
			if (checkLogin(MSG_COLLECTE_WHAT)) {
				collectOrCancel();
			}
		}

	}

	/**
	 * isFavo 0 starts a collect, anything else a cancel; the flags are set when the task starts,
	 * before its result, and setActivityList passes them to the opening list.
	 */
	private void collectOrCancel() {
		if (articleModel.getIsFavo() == 0) {
			new CollectAsyncTask(this).execute();
			isCollected = true;
			cancelCollect = false;
		} else {
			new CancelCollectAsyncTask(this).execute();
			isCollected = false;
			cancelCollect = true;
		}
		setActivityList(className);
	}

	/**
	 * Only with a valid row index (position >= 0); the opening list named by className is told of
	 * the change through its static methods.
	 */
	private void setActivityList(String className) {
		if (position >= 0) {
			if (className.equals("ArticleFragmentInnerList")) {
				if (isCollected) {
					ArticleFragmentInnerList.collectArticle(articleModel.getArticleId());
				}
				if (cancelCollect) {
					ArticleFragmentInnerList.cancelCollectArticle(articleModel.getArticleId());
				}
			} else if (className.equals("ArticleSearchDialog")) {
				ArticleSearchDialog.setPosition(position, isCollected, cancelCollect);
			}

		}
	}

	/**
	 * Fetches the equipment details for params[0] through SimulatorDownloader and shows them in
	 * EquipmentPopupWindow.
	 */
	private class GetEquepmentTask extends PriorityAsyncTask<String, Void, Result<GoodsContentModel>> {
		private Context mContext;

		public GetEquepmentTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute(String... params) {
			super.onPreExecute(params);
		}

		@Override
		protected Result<GoodsContentModel> doInBackground(String... params) {
			SimulatorDownloader simulatorDownloader = new SimulatorDownloader(mContext);
			String heroId = params[0];
			Result<GoodsContentModel> result = simulatorDownloader.getGoodsContentList(heroId);
			return result;

		}

		@Override
		protected void onPostExecute(Result<GoodsContentModel> result) {
			super.onPostExecute(result);
			// A valid code with a null result reports no data; an invalid code asks to retry.
			if (result.isHasReturnValidCodeSimulator()) {
				if (result.getResult() != null) {
					showPopWindow(result.getResult());
				} else {
					Toast.makeText(mContext, "没有信息哦~", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "获取失败，请重试.", Toast.LENGTH_SHORT).show();
			}

		}
	}

}
