/*
 * Shows a Weixin target chooser above ShareListActivity. The chat and timeline buttons each mark
 * that activity to close, start the Weixin share through it and finish this screen, while cancel
 * or a touch just finishes it. It depends on the static reference set by setContext before it
 * starts.
 */
package com.evdavan.dota.assistant.module.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

@ViewMapping(id = R.layout.weixindialog)
public class weixinActivity extends Activity{
	@ViewMapping(id = R.id.btwxscenesession)
	private Button btwxscenesession;
	@ViewMapping(id = R.id.btwxscenetimeline)
	private Button btwxscenetimeline;
	@ViewMapping(id = R.id.cancel)
	private Button cancel;
	/**
	 * Must be set through setContext before any button is clicked; because it is static it holds
	 * the last ShareListActivity passed in.
	 */
	private static ShareListActivity context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewMappingUtil.mapView(this, this);
		
		btwxscenesession.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marked before sharing, so ShareListActivity finishes when it resumes after this
				// chooser closes; false selects a chat rather than the timeline.
				context.setNeedToClose(true);
				context.toWeixinShare(false);
				finish();
			}
		});
		
		btwxscenetimeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.setNeedToClose(true);
				context.toWeixinShare(true);
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public static void setContext(ShareListActivity _context){
		context = _context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
