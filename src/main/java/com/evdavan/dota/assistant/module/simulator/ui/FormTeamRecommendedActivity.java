/*
 * Shows recommended hero lineups for the hero ids passed in the launching intent. onCreate binds
 * the annotated views, reads the extras and starts GetFormTeamTask, which fetches a FormTeamModel
 * through SimulatorDownloader in the background; setView then fills two rows of hero tiles and
 * their reason texts. LoadingHelper switches between the loading, retry and content views, and its
 * retry button reruns the same load. Each filled tile carries a FormTeamHeroModel tag that onClick
 * reads to open hero details, and isHome decides where the back button leads.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.MainTabActivity;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamHeroModel;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamModel;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamTModel;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamYModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

@ViewMapping(id = R.layout.form_recommended_main)
public class FormTeamRecommendedActivity extends Activity implements View.OnClickListener {

	@ViewMapping(id = R.id.top_return)
	private TextView top_return;
	@ViewMapping(id = R.id.top_title)
	private TextView top_title;
	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView top_rightBtn;
	@ViewMapping(id = R.id.skill)
	private Button skill;
	@ViewMapping(id = R.id.formImage1)
	private ImageView formImage1;
	@ViewMapping(id = R.id.formImage2)
	private ImageView formImage2;
	@ViewMapping(id = R.id.formImage3)
	private ImageView formImage3;
	@ViewMapping(id = R.id.formImage4)
	private ImageView formImage4;
	@ViewMapping(id = R.id.formImage5)
	private ImageView formImage5;
	@ViewMapping(id = R.id.heroFtext1)
	private TextView heroFtext1;
	@ViewMapping(id = R.id.recomReason)
	private TextView recomReason;
	@ViewMapping(id = R.id.heroTitletext2)
	private TextView heroTitletext2;
	@ViewMapping(id = R.id.yuanImage1)
	private ImageView yuanImage1;
	@ViewMapping(id = R.id.yuanImage2)
	private ImageView yuanImage2;
	@ViewMapping(id = R.id.yuanImage3)
	private ImageView yuanImage3;
	@ViewMapping(id = R.id.yuanImage4)
	private ImageView yuanImage4;
	@ViewMapping(id = R.id.yuanImage5)
	private ImageView yuanImage5;
	@ViewMapping(id = R.id.yuanReason)
	private TextView yuanReason;
	private ImageView[] formImages = null;
	private ImageView[] yuanImages = null;
	/**
	 * Set from the expedition lineup in setView; the skill button opens it as an article and shows
	 * an error toast while it is null or empty.
	 */
	private String url = null;
	/**
	 * Tile edge in pixels, computed in the first lineup block of setView and reused by the second;
	 * it stays 0 until that block runs.
	 */
	private int size = 0;
	private FormTeamModel model = null;
	/**
	 * Read from the intent; when true, onPreExecute skips the loading view and the back button
	 * reopens FormTeamActivity.
	 */
	private boolean isHome = false;
	/**
	 * Replaced by the intent extra in onCreate, so this initial array is discarded; the extra may
	 * be null if the launcher did not set it.
	 */
	private String[] heroParams = new String[3];
	private String heroIds;
	@ViewMapping(id = R.id.teamScrollView)
	private ScrollView teamScrollView;
	private LoadingHelper loadingHelper;
	private ImageFetcherSizeOpen imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewMappingUtil.mapView(this, this);
		
		// The arrays must be built after mapView fills the fields, or they would hold nulls;
		// setView indexes them by tile position.
		formImages = new ImageView[]{ formImage1,formImage2,formImage3,formImage4,formImage5 };
		yuanImages = new ImageView[]{ yuanImage1,yuanImage2,yuanImage3,yuanImage4,yuanImage5 };
		
		initImageFetcher();
		
		// Must run before loadData, because onPreExecute and onPostExecute use loadingHelper.
		initLoadingHelper(savedInstanceState);
		
		top_rightBtn.setImageResource(R.drawable.formteam_home);
		top_title.setText("阵容推荐");
		top_rightBtn.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		isHome = intent.getBooleanExtra("isHome", false);
		heroParams = intent.getStringArrayExtra("params");
		heroIds = intent.getStringExtra("hero_id");
		loadData(heroIds);
		
		top_return.setOnClickListener(this);
		top_rightBtn.setOnClickListener(this);
		skill.setOnClickListener(this);
		formImage1.setOnClickListener(this);
		formImage2.setOnClickListener(this);
		formImage3.setOnClickListener(this);
		formImage4.setOnClickListener(this);
		formImage5.setOnClickListener(this);
		yuanImage1.setOnClickListener(this);
		yuanImage2.setOnClickListener(this);
		yuanImage3.setOnClickListener(this);
		yuanImage4.setOnClickListener(this);
		yuanImage5.setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the early-exit flag that onPause raises on the shared fetcher, so image loading
		// resumes with the activity.
		imageFetcher.setExitTasksEarly(false);
		UmengUtil.onResumeActivity(this, "FormTeamRecommendedActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		UmengUtil.onPauseActivity(this, "FormTeamRecommendedActivity");
	}

	private void initImageFetcher() {
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}
	
	private void initLoadingHelper(Bundle savedInstanceState) {
		
		loadingHelper = new LoadingHelper(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reuses the heroIds field read from the intent.
				loadData(heroIds);
			}
		}, "没有英雄哦~");
		
		loadingHelper.onCreateView(LayoutInflater.from(this), teamScrollView);
	}

	private void loadData(String param1) {
		// Each call starts a new task, so a retry while a load is running starts a second one.
		new GetFormTeamTask(this).execute(param1);
	}

	/**
	 * Runs the lineup request off the main thread and moves the LoadingHelper into the state that
	 * matches the Result.
	 */
	private class GetFormTeamTask extends PriorityAsyncTask<String, Void, Result<FormTeamModel>> {

		public GetFormTeamTask(Context mContext) {
		}

		@Override
		protected void onPreExecute(String... params) {
			super.onPreExecute(params);
			if(!isHome){
				//取消按钮的显示
				loadingHelper.showLoadingView(false);
			}
			
		}

		@Override
		protected Result<FormTeamModel> doInBackground(String... params) {
			SimulatorDownloader simulatorDownloader = new SimulatorDownloader(FormTeamRecommendedActivity.this);
			// Always the heroIds field passed by loadData; it is null if the intent had no
			// "hero_id" extra.
			String heroIds = params[0];
			Result<FormTeamModel> result = simulatorDownloader.getFormTeamList(heroIds);
			return result;
		}

		@Override
		protected void onPostExecute(Result<FormTeamModel> result) {
			super.onPostExecute(result);
			// A null result returns early and leaves whatever view the LoadingHelper already
			// shows.
			if(result == null || result == null){
				return;
			}
			// Three outcomes: a valid code with a model shows content, a valid code without one
			// shows the empty retry view, and any other code shows the retry view with the error
			// code.
			if(result.isHasReturnValidCodeSimulator()){
				//加载成功
				if(result.getResult() != null){
					model = result.getResult();
					setView(model);
					loadingHelper.showContentView();
					
				}else{
					//加载成功但无内容
					loadingHelper.showRetryViewForContentEmpty();
				}
			}else{
				loadingHelper.showRetryView(FormTeamRecommendedActivity.this, result.getErrorCode());
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			if(!isHome){ 
				//非模拟器首页进入
				finish();
			}else{
				// Finishes this screen and reopens FormTeamActivity, passing back the params, hero
				// ids and this class name.
				finish();
				//模拟器首页进入
				Intent intent = FormTeamActivity.getStartIntent(this);
				intent.putExtra("Activity", "FormTeamRecommendedActivity");
				intent.putExtra("params", heroParams);
				intent.putExtra("hero_id", heroIds);
				startActivity(intent);
			}
			break;
		case R.id.top_rightBtn:
			finish();
			// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainTabActivity
			// instance in the task before it is brought forward.
			Intent intent = MainTabActivity.getStartIntent(this, heroIds, heroParams, "FormTeamRecommendedActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.formImage1:
		case R.id.formImage2:
		case R.id.formImage3:
		case R.id.formImage4:
		case R.id.formImage5:
			// The tag is set only in setView; a tap before data arrives or on an unfilled tile finds
			// no model and is ignored. Integer.valueOf still throws if the id is not numeric.
			FormTeamHeroModel tmodel = (FormTeamHeroModel)v.getTag();
			if(tmodel == null){ break; }
			Intent intent2 = HeroContentActivity.getStartIntent(this);
			// The id is stored on the tag as a string and is converted to an Integer extra here.
			intent2.putExtra("hero_id", Integer.valueOf(tmodel.getHeroId()) );
			startActivity(intent2);
			break;
		case R.id.yuanImage1:
		case R.id.yuanImage2:
		case R.id.yuanImage3:
		case R.id.yuanImage4:
		case R.id.yuanImage5:
			FormTeamHeroModel hmodel = (FormTeamHeroModel)v.getTag();
			if(hmodel == null){ break; }
			Intent intent3 = HeroContentActivity.getStartIntent(this);
			intent3.putExtra("hero_id", Integer.valueOf(hmodel.getHeroId()));
			startActivity(intent3);
			break;
		case R.id.skill:
			ArticleModel articleModel = new ArticleModel();
			if(url != null && !"".equals(url)){
				articleModel.setUrl(url);
				Intent detailIntent = ArticleDetailActivity.getIntent(this, articleModel, -1, "FormTeamRecommendedActivity");
				startActivity(detailIntent);
			}else{
				Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	public void setView(FormTeamModel model) {
		// Fills the lineup row, then the expedition row; the second reuses size from the first, so
		// it gets 0 if bestheros is null on the first call.
		FormTeamTModel tModel = model.getBestheros();// 成型阵容
		if(tModel != null){
			String heroTitle = tModel.getBestheroName();
			if(heroTitle != null){
				// The name only gates this header; the header itself is fixed text.
				heroFtext1.setText("推图阵容");
			}
			String getBestHeroIds = tModel.getBestheroIds();
			String getBestHeroImages = tModel.getBestheroImages();
			String[] bestHeroIds = null;
			String[] bestHeroImages = null;
			if(getBestHeroImages != null && getBestHeroIds != null){
				bestHeroIds = getBestHeroIds.split(",");
				bestHeroImages = getBestHeroImages.split(",");
				if(bestHeroIds != null && bestHeroImages != null){
					// The loop is bounded by the image count and reads ids at the same index. With
					// images "a,b" and ids "1,2", tiles 0 and 1 are filled and tiles 2 to 4 keep
					// no tag, so taps on them are ignored.
					for (int i = 0; i < bestHeroImages.length; i++) {
						FormTeamHeroModel heroModel = new FormTeamHeroModel();
						
						int screenWidth = DeviceUtil.getScreenWidthInPixel(this);
						int listViewMarginSum = getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2;
						int itemPaddingSum = getResources().getDimensionPixelSize(R.dimen.image_padding_in) * 4 + 
											getResources().getDimensionPixelSize(R.dimen.image_padding_out) * 2;
						
						// Five tiles share the width left after margins and padding. With a width
						// of 1080 and margin 10, inner padding 4 and outer padding 6, this is
						// (1080 - 20 - 16 - 12) / 5 = 206 after integer division; the same value
						// is recomputed on every iteration.
						size = (screenWidth - listViewMarginSum - itemPaddingSum) / 5;
						
						formImages[i].setLayoutParams(new LinearLayout.LayoutParams(size, size));
						imageFetcher.setLoadingImage(R.drawable.image_blank_large);
						imageFetcher.loadImage(bestHeroImages[i], formImages[i], size, size);
						heroModel.setHeroId(bestHeroIds[i]);
						// This tag is what onClick reads to open the hero's detail screen.
						formImages[i].setTag(heroModel);
					}
				}
			}
			String reason = tModel.getReason();
			if(reason != null){
				recomReason.setText(reason);
			}
		}
		FormTeamYModel yModel = model.getExpedheros();// 远征阵容
		if(yModel != null){
			// This may leave url null, in which case the skill button only shows the error toast.
			url = yModel.getUrl();// 攻略url
			heroTitletext2.setText("远征推荐");
			String getExpedHeroImages = yModel.getYuanheroImages();
			String getExpedHeroIds = yModel.getYuanheroIds();
			String[] expedHeroIds = null;
			String[] expedHeroImages = null;
			if(getExpedHeroIds != null && getExpedHeroImages != null){
				expedHeroIds = getExpedHeroIds.split(",");
				expedHeroImages = getExpedHeroImages.split(",");
				if(expedHeroImages != null){
					// Tiles are sized with the size from the first block, and ids are read at the
					// same index as images.
					for (int i = 0; i < expedHeroImages.length; i++) {
						FormTeamHeroModel hmodel = new FormTeamHeroModel();
						yuanImages[i].setLayoutParams(new LinearLayout.LayoutParams(size, size));
						imageFetcher.setLoadingImage(R.drawable.image_blank_large);
						imageFetcher.loadImage(expedHeroImages[i], yuanImages[i], size, size);
						hmodel.setHeroId(expedHeroIds[i]);
						yuanImages[i].setTag(hmodel);
					}
				}
			}
			String reason = yModel.getReason();
			if(reason != null){
				yuanReason.setText(reason);
			}
		}
		
	}
	
	public static Intent getStartIntent(Context context){
		Intent intent = new Intent(context, FormTeamRecommendedActivity.class);
		return intent;
	}
	
}
