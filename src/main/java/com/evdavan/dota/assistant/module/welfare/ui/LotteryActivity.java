/*
 * Runs a lottery draw for a goods id: a drawing animation plays while AwardAsyncTask requests the
 * result. Three seconds after the window first gains focus, timerRunnable shows a win or no-win
 * frame based on whatever lottery holds at that moment. Half a second later, the same runnable
 * unlocks closing the screen and, on a win, reveals the my-prize button. mOverAnimation being null
 * or set decides which step the runnable performs, and isDrawing gates touch and back.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.ui.MyCdkeyListActivity;
import com.evdavan.dota.assistant.module.welfare.bean.Lottery;
import com.evdavan.dota.assistant.module.welfare.net.ShopDownloader;
import com.evdavan.dota.assistant.util.UmengUtil;

/**
 * 抽奖页面
 */
public class LotteryActivity extends FragmentActivity {
	private ImageView mLotteryImageView; // 抽奖动画
	private ImageButton mMyPrizeBtn; // 我的奖品
	private AnimationDrawable mOverAnimation; // 抽奖结束动画
	/**
	 * Starts true, so touches and back presses are ignored until the second run of timerRunnable
	 * sets it to false.
	 */
	private boolean isDrawing = true; // 是否正在抽奖，用于判断OnTouchEvent事件是否生效
	private boolean isFirstLaunch = true; // 是否第一次进来
	private String mGoodsId; // 奖品ID
	private String mPrizeName; //奖品名称
	
	private static final String KEY_GOOD_ID_STRING = "key_good_id_string";
    private static final String KEY_GOOD_NAME_STRING = "key_good_name_string";

	private Lottery lottery;

	/**
	 * Created during construction on the main thread, so the posted runnable runs on the main
	 * thread and can touch views.
	 */
	Handler handler = new Handler();
	Runnable timerRunnable = new Runnable() { // 获取抽奖结果后再播放关闭动画还是播放未中奖动画

		@Override
		public void run() {
			// First run, after 3000 ms: no result animation exists yet, so the result is shown. A
			// missing or failed lottery counts as no win. Second run, after another 500 ms: the
			// exit is unlocked and the prize button is shown on a win.
			if (mOverAnimation == null) {
				mLotteryImageView.clearAnimation();
				showLotteryResult((lottery != null)?lottery.isWin(): false);
			} else {
				isDrawing = false;
				if (lottery != null && lottery.isWin()) {
					setMyPrizeBtn();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welfare_cdkey_lottery);
		mLotteryImageView = (ImageView) findViewById(R.id.lottery_animation);
		mMyPrizeBtn = (ImageButton) findViewById(R.id.lottery_myprize);
		mGoodsId = getIntent().getStringExtra(KEY_GOOD_ID_STRING);
		mPrizeName = getIntent().getStringExtra(KEY_GOOD_NAME_STRING);
		new AwardAsyncTask().execute(); // 抽奖请求
	}

	@Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeFragmentActivity(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes fire on both gain and loss; isFirstLaunch limits the start to the first
		// call, once the window is shown rather than in onCreate.
		if (!isFinishing() && isFirstLaunch) {
            isFirstLaunch = false;
			mLotteryImageView.setBackgroundResource(R.anim.lottery_drawing);
			AnimationDrawable startAnim = (AnimationDrawable) mLotteryImageView
					.getBackground();
			startAnim.start();
			// The delay is fixed. A lottery result that arrives after these 3000 ms is not
			// reflected and is shown as no win.
			handler.postDelayed(timerRunnable, 3000);
		}
	}

	// 播放抽奖结果动画
	private void showLotteryResult(boolean isLottery) {
		// A single one-shot frame of 100 ms that replaces the drawing animation as the background.
		mOverAnimation = new AnimationDrawable();
		if (isLottery) {
			mOverAnimation.addFrame(
					getResources().getDrawable(R.drawable.animation_prize_win),
					100);
		} else {
			mOverAnimation.addFrame(
					getResources().getDrawable(R.drawable.animation_prize_no),
					100);
		}
		mOverAnimation.setOneShot(true);
		mLotteryImageView.setBackgroundDrawable(mOverAnimation);
		mOverAnimation.start();
		// Reposts the same runnable; mOverAnimation is now non-null, so it takes the unlock
		// branch.
		handler.postDelayed(timerRunnable, 500);
	}

	private class AwardAsyncTask extends
			AsyncTask<Void, Void, Result<Lottery>> {

		@Override
		protected Result<Lottery> doInBackground(Void... params) {
			ShopDownloader shopDownloader = new ShopDownloader(LotteryActivity.this);
			return shopDownloader.getLotteryStatus(mGoodsId);
		}

		@Override
		protected void onPostExecute(Result<Lottery> result) {
			// Code 6 logs out without a toast, -1 and 1 show their toasts, and any other code
			// stores the lottery only when valid and non-empty. isContinue false just warns that
			// the draws are used up; the result is still shown.
			if (result.getErrorCode() == 6) { // 登录失效
				AccountManager.getInstance().logout(getApplicationContext());
			} else if (result.getErrorCode() == -1) { // 网络异常
				Toast.makeText(LotteryActivity.this, R.string.check_network,
						Toast.LENGTH_SHORT).show();
			} else if (result.getErrorCode() == 1) { // 未知错误
				Toast.makeText(LotteryActivity.this, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.isHasReturnValidCode() && result.getResult() != null) {
					lottery = result.getResult();
					if (!lottery.isContinue()) {
						Toast.makeText(LotteryActivity.this, R.string.lottery_timesUseUp, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawing) {
			this.finish();
		}
		// After finishing, the event is still passed on to the default handling.
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the screen by itself; it only finishes once
		// isDrawing is false.
		if (!isDrawing) {
			this.finish();
		}
	}

	private void setMyPrizeBtn() {
		mMyPrizeBtn.setVisibility(View.VISIBLE);
		mMyPrizeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A user who is not logged in gets the SDK login and stays on this screen. A
				// logged-in user is taken to the cdkey list, and this screen closes.
				if (!AccountManager.getInstance().isHasLogin(getApplicationContext())) {
					// 账号未登陆
					AccountManager.getInstance().showSdkLogin(
							LotteryActivity.this, null);
				} else {
                    startActivity(new Intent(LotteryActivity.this, MyCdkeyListActivity.class));
                    finish();
				}
			}
		});
	}
	
	/**
	 * All three arguments are required; any null throws before the intent is built.
	 */
	public static Intent getStartIntent(Context context, String goodsId, String prizeName) {
        if (context == null || goodsId == null || prizeName == null) {
            throw new IllegalArgumentException("启动LotteryActivity的参数为null");
        }
        Intent intent = new Intent(context, LotteryActivity.class);
        intent.putExtra(KEY_GOOD_ID_STRING, goodsId);
        intent.putExtra(KEY_GOOD_NAME_STRING, prizeName);
        return intent;
    }
}
