/*
 * Shows an about screen with a title and the installed app version, and closes itself when the top
 * return view is tapped. onCreate binds the annotated views first, then fills them and attaches
 * the click handler. Resume and pause are reported to UmengUtil under the page name.
 */
package com.evdavan.dota.assistant.module.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

@ViewMapping(id = R.layout.more_about)
public class AboutActivity extends Activity
{	
	
	@ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
	@ViewMapping(id = R.id.top_title)
	private TextView mTopTitleTextView;
	@ViewMapping(id = R.id.versions)
	private TextView versions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Binding must come before initView and setViewsAction, since both read the mapped fields.
		ViewMappingUtil.mapView(AboutActivity.this, AboutActivity.this);
		initView();
		setViewsAction();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeActivity(AboutActivity.this, "AboutActivity");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UmengUtil.onPauseActivity(AboutActivity.this, "AboutActivity");
	}
	
	private void initView(){
		mTopTitleTextView.setText(R.string.about);
		
		String version = "";
		version = getVersion();
		versions.setText(version);
	}
	
	private void setViewsAction()
	{
		mTopReturnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * 获取版本号
	 * @return
	 */
	public String getVersion() {
		// Builds the version text from the package manager's version name with a "V " prefix. If
		// the lookup throws, the exception is printed and the empty string is returned, leaving
		// the version view blank.
		String curVersionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionName = "V " + curVersionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curVersionName;
	}

}
