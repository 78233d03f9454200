/*
 * Settings screen that shows the app version and image cache size and offers update check, cache
 * clearing, feedback, sharing, an about page and logout. onCreate binds views, fills texts,
 * creates the loading dialog and takes the shared image fetcher before attaching handlers and
 * reading the cache size, since both the size display and the clear action use that fetcher. A
 * static RefreshListener, set from outside via setRefreshListener, is told about a logout.
 * isNewestVersion remembers a completed check, so later taps only show a toast.
 */
package com.evdavan.dota.assistant.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.imgdownloader.BitmapCache;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.CommonUrlParam;
import com.evdavan.dota.assistant.module.RefreshListener;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.upgrade.UpgradeHelper;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.math.BigDecimal;

@ViewMapping(id = R.layout.more_setting)
public class SettingActivity extends Activity
{	
	@ViewMapping(id = R.id.setting_logout)
	private TextView mLogoutBtn;
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;
	@ViewMapping(id = R.id.setting_update_tips)
	private TextView mUpdateTipsTextView;
	@ViewMapping(id = R.id.setting_cache_size)
	private TextView mCacheSizeTextView;
	@ViewMapping(id = R.id.setting_feedback)
	private TextView mFeedbackBtn;
	@ViewMapping(id = R.id.setting_recommend)
	private TextView mRecommendBtn;
	@ViewMapping(id = R.id.setting_about)
	private TextView mAboutBtn;
	@ViewMapping(id =R.id.setting_check_update)
	private LinearLayout mCheckUpdateBtn;
	@ViewMapping(id =R.id.setting_clear_cache)
	private LinearLayout mClearCacheBtn;
	private Dialog mDialog;
	private FeedbackDialog mFeedbackDialog;
	private ImageFetcherSizeOpen imageFetcher;
	
	private boolean isNewestVersion;
	
	/**
	 * Static, so it outlives this activity and is shared by all its instances. It stays null until
	 * setRefreshListener is called, and logout then skips the callback.
	 */
	private static RefreshListener mRefreshListener = null;
	
	public static void setRefreshListener(RefreshListener refreshListener){
		mRefreshListener = refreshListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewMappingUtil.mapView(SettingActivity.this, SettingActivity.this);
		initView();
		initLodingView();
		initImageFetcher();
		setViewAction();
		// Runs after initImageFetcher, whose fetcher it reads.
		setCacheSizeView();
	}
	
	private void setCacheSizeView(){
		long totalCacheSize = imageFetcher.getCacheSize();
		// Bytes become megabytes by dividing by 1048576. For example, 3670016 bytes gives 3.5,
		// shown as "3.5 MB" because keepTwo returns a double and drops trailing zeros.
		double b = ((double)totalCacheSize) / (1024 * 1024);
		// Zero is written as a fixed string, since the double would print as "0.0".
		if(b==0){
			mCacheSizeTextView.setText("0.00 MB");
		}else{
			mCacheSizeTextView.setText(keepTwo(b) + " MB");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeActivity(SettingActivity.this, "SettingActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPauseActivity(SettingActivity.this, "SettingActivity");
	}
	
	private void initView(){
		mTopTitleTextView.setText(R.string.setting);
		mUpdateTipsTextView.setText(getAppVersionName());
		// Logout is hidden for a signed-out user; the version text here has no "V " prefix, unlike
		// the about page.
		if(!(AccountManager.getInstance().isHasLogin(getApplicationContext()))){
			mLogoutBtn.setVisibility(View.GONE);
		}
	}
	
	private void initLodingView(){
		if(mDialog == null){
			mDialog = DialogUtil.createSimpleLoadingDialog(SettingActivity.this);
		}
	}
	
	private void initImageFetcher(){
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}
	
	/**
	 * Rounds half up to two decimals through a BigDecimal built from the exact binary value of b,
	 * e.g. 1.2345 becomes 1.23 and 0.126 becomes 0.13.
	 */
	public double keepTwo(double b){
		BigDecimal bg = new BigDecimal(b);
		return bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(); 
	}
	
	private void setViewAction()
	{
		mTopReturnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mCheckUpdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// After one check has found the newest version, further taps only show a toast
				// instead of checking again.
				if(isNewestVersion){
					ToastManager.getInstance(SettingActivity.this).makeToast(getResources().getString(R.string.upgrade_latest), false);
					return;
				}
				checkVersion();
			}
		});
		
		mClearCacheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				long totalCacheSize = imageFetcher.getCacheSize();
				// With an empty cache no task starts. Otherwise the size text is built before
				// clearing, so the final toast can report the amount freed.
				if(totalCacheSize==0){
					Toast.makeText(getApplicationContext(), "暂无缓存可清理", Toast.LENGTH_SHORT).show();
				}else{
					double b = ((double)totalCacheSize) / (1024 * 1024);
					String cashText;
					if(b==0){
						cashText = "0.00 MB";
					}else{
						cashText = keepTwo(b) + " MB";
					}
					new ClearCacheTask(cashText).execute();
				}
			}
		});
		
		mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFeedbackDialog();
			}
		});
		
		mRecommendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the share list with the share page link, title and description; the last
				// argument is passed as null.
				Intent intent = ShareListActivity.getStartIntent(getApplicationContext(), 
						"http://www.app-share.example/dtcq/app.html", 
						"@大手刀塔传奇助手", 
						"  提供最新官方资讯攻略，强悍的智能组队功能帮你横扫各大副本！还有礼包福利等你来领取哦！", 
						null);
				startActivity(intent);
			}
		});

		mAboutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The listener is notified with true only after the logout call, and the activity
				// then closes.
				AccountManager.getInstance().logout(getApplicationContext());
				if(mRefreshListener!=null){
					mRefreshListener.onRefresh(true);
				}
				Log.e("loginout", CommonUrlParam.addCommonParams(getApplicationContext(), null).toString());
				finish();
			}
		});
	}
	
	private void checkVersion(){
		// Only the newest-version callback acts: it sets the flag and replaces the version text,
		// while onForceClose is left empty.
		new UpgradeHelper(SettingActivity.this, new UpgradeHelper.OnApkUpgradeChecked() {
			@Override
			public void onNewestVersion() {
				isNewestVersion = true;
				mUpdateTipsTextView.setText(getResources().getString(R.string.newest_version));
			}
			@Override
			public void onForceClose() {
				
			}
		}).start(true);
	}
	
	private String getAppVersionName() {
		// Returns the raw version name, or the empty string if the lookup throws.
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);		
			versionName = pi.versionName;	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	private void showFeedbackDialog(){
		// One dialog is created lazily and reused, so an unsent draft it holds survives closing
		// and reopening.
		if(mFeedbackDialog == null){
			mFeedbackDialog = new FeedbackDialog(this);
		}
		mFeedbackDialog.setCanceledOnTouchOutside(true);
		mFeedbackDialog.show();
	}
	
	private class ClearCacheTask extends PriorityAsyncTask<Void, Void, Boolean>{
		String cashText;
		public ClearCacheTask(String cashText){
			this.cashText=cashText;
		}
	    @Override  
	    protected void onPreExecute(Void ... params) {  
	        super.onPreExecute(params);  
	        if(mDialog != null && !mDialog.isShowing()){
				mDialog.show();
			} 
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... arg0) {
	    	// Clears the fetcher's cache and the LRU bitmap cache; the returned Boolean is ignored
	    	// by onPostExecute.
	    	imageFetcher.clearCache();
	    	BitmapCache.releaseLruCache();  
	        return false;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	super.onPostExecute(result);
	    	// Back on the UI thread, the size text is reset without re-measuring, the loading
	    	// dialog is closed and the size captured before clearing is reported.
	    	mCacheSizeTextView.setText("0.00 MB");
	    	mDialog.dismiss();
	    	Toast.makeText(getApplicationContext(), "已清理缓存 "+this.cashText, Toast.LENGTH_SHORT).show();
	    }
	}
	
}
