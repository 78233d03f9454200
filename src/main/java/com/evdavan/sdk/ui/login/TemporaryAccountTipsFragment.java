/*
 * Shows a tip over a dimmed backdrop that closes itself after 5 seconds unless the
 * complete-account area is tapped first. goBackTask runs on the Timer's own thread, so it posts
 * goBack through a Handler. Tapping opens HomeTabActivity on AccountCenterFragment and closes the
 * tip at once. The timer is cancelled on that tap and in onDestroyView, so a pending goBack does
 * not fire afterwards.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.home.AccountCenterFragment;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

public class TemporaryAccountTipsFragment extends BaseFragment2 {

	private View tipsView;

	@Binding(description = "id", name = "lib_complete_account_layout")
	private View completeAccountLayout;
	
	/**
	 * Made when the fragment is constructed, so it posts to that thread's looper.
	 */
	private Handler handler = new Handler();
	
	Timer timer = new Timer();

	private TimerTask goBackTask = new TimerTask() {
		@Override
		public void run() {
			handler.post(new Runnable() {
				
				@Override
				public void run () {
					goBack();
				}
			});
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		setIsSameLayoutBetweenLandAndPort(false);
	}

	@Override
	protected View onInitView(View containerView) {
		setBackgroundTransparent();
		tipsView = mActivity
				.getLayoutInflater()
				.inflate(
						getResId("lib_fragment_temporary_account_tips",
								"layout"), null);
		ViewInjector.inject(this, tipsView);
		// #AA000000 is black with alpha 0xAA (170 of 255), a translucent backdrop.
		containerView.setBackgroundColor(Color.parseColor("#AA000000"));
		completeAccountLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				timer.cancel();
				Intent intent = HomeTabActivity
						.createIntent(mContext, AccountCenterFragment.class);
				startActivity(intent);
				goBack();
			}
		});
		// goBackTask runs once, 5000 ms after the view is built.
		timer.schedule(goBackTask, 5000L);
		return tipsView;
	}

}
