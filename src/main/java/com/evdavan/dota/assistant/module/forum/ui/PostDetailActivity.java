/*
 * Shows one forum thread in a WebView. The post and its comments are loaded page by page through
 * ForumDownloader on AsyncTasks and rendered to HTML by HtmlGenerator; later pages, new replies,
 * the reply count and the collect state are pushed into the loaded page through javascript: URLs.
 * The page reports user actions by navigating to pseudo http URLs, which MyWebViewClient
 * intercepts and maps to edit, reply, collect or cancel, sort and author toggles, next page,
 * enlarged image or an external link. mResult, mPage, mSortTypeASC and mOnlyAuthor are shared by
 * the tasks and the HTML builders, so every fresh load first resets mPage to 1. On close the
 * activity reports the new comment count, or the list position for MyCollectPostsActivity.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.bean.PostCollector;
import com.evdavan.dota.assistant.module.forum.bean.PostDetail;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

@ViewMapping(id = R.layout.forum_post_detail)
public class PostDetailActivity extends Activity
{
	public static final String TAG = "PostDetailActivity";

	/**
	 * Request code for ReplyPostActivity; onActivityResult only acts when it arrives together with
	 * RESULT_CODE_REPLY_SUCCESS.
	 */
	private final int REQUEST_CODE_REPLYPOSTACTIVITY = 10;
	/**
	 * Request code for the PublishPostActivity edit screen; onActivityResult does not act on it.
	 */
	private final int REQUEST_CODE_PUBLISHPOSTACTIVITY = 16;

	/**
	 * Result code expected back from ReplyPostActivity, and also the code this activity returns
	 * from finish() when replies were added.
	 */
	public static final int RESULT_CODE_REPLY_SUCCESS = 12;

	/**
	 * Message.what that makes mHandler scroll the comment WebView to the bottom.
	 */
	private static final int WEBVIEW_SCROLL_START = 100;

	@ViewMapping(id = R.id.forum_comment_webview)
	private WebView mCommentWebView;
	@ViewMapping(id = R.id.forum_image_big)
	private WebView mBigImageWebView;

	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView mTopReplyPostBtn;

	private static final String EXTRA_POST = "post";

	public static final String EXTRA_REPLYNUM = "replyNum";

	/**
	 * Holds the merged PostDetail for all loaded pages plus the download offset for the next page.
	 * It starts with an empty PostDetail so getCollectedId() can be read before the first download
	 * returns.
	 */
	private com.evdavan.dota.assistant.common.net.Result<PostDetail> mResult = new com.evdavan.dota.assistant.common.net.Result<PostDetail>(
			new PostDetail());

	private LoadingHelper loadingHelper;
	private Post mPost;

	/**
	 * 1-based number of the last page requested. toNextPage increments it before its task runs,
	 * and a failed load decrements it back.
	 */
	private int mPage;

	/**
	 * 排序方式
	 */
	private boolean mSortTypeASC;

	/**
	 * 仅看楼主
	 */
	private boolean mOnlyAuthor;

	/**
	 * 增加的回复数量
	 */
	private int mAddReplyNum;

	private int position = -1;// 在我收藏的帖子列表中的位置
	private String className = null;// 启动PostDetail的Activity

	/**
	 * 是否取消了收藏
	 */
	private boolean cancelCollect = false;

	/**
	 * className and position are only read back by finishWithCollectResult, to report a removed
	 * favourite to its caller.
	 */
	public static Intent getLaunchIntent( Context context, Post post, String className, int position )
	{
		Intent intent = new Intent( context, PostDetailActivity.class );
		intent.putExtra( EXTRA_POST, post );
		intent.putExtra( "className", className );
		intent.putExtra( "listPosition", position );
		return intent;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Fills the @ViewMapping fields; this must run before initView and setViewAction touch any
		// view.
		ViewMappingUtil.mapView( this, this );

		mPost = (Post)getIntent().getSerializableExtra( EXTRA_POST );
		position = getIntent().getIntExtra( "listPosition", -1 );
		className = getIntent().getStringExtra( "className" );

		// initData must come first because the first GetCommentListTask reads mPage and the flags,
		// and initView creates loadingHelper, which that task uses.
		initData();
		initView();
		setViewAction();

		// isRefresh is true, so the request starts with an empty offset and the response replaces
		// mResult's content.
		new GetCommentListTask( mPage, mSortTypeASC, mOnlyAuthor, true ).execute();
		// Runs alongside the comment load; its collect id is stored in mResult's PostDetail.
		new CheckCollectStatusTask().execute();

		Log.d( "postDetail", this.toString() );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		UmengUtil.onResumeActivity( this, TAG );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		UmengUtil.onPauseActivity( this, TAG );
	}

	private void initData()
	{
		mPage = 1;
		mSortTypeASC = true;// by default, it is ASC
		mOnlyAuthor = false;// by default, it is false

	}

	private void initView()
	{
		mTopTitleTextView.setText( R.string.post_detail );

		mTopReplyPostBtn.setImageResource( R.drawable.head_btn_reply_selector );

		setLoading();
		setWebParams();

	}

	private void setLoading()
	{
		// Retry resets paging, sort order and author filter to their defaults and reloads from
		// page 1.
		loadingHelper = new LoadingHelper( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				initData();
				new GetCommentListTask( mPage, mSortTypeASC, mOnlyAuthor, true ).execute();
			}
		} );

		loadingHelper.onCreateView( LayoutInflater.from( this ), mCommentWebView );
	}

	/**
	 * 评论页面向下翻页
	 */
	private Handler mHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage( Message msg )
		{
			// Only WEBVIEW_SCROLL_START is handled; returning false still lets the Handler's own
			// handleMessage run.
			switch ( msg.what )
			{
			case WEBVIEW_SCROLL_START:
				// pageDown(true) jumps to the end of the page, where a freshly appended reply is
				// placed.
				mCommentWebView.pageDown( true );

				break;

			default:
				break;
			}
			return false;
		}
	} );

	private void setViewAction()
	{
		mTopReturnBtn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{

				// Uses the same exit path as the Back key so the collect result is reported.
				finishWithCollectResult();
			}
		} );

		mTopReplyPostBtn.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Index 0 takes the first comment of mResult's list as the reply target.
				replyPost( 0 );

			}
		} );
	}

	@SuppressLint("NewApi")
	private void setWebParams()
	{
		// Settings for the enlarged-image viewer: zoomable and scaled to fit the screen width.
		WebSettings webSettings = mBigImageWebView.getSettings();
		// 设置支持缩放
		webSettings.setSupportZoom( true );
		// 设置显示缩放按钮
		webSettings.setBuiltInZoomControls( true );
		webSettings.setLoadWithOverviewMode( true );
		webSettings.setUseWideViewPort( true );

		// setDisplayZoomControls exists only from API 11, so it hides the on-screen zoom buttons
		// only there while pinch zoom stays on.
		if ( Build.VERSION.SDK_INT >= 11 )
		{
			webSettings.setDisplayZoomControls( false );
		}

		mBigImageWebView.setWebViewClient( new WebViewClient()
		{
			// One dialog is reused for every load in the image viewer; the isShowing check stops a
			// second show when onPageStarted fires again before the page finishes.
			private ProgressDialog dialog = new ProgressDialog( PostDetailActivity.this );

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{
				dialog.setMessage( "正在加载，请稍候..." );

				if ( !dialog.isShowing() )
				{
					dialog.show();
				}
			}

			@Override
			public void onPageFinished( WebView view, String url )
			{
				dialog.dismiss();
			}

		} );

		// JavaScript must be on because all later updates (setdata, updatereplynum, collect) are
		// injected as javascript: URLs.
		mCommentWebView.getSettings().setJavaScriptEnabled( true );
		mCommentWebView.getSettings().setRenderPriority( WebSettings.RenderPriority.HIGH );

		mCommentWebView.setWebViewClient( new MyWebViewClient() );
		mCommentWebView.setWebChromeClient( new MyWebChromeClient() );

	}

	class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert( WebView view, String url, String message, JsResult result )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
			builder.setTitle( "对话框" ).setMessage( message ).setPositiveButton( "确定", null );
			AlertDialog dialog = builder.create();
			dialog.show();
			// The alert is confirmed at once, so the page script resumes without waiting for the
			// user to press the button.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm( WebView view, String url, String message, final JsResult result )
		{
			new AlertDialog.Builder( view.getContext() ).setTitle( "对话框" ).setMessage( message )
					.setPositiveButton( "确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							result.confirm();
						}
					} );
			return super.onJsConfirm( view, url, message, result );
		}

		@Override
		public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, JsPromptResult result )
		{
			return super.onJsPrompt( view, url, message, defaultValue, result );
		}

	}

	class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon )
		{
			super.onPageStarted( view, url, favicon );
		}

		@Override
		public void onPageFinished( WebView view, String url )
		{
			super.onPageFinished( view, url );

			// getFirstPageHtml is not given the collect state, so after each load the button is
			// set from mResult, where a collectedId above 0 means collected.
			updateWebViewCollectStatus( mResult.getResult().getCollectedId() > 0 );
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{

			try
			{
				url = URLDecoder.decode( url, "UTF-8" );

				if ( url.endsWith( "/" ) )
				{
					url = url.subSequence( 0, url.length() - 1 ).toString();
				}

			}
			catch ( UnsupportedEncodingException e )
			{
				e.printStackTrace();
			}

			if ( url.contains( "http://editpostindex=" ) )
			{
				postEdit( Integer.parseInt( url.substring( url.indexOf( '=' ) + 1 ) ) );
			}
			else if ( url.contains( "http://editreplyindex=" ) )
			{
				replyEdit( Integer.parseInt( url.substring( url.indexOf( '=' ) + 1 ) ) );
			}
			else if ( url.contains( "http://replyindex=" ) )
			{
				replyPost( Integer.parseInt( url.substring( url.indexOf( '=' ) + 1 ) ) );
			}
			else if ( url.contains( "http://collectorcancel" ) )
			{
				collectOrCancelPost();
			}
			else if ( url.contains( "http://type?sortType" ) || url.contains( "http://type/?sortType" ) )
			{
				changeSortType();
			}
			else if ( url.contains( "http://type?onlyAuthor" ) || url.contains( "http://type/?onlyAuthor" ) )
			{
				switchAuthorOrAll();
			}
			else if ( url.contains( "type=nextpage" ) )
			{
				toNextPage();
			}
			else if ( url.contains( "http://imageurl=" ) )
			{
				showBigImage( url.substring( url.indexOf( '=' ) + 1 ) );
			}
			else if ( url.contains( "http://imageindex=" ) )
			{
				int imageIndex = Integer.parseInt( url.substring( url.indexOf( '=' ) + 1 ) );
			}
			else if ( url.contains( "http://" ) )
			{
				startActionView( url );
			}

			// Always returns true, so the comment WebView never navigates by itself; every link is
			// handled here or ignored.
			return true;
		}

		private void changeSortType()
		{
			// Each toggle restarts at page 1 as a refresh, so the stored offset is dropped and the
			// list is replaced.
			mSortTypeASC = !mSortTypeASC;
			mPage = 1;
			new GetCommentListTask( mPage, mSortTypeASC, mOnlyAuthor, true ).execute();
		}

		private void switchAuthorOrAll()
		{
			mOnlyAuthor = !mOnlyAuthor;
			mPage = 1;
			new GetCommentListTask( mPage, mSortTypeASC, mOnlyAuthor, true ).execute();
		}

		private void toNextPage()
		{
			// Skips the request while a comment load is running. The pre-increment lets both the
			// task and appendContentToThemeWebView see the new page number.
			if ( !mIsGetCommentTaskRunning )
			{
				new GetCommentListTask( ++mPage, mSortTypeASC, mOnlyAuthor, false ).execute();
			}

		}

		private void showBigImage( String imageUrl )
		{
			if ( !TextUtils.isEmpty( imageUrl ) )
			{
				// The viewer is shown over the thread; onBackPressed hides it again.
				mBigImageWebView.clearView();
				mBigImageWebView.loadDataWithBaseURL( null, HtmlGenerator.getBigImageHtml( imageUrl ), "text/html",
						null, null );
				mBigImageWebView.setVisibility( View.VISIBLE );
			}
		}

		private void startActionView( String url )
		{
			// Ordinary links leave the app through ACTION_VIEW.
			Uri uri = Uri.parse( url );
			Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			startActivity( intent );
		}
	}

	private void postEdit( int replyIndex )
	{
		// Every action here needs a login; a logged-out user only gets the login screen and must
		// repeat the action afterwards.
		if ( !AccountManager.getInstance().isHasLogin( getApplicationContext() ) )
		{
			AccountManager.getInstance().showSdkLogin( this, null );
		}
		else
		{
			Intent intent = PublishPostActivity.getLaunchIntent( this, "" + replyIndex );
			startActivityForResult( intent, REQUEST_CODE_PUBLISHPOSTACTIVITY );
		}
	}

	private void replyEdit( int replyIndex )
	{
		if ( !AccountManager.getInstance().isHasLogin( getApplicationContext() ) )
		{
			AccountManager.getInstance().showSdkLogin( this, null );
		}
		else
		{
			// replyIndex indexes the merged comment list directly, so it must be within the loaded
			// comments or get() throws IndexOutOfBoundsException.
			Intent intent = ReplyPostActivity.getLaunchIntent( this, replyIndex, mPost, mResult.getResult()
					.getCommentList().get( replyIndex ) );
			startActivityForResult( intent, REQUEST_CODE_REPLYPOSTACTIVITY );
		}
	}

	private void replyPost( int replyIndex )
	{
		if ( !AccountManager.getInstance().isHasLogin( getApplicationContext() ) )
		{
			AccountManager.getInstance().showSdkLogin( this, null );
		}
		else
		{
			Intent intent = ReplyPostActivity.getLaunchIntent( this, replyIndex, mPost, mResult.getResult()
					.getCommentList().get( replyIndex ) );
			startActivityForResult( intent, REQUEST_CODE_REPLYPOSTACTIVITY );
		}
	}

	/**
	 * Busy flags are set in onPreExecute and cleared at the end of onPostExecute, both on the UI
	 * thread, to stop duplicate collect requests and duplicate next-page loads.
	 */
	private boolean mIsCollectTaskRunning = false;
	private boolean mIsGetCommentTaskRunning = false;

	/**
	 * 收藏或取消收藏主题
	 */
	private void collectOrCancelPost()
	{
		if ( !AccountManager.getInstance().isHasLogin( getApplicationContext() ) )
		{
			AccountManager.getInstance().showSdkLogin( this, null );
		}
		else
		{
			if ( !mIsCollectTaskRunning )
			{
				new CollectOrCancelPostTask().execute();
			}
		}
	}

	private class CollectOrCancelPostTask extends AsyncTask<Integer, Integer, Result<PostCollector>>
	{

		@Override
		protected void onPreExecute()
		{
			mIsCollectTaskRunning = true;
			super.onPreExecute();
		}

		@Override
		protected Result<PostCollector> doInBackground( Integer... params )
		{
			Result<PostCollector> result = null;
			ForumDownloader downloader = new ForumDownloader( PostDetailActivity.this );

			// A collectedId above 0 means the thread is collected, so it is cancelled by that id;
			// otherwise it is collected by the thread tid. isOperationCollectPost records which
			// was sent, for onPostExecute.
			if ( mResult.getResult().getCollectedId() > 0 )
			{
				isOperationCollectPost = false;
				// Set as soon as a cancel request is sent, whatever its outcome;
				// finishWithCollectResult reads it.
				cancelCollect = true;
				result = downloader.cancelCollectPost( getApplicationContext(), Integer.toString( mResult.getResult()
						.getCollectedId() ) );
			}
			else
			{

				isOperationCollectPost = true;
				result = downloader.collectPost( getApplicationContext(), Integer.toString( mPost.getTid() ) );
			}

			return result;
		}

		private boolean isOperationCollectPost;

		@Override
		protected void onPostExecute( Result<PostCollector> result )
		{
			super.onPostExecute( result );

			// On success the button is updated and collectedId becomes the new collect id, or 0
			// after a cancel, so the next tap does the opposite.
			if ( result.getErrorCode() == 0 )
			{// 成功
				updateWebViewCollectStatus( isOperationCollectPost );
				mResult.getResult().setCollectedId( isOperationCollectPost ? result.getResult().getCollectId() : 0 );
			}
			else
			{
				switch ( result.getErrorCode() )
				{
				// Error code 6 logs the account out locally.
				case 6:
					AccountManager.getInstance().logout( getApplicationContext() );

					String msgTips = PostDetailActivity.this.getString( R.string.reLogin_retry_tips );

					break;

				default:
					String msgTipsString;
					// A server message is shown when present; otherwise Result.getErrorTips builds
					// one from the code, with a fallback that names the failed operation.
					if ( StringUtil.isNullOrEmpty( result.getMsg() ) )
					{
						msgTipsString = Result.getErrorTips( PostDetailActivity.this, result.getErrorCode(),
								isOperationCollectPost ? PostDetailActivity.this.getString( R.string.collect_failed )
										: PostDetailActivity.this.getString( R.string.cancel_collect_failed ) );
					}
					else
					{
						msgTipsString = result.getMsg();
					}

					ToastManager.getInstance( PostDetailActivity.this ).makeToast( msgTipsString, false );
					break;
				}
			}

			// Cleared on every path so the next tap can start a new request.
			mIsCollectTaskRunning = false;
		}

	}

	private void appendContentToThemeWebView( List<Comment> commentList, boolean isReply )
	{

		StringBuilder commentBuilder = new StringBuilder();

		if ( isReply )
		{
			// A reply from ReplyPostActivity is injected as a page fragment and the reply count
			// refreshed. The 500 ms delay gives the page time to render before scrolling down.
			showWebViewNextPage( mPage, mResult.getResult().getMaxPage(),
					HtmlGenerator.getReplyHtml( this, commentList.get( 0 ) ) );
			updateWebViewReplyNum( mPost.getCommentNum() );

			mHandler.sendEmptyMessageDelayed( WEBVIEW_SCROLL_START, 500 );
		}
		else
		{
			// Index in the merged list where this batch starts, so numbering continues across
			// pages: merged size 40 and batch 20 give offset 20, numbered 20 to 39.
			int offset = mResult.getResult().getCommentList().size() - commentList.size();

			// On page 1 comment 0 is the opening post, which goes to getFirstPageHtml on its own,
			// so the loop starts at 1.
			for ( int i = (mPage == 1) ? 1 : 0; i < commentList.size(); i++ )
			{// 首页第一个楼为楼主，不加载，而靠到首页贴子的HTML中
				commentBuilder.append( HtmlGenerator.getCommentHtml( this, offset + i, commentList.get( i ) ) );
			}

			String commentString = commentBuilder.toString();
			
			// Page 1 replaces the whole document; later pages are injected through JavaScript so
			// content already shown stays.
			if ( mPage == 1 )
			{
				String webString = HtmlGenerator.getFirstPageHtml( this, mPost, commentList.get( 0 ), commentString,
						mSortTypeASC, mOnlyAuthor, mResult.getResult().getMaxPage() );

				mCommentWebView.loadDataWithBaseURL( null, webString, "text/html", "UTF-8", null );
			}
			else if ( mPage > 1 )
			{

				showWebViewNextPage( mPage, mResult.getResult().getMaxPage(), commentString );

			}

		}
	}

	private void showWebViewNextPage( int page, int maxPage, String data )
	{
		try
		{
			data = data.replaceAll( "=http://", URLEncoder.encode( "=http://", "utf-8" ) );
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		// The text goes inside a single-quoted JS string in a javascript: URL. Newlines and
		// backspaces are removed, and backslashes are doubled before quotes are escaped so the
		// added backslashes are not doubled again.
		data = data.replace( "\r", "" ).replace( "\n", "" ).replace( "\\", "\\\\" ).replace( "'", "\\'" ).replace( "\b", "" );

		// Assigns the globals page, maxpage and data in the page before calling setdata(true).
		mCommentWebView.loadUrl( String.format( "javascript:page=%d", page ) );
		mCommentWebView.loadUrl( String.format( "javascript:maxpage=%d", maxPage ) );
		mCommentWebView.loadUrl( String.format( "javascript:data='%s'", data ) );
		mCommentWebView.loadUrl( "javascript:setdata(true)" );
	}

	private void updateWebViewReplyNum( int replyNum )
	{
		// The count is sent with a text suffix, then updatereplynum() is called.
		mCommentWebView.loadUrl( String.format( "javascript:replynum='%s'", replyNum + "条回复" ) );
		mCommentWebView.loadUrl( "javascript:updatereplynum()" );
	}

	private void updateWebViewCollectStatus( boolean isCollect )
	{
		if ( isCollect )
		{
			mCommentWebView.loadUrl( "javascript:collect(true)" );
		}
		else
		{
			mCommentWebView.loadUrl( "javascript:collect(false)" );
		}

	}

	/**
	 * One comment load, with page, sort and author filter captured when the task is created.
	 */
	private class GetCommentListTask extends AsyncTask<Integer, Integer, Result<PostDetail>>
	{
		private int page;
		private boolean sortTypeASC;
		private boolean isOnlyAuthor;
		private boolean isRefresh;
		private ProgressDialog dialog;

		public GetCommentListTask( int page, boolean sortType, boolean isOnlyAuthor, boolean refresh )
		{
			this.page = page;
			this.sortTypeASC = sortType;
			this.isOnlyAuthor = isOnlyAuthor;
			this.isRefresh = refresh;
		}

		@Override
		protected void onPreExecute()
		{
			mIsGetCommentTaskRunning = true;
			// The full loading view is used only for page 1 with no result held; otherwise a
			// progress dialog is shown.
			if ( page == 1 && mResult.getResult() == null )
			{
				loadingHelper.showLoadingView( false );
			}
			else
			{
				dialog = new ProgressDialog( PostDetailActivity.this );
				dialog.setMessage( "正在获取数据，请稍候..." );
				dialog.show();
			}

			super.onPreExecute();
		}

		@Override
		protected Result<PostDetail> doInBackground( Integer... params )
		{
			Result<PostDetail> result = null;
			ForumDownloader downloader = new ForumDownloader( PostDetailActivity.this );
			int authorId = 0;
			if ( isOnlyAuthor )
			{
				// The author filter uses the author id of the first comment already held in
				// mResult, so a prior successful load is needed.
				authorId = mResult.getResult().getCommentList().get( 0 ).getAuthorid();
			}

			// A refresh sends an empty offset so the server starts from the beginning; a next page
			// continues from mResult's stored offset.
			result = downloader.getCommentList( Integer.toString( mPost.getTid() ),
					(isRefresh ? "" : mResult.getDownOffset()), sortTypeASC, isOnlyAuthor, authorId );
			return result;
		}

		@Override
		protected void onPostExecute( Result<PostDetail> result )
		{
			super.onPostExecute( result );

			if ( result.getResult() != null )
			{
				// The title is taken whenever a result exists, even if the load then counts as
				// failed.
				mPost.setTitle( result.getResult().getPostTitle() );
			}

			if ( dialog != null && dialog.isShowing() )
			{
				dialog.dismiss();
			}

			// Success needs error code 0 and a non-empty comment list; an empty page is treated as
			// a failure.
			if ( result.getErrorCode() == 0 && result.getResult().getCommentList() != null
					&& result.getResult().getCommentList().size() != 0 )
			{// 成功
				loadingHelper.showContentView();

				mTopReplyPostBtn.setVisibility( View.VISIBLE );

				// A refresh replaces the stored detail; a later page is merged by
				// copyValueAddList. Only this batch is rendered next.
				if ( isRefresh || mResult.getResult() == null )
				{
					mResult.setDownOffset( result.getDownOffset() );
					mResult.setResult( result.getResult() );
				}
				else
				{
					mResult.getResult().copyValueAddList( result.getResult() );
					mResult.setDownOffset( result.getDownOffset() );
				}

				appendContentToThemeWebView( result.getResult().getCommentList(), false );
			}
			else
			{
				// A failed later page undoes the pre-increment so the next request asks for the
				// same page again; a failed page 1 shows the retry view instead.
				if ( mPage > 1 )
				{
					mPage--;
					Toast.makeText(
							PostDetailActivity.this,
							StringUtil.isNullOrEmpty( result.getMsg() ) ? "数据加载失败"
									: result.getMsg(), Toast.LENGTH_SHORT ).show();
				}
				else
				{
					if ( StringUtil.isNullOrEmpty( result.getMsg() ) )
					{
						loadingHelper.showRetryView( PostDetailActivity.this, result.getErrorCode() );
					}
					else
					{
						loadingHelper.showRetryView( result.getMsg() );
					}
				}
			}

			// Cleared on every path so toNextPage can request again.
			mIsGetCommentTaskRunning = false;
		}
	}

	private class CheckCollectStatusTask extends AsyncTask<Integer, Integer, Result<PostCollector>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Result<PostCollector> doInBackground( Integer... params )
		{
			Result<PostCollector> result = null;
			ForumDownloader downloader = new ForumDownloader( PostDetailActivity.this );

			result = downloader.postIsCollected( getApplicationContext(), Integer.toString( mPost.getTid() ) );
			return result;
		}

		@Override
		protected void onPostExecute( Result<PostCollector> result )
		{
			super.onPostExecute( result );

			// On a valid code the button is updated and the collect id stored, which
			// CollectOrCancelPostTask later uses to choose collect or cancel.
			if ( result.isHasReturnValidCode() )
			{
				updateWebViewCollectStatus( result.getResult().isCollected() );
				mResult.getResult().setCollectedId( result.getResult().getCollectId() );
			}
			else
			{
				if ( StringUtil.isNullOrEmpty( result.getMsg() ) )
				{
					String tips = Result.getErrorTips( PostDetailActivity.this, result.getErrorCode(),
							getString( R.string.collect_status_invalid ) );

					ToastManager.getInstance( PostDetailActivity.this ).makeToast( tips, false );
				}
				else
				{
					ToastManager.getInstance( PostDetailActivity.this ).makeToast( result.getMsg(), false );
				}
			}
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// The reply screen must send a "commentList" extra whose first entry is the new reply;
		// data is read without a null check.
		if ( requestCode == REQUEST_CODE_REPLYPOSTACTIVITY && resultCode == RESULT_CODE_REPLY_SUCCESS )
		{
			mAddReplyNum++;
			mPost.setCommentNum( mPost.getCommentNum() + 1 );

			@SuppressWarnings("unchecked")
			List<Comment> commentList = (List<Comment>)data.getSerializableExtra( "commentList" );

			appendContentToThemeWebView( commentList, true );
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the enlarged image and only then leaves the thread.
		if ( mBigImageWebView.getVisibility() == View.VISIBLE )
		{
			mBigImageWebView.setVisibility( View.GONE );
		}
		else
		{
			finishWithCollectResult();
		}
	}

	/**
	 * Closes the thread page, from the top return button or the Back key.
	 */
	private void finishWithCollectResult()
	{
		// The list index is returned only when opened from MyCollectPostsActivity and a cancel was
		// sent, so the caller can drop that row.
		if ( className != null && className.equals( "MyCollectPostsActivity" ) && cancelCollect )
		{// 从我的收藏进入并取消收藏后，返回位置
			Intent intent = new Intent();
			intent.putExtra( "index", position );
			setResult( RESULT_OK, intent );
		}

		finish();
	}

	@Override
	public void finish()
	{
		// Runs after finishWithCollectResult's setResult, so when replies were added this result
		// replaces the index result with RESULT_CODE_REPLY_SUCCESS and the total comment count.
		if ( mAddReplyNum > 0 )
		{
			Intent intent = new Intent();
			intent.putExtra( EXTRA_REPLYNUM, mPost.getCommentNum() );
			setResult( RESULT_CODE_REPLY_SUCCESS, intent );
		}

		super.finish();
	}
}
