/*
 * Shows one hero's detail page: portrait, star rating, description, acquisition paths, up to four
 * skills, attribute values, a symbol item and up to two awakening groups. onAttach keeps the host
 * activity. onCreateView maps the annotated views, groups them into arrays for index-based
 * filling, stores the screen width and renders whatever result setResult stored beforehand; if
 * result is still null at that point, nothing is drawn. setView fills the page from the model and
 * hands the symbol and awakening sections to setAwakenView, which tags each awakening image with
 * its child model. onClick then reads that tag to open another hero's detail page, while the "view
 * more" row opens the awakening screen for the current hero id.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.simulator.bean.ContentAwakenChildModel;
import com.evdavan.dota.assistant.module.simulator.bean.ContentAwakenModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroChildModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the "view more" row and all twenty awakening images; onClick
 * tells them apart by view id.
 */
public class HeroFirstFragmentNew extends BaseFragment implements View.OnClickListener{

	@ViewMapping(id = R.id.detailImage)
	private ImageView detailImage;//头像

	@ViewMapping(id = R.id.heroTab1)
	private TextView heroTab1;
	@ViewMapping(id = R.id.heroTab2)
	private TextView heroTab2;

	//英雄属性
	@ViewMapping(id = R.id.heroTab4)
	private TextView heroTab4;//力量
	@ViewMapping(id = R.id.heroTab5)
	private TextView heroTab5;//敏捷
	@ViewMapping(id = R.id.heroTab6)
	private TextView heroTab6;//智力
	@ViewMapping(id = R.id.heroTab10)
	private TextView heroTab10;//最大生命值
	@ViewMapping(id = R.id.heroTab11)
	private TextView heroTab11;//物理攻击
	@ViewMapping(id = R.id.heroTab12)
	private TextView heroTab12;//魔法强度
	@ViewMapping(id = R.id.heroTab16)
	private TextView heroTab16;//物理护甲
	@ViewMapping(id = R.id.heroTab17)
	private TextView heroTab17;//魔法抗性
	@ViewMapping(id = R.id.heroTab18)
	private TextView heroTab18;//物理暴击
	@ViewMapping(id = R.id.heroTab3)
	private TextView heroTab3;
	@ViewMapping(id = R.id.heroTab7)
	private TextView heroTab7;
	@ViewMapping(id = R.id.heroTab8)
	private TextView heroTab8;
	@ViewMapping(id = R.id.heroTab9)
	private TextView heroTab9;
	@ViewMapping(id = R.id.heroTab14)
	private TextView heroTab14;
	@ViewMapping(id = R.id.heroTab13)
	private TextView heroTab13;
	@ViewMapping(id = R.id.heroTab15)
	private TextView heroTab15;

	@ViewMapping(id = R.id.starImage1)
	private ImageView starImage1;//评级1
	@ViewMapping(id = R.id.starImage2)
	private ImageView starImage2;//评级2
	@ViewMapping(id = R.id.starImage3)
	private ImageView starImage3;//评级3
	@ViewMapping(id = R.id.starImage4)
	private ImageView starImage4;//评级4
	@ViewMapping(id = R.id.starImage5)
	private ImageView starImage5;//评级5
	
	@ViewMapping(id = R.id.linearLayout)
	private LinearLayout linearLayout;//获取途径父View

	@ViewMapping(id = R.id.liveTitle2)
	private TextView liveTitle2;//技能名称2
	@ViewMapping(id = R.id.liveTitle3)
	private TextView liveTitle3;//技能名称3
	@ViewMapping(id = R.id.liveTitle4)
	private TextView liveTitle4;//技能名称4
	@ViewMapping(id = R.id.liveTitle1)
	private TextView liveTitle1;//技能名称1
	
	@ViewMapping(id = R.id.liveDesc2)
	private TextView liveDesc2;//技能描述2
	@ViewMapping(id = R.id.liveDesc3)
	private TextView liveDesc3;//技能描述3
	@ViewMapping(id = R.id.liveDesc4)
	private TextView liveDesc4;//技能描述4
	@ViewMapping(id = R.id.liveDesc1)
	private TextView liveDesc1;//技能描述1
	
	@ViewMapping(id = R.id.heroFlive2)
	private ImageView heroFlive2;//技能头像2
	@ViewMapping(id = R.id.heroFlive3)
	private ImageView heroFlive3;//技能头像3
	@ViewMapping(id = R.id.heroFlive4)
	private ImageView heroFlive4;//技能头像4
	@ViewMapping(id = R.id.heroFlive1)
	private ImageView heroFlive1;//技能头像1
	
	//象征物
	@ViewMapping(id = R.id.awakenText)
	private TextView awakenText;//象征物描述

	@ViewMapping(id = R.id.heroFdesc1)
	private TextView heroFdesc1;//英雄一般描述
	
	@ViewMapping(id = R.id.awakenItem)
	private LinearLayout awakenItem;//象征物    
	@ViewMapping(id = R.id.titleLayout)
	private LinearLayout titleLayout;//词条
	@ViewMapping(id = R.id.awakenTD)
	private TextView awakenTD;
	@ViewMapping(id = R.id.awakendesc)
	private TextView awakendesc;//词条标题
	@ViewMapping(id = R.id.awakenImage)
	private ImageView awakenImage;//象征物头像
	
	@ViewMapping(id = R.id.LinearQuery)
	private LinearLayout LinearQuery;//查看更多

	//查询
	@ViewMapping(id = R.id.query)
	private Button query;
	
	//觉醒一
	@ViewMapping(id = R.id.juexing1)
	private LinearLayout juexing1;//觉醒一
	@ViewMapping(id = R.id.awakenImgCol1)
	private LinearLayout awakenImgCol1;
	@ViewMapping(id = R.id.awakendescribe)
	private TextView awakendescribe;//觉醒一标题
	@ViewMapping(id = R.id.awakenBack1)
	private LinearLayout awakenBack1;//背景
	@ViewMapping(id = R.id.awakenImage1)
	private ImageView awakenImage1;//觉醒一头像1
	@ViewMapping(id = R.id.awakenImage2)
	private ImageView awakenImage2;//觉醒一头像2
	@ViewMapping(id = R.id.awakenImage3)
	private ImageView awakenImage3;//觉醒一头像3
	@ViewMapping(id = R.id.awakenImage4)
	private ImageView awakenImage4;//觉醒一头像4
	@ViewMapping(id = R.id.awakenImage5)
	private ImageView awakenImage5;//觉醒一头像5
	@ViewMapping(id = R.id.awakenImage6)
	private ImageView awakenImage6;//觉醒一头像6
	@ViewMapping(id = R.id.awakenImage7)
	private ImageView awakenImage7;//觉醒一头像7
	@ViewMapping(id = R.id.awakenImage8)
	private ImageView awakenImage8;//觉醒一头像8
	@ViewMapping(id = R.id.awakenImage9)
	private ImageView awakenImage9;//觉醒一头像9
	@ViewMapping(id = R.id.awakenImage10)
	private ImageView awakenImage10;//觉醒一头像10


	//觉醒二
	@ViewMapping(id = R.id.juexing2)
	private LinearLayout juexing2;//觉醒二
	@ViewMapping(id = R.id.awakenImgCol2)
	private LinearLayout awakenImgCol2;
	@ViewMapping(id = R.id.awakenBack2)
	private LinearLayout awakenBack2;//背景
	@ViewMapping(id = R.id.awakenView1)
	private ImageView awakenView1;//觉醒二头像1
	@ViewMapping(id = R.id.awakenView2)
	private ImageView awakenView2;//觉醒二头像2
	@ViewMapping(id = R.id.awakenView3)
	private ImageView awakenView3;//觉醒二头像3
	@ViewMapping(id = R.id.awakenView4)
	private ImageView awakenView4;//觉醒二头像4
	@ViewMapping(id = R.id.awakenView5)
	private ImageView awakenView5;//觉醒二头像5
	@ViewMapping(id = R.id.awakenView6)
	private ImageView awakenView6;//觉醒二头像6
	@ViewMapping(id = R.id.awakenView7)
	private ImageView awakenView7;//觉醒二头像7
	@ViewMapping(id = R.id.awakenView8)
	private ImageView awakenView8;//觉醒二头像8
	@ViewMapping(id = R.id.awakenView9)
	private ImageView awakenView9;//觉醒二头像9
	@ViewMapping(id = R.id.awakenView10)
	private ImageView awakenView10;//觉醒二头像10
	
	//线条
	@ViewMapping(id = R.id.line1)
	private ImageView line1;
	@ViewMapping(id = R.id.line2)
	private ImageView line2;
	
	@ViewMapping(id = R.id.scrollView)
	private ScrollView scrollView;

	private Activity mActivity;
	/**
	 * Payload to render, set through setResult. onCreateView reads it for the first draw, and
	 * onClick reads its hero id, so it must be set before the view is created and kept afterwards.
	 */
	private Result<HeroContentModel> result=null;
	/**
	 * Filled from the model's hero_goods in setView only when that value is non-null, so it stays
	 * null until a result with goods has been rendered.
	 */
	private String goods=null;

	private ImageView[] stars=null;//5颗星
	private ImageView[] skillImages=null;//4个技能的头像
	/**
	 * Row 0 holds awakenImage1..10 and row 1 holds awakenView1..10; the row index matches the
	 * position in the model's same_hero_attr list.
	 */
	private ImageView[][] awakenImages=null;//两组觉醒的头像
	private ImageView[] lines=null;//线条
	
	private TextView[] skillTitles=null;//4个技能的标题
	private TextView[] skillContents=null;//4个技能的描述
	/**
	 * Index 0 is awakendesc and index 1 is awakendescribe; setAwakenView writes group i's name
	 * into awakenTitles[i].
	 */
	private TextView[] awakenTitles=null;//觉醒标题
	private LinearLayout[] layout=null;//觉醒布局
	private LinearLayout[] childlayout=null;//觉醒头像第二行
	private LinearLayout[] backLayout=null;//觉醒背景
	/**
	 * Set in onCreateView before setView runs and used only by setAwakenView for its sizes;
	 * setView declares a local of the same name instead.
	 */
	private int screenWidth = 0; 
	
	private ImageFetcherSizeOpen imageFetcher;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.hero_fragment_xiangqing, container,false);
		// Must run before the arrays below are built, because they copy the field references;
		// built any earlier, they would hold nulls.
		ViewMappingUtil.mapView(this, rootView);
		
		initImageFetcher();//初始化imagefetcher
		
		backLayout=new LinearLayout[2];
		backLayout[0]=awakenBack1;
		backLayout[1]=awakenBack2;
		
		//觉醒
		layout=new LinearLayout[2];
		layout[0]=juexing1;
		layout[1]=juexing2;

		//各种线条
		lines= new ImageView[2];
		lines[0]=line1;
		lines[1]=line2;
		
		//觉醒头像第二行
		childlayout=new LinearLayout[2];
		childlayout[0]=awakenImgCol1;
		childlayout[1]=awakenImgCol2;
		
		//各种titletextview
		awakenTitles=new TextView[2];
		awakenTitles[0]=awakendesc;
		awakenTitles[1]=awakendescribe;

		//5颗星
		stars=new ImageView[5];
		stars[0]=starImage1;
		stars[1]=starImage2;
		stars[2]=starImage3;
		stars[3]=starImage4;
		stars[4]=starImage5;

		//4个技能
		skillImages=new ImageView[4];
		skillImages[0]=heroFlive1;
		skillImages[1]=heroFlive2;
		skillImages[2]=heroFlive3;
		skillImages[3]=heroFlive4;

		//4个技能名称
		skillTitles=new TextView[4];
		skillTitles[0]=liveTitle1;
		skillTitles[1]=liveTitle2;
		skillTitles[2]=liveTitle3;
		skillTitles[3]=liveTitle4;

		//4个技能描述
		skillContents=new TextView[4];
		skillContents[0]=liveDesc1;
		skillContents[1]=liveDesc2;
		skillContents[2]=liveDesc3;
		skillContents[3]=liveDesc4;

		//两组各10个觉醒头像
		awakenImages=new ImageView[2][10];
		awakenImages[0][0]=awakenImage1;
		awakenImages[0][1]=awakenImage2;
		awakenImages[0][2]=awakenImage3;
		awakenImages[0][3]=awakenImage4;
		awakenImages[0][4]=awakenImage5;
		awakenImages[0][5]=awakenImage6;
		awakenImages[0][6]=awakenImage7;
		awakenImages[0][7]=awakenImage8;
		awakenImages[0][8]=awakenImage9;
		awakenImages[0][9]=awakenImage10;
		
		awakenImages[1][0]=awakenView1;
		awakenImages[1][1]=awakenView2;
		awakenImages[1][2]=awakenView3;
		awakenImages[1][3]=awakenView4;
		awakenImages[1][4]=awakenView5;
		awakenImages[1][5]=awakenView6;
		awakenImages[1][6]=awakenView7;
		awakenImages[1][7]=awakenView8;
		awakenImages[1][8]=awakenView9;
		awakenImages[1][9]=awakenView10;
		
		// mActivity is already set by onAttach, which runs before onCreateView. The width has to
		// be stored before setView, since setAwakenView divides it into image sizes.
		screenWidth= DeviceUtil.getScreenWidthInPixel(mActivity);
		setView(result);
		
		LinearQuery.setOnClickListener(this);
		// Every awakening slot gets the listener, including slots left empty; those have no tag,
		// and onClick ignores them.
		for(int i=0;i<awakenImages.length;i++){
			for(int j=0;j<awakenImages[i].length;j++){
				awakenImages[i][j].setOnClickListener(this);	
			}
		}
		return rootView;		
	}
		
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page under the name "HeroFirstFragment", the same name onPause uses, so
		// each resume is paired with a pause.
		UmengUtil.onResumeFragment("HeroFirstFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("HeroFirstFragment");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	private void initImageFetcher() {
		// Uses the fetcher shared through ImageWorkerManager rather than creating one per
		// fragment.
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}
	
	public Result<HeroContentModel> getResult() {
		return result;
	}

	public void setResult(Result<HeroContentModel> result) {
		this.result = result;
	}

	public String getGoods() {
		return goods;
	}

	/**
	 * Returns silently when result is null or fails the simulator code check. It shows a toast
	 * when the check passes but the payload is null, and otherwise fills every section.
	 */
	public void setView(Result<HeroContentModel> result){
		if(result==null||!result.isHasReturnValidCodeSimulator()){
			return;
		}
		if(result.getResult()!=null){
			HeroContentModel model = result.getResult();
			if(model.getHero_goods()!=null){
				goods = model.getHero_goods();
			}
			int screenWidth = DeviceUtil.getScreenWidthInPixel(this.getActivity());
			int listViewMarginSum = getResources().getDimensionPixelSize(R.dimen.xiangqing_padding) * 2;
			// Portrait is a third of the usable width with a 1.73 aspect ratio. For example, a
			// 1080px screen with a 30px xiangqing_padding gives (1080 - 60) / 3 = 340 wide and
			// (int)(340 * 1.73) = 588 high.
			int imageWidth = (screenWidth -  listViewMarginSum)/ 3;
			int imageHeight=(int)(imageWidth*1.0f*1.73);
			detailImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
			imageFetcher.setExitTasksEarly(false);
			imageFetcher.setLoadingImage(R.drawable.image_blank_large);
			imageFetcher.loadImage(model.getHeroBigImage(), detailImage,imageWidth, imageHeight);
			int i;
			// hero_star is parsed as an integer, and that many leading stars get the rating
			// drawable; for example, "3" fills stars[0] to stars[2]. Only five star slots exist,
			// so the value is expected to be 0 to 5, and stars beyond it keep their layout image.
			for (i=0;i<Integer.valueOf(model.getHero_star());i++){
				stars[i].setImageResource(R.drawable.rating_progress);
			}

			if(model.getHero_description()!=null){//说明文字
				heroFdesc1.setText(model.getHero_description());
			}
			//按分隔符“、”拆分获取途径，每段一行
			String pathWay = model.getHero_tujin();
			if(pathWay!=null){
				// Each part is appended as its own row, so "A、B" adds two rows. Rows are added to
				// the existing children rather than replacing them, so each call to setView
				// appends another set.
				String[] ways = pathWay.split("、");
				if(ways!=null){
					for(i=0;i<ways.length;i++){
						String path = ways[i];
						addTextView(linearLayout, path);
					}
				}else{
					addTextView(linearLayout, pathWay); 
				}	
			}
			this.setAwakenView(model);//设置象征物和觉醒
			
			ArrayList<HeroChildModel>list=model.getHero_skill();//英雄技能
			int length=list.size();
			// Only four skill slots exist, so any further skills in the list are not shown.
			if(length>4){
				length=4;
			}
			for(i=0;i<length;i++){
				HeroChildModel childModel = list.get(i);
				// Each skill icon is set to a square one fifth of the screen width.
				skillImages[i].setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/5));
				imageFetcher.setLoadingImage(R.drawable.image_blank_large);
				// getWidth and getHeight report the view's last laid-out size, not the params set
				// just above; before the first layout pass both are 0.
				imageFetcher.loadImage(childModel.getSkill_img(), skillImages[i], skillImages[i].getWidth(), skillImages[i].getHeight());

				skillTitles[i].setText(childModel.getSkill_name());
				skillContents[i].setText(childModel.getDescription());
			}
			
			String attributes = model.getHero_attributes();//属性值
			if(attributes!=null){
				// Pairs are separated by an ASCII comma, and label and value by a full-width
				// colon. For example, "力量：25,敏捷：30" sets heroTab4 to "25" and heroTab5 to "30".
				String[] butes = attributes.split(",");
				if(butes!=null){
					for(i=0;i<butes.length;i++){
						String[] childbutes = butes[i].split("：");	
						// A pair without a full-width colon yields a single element and is
						// skipped; labels that match none of the branches below are ignored as
						// well.
						if (childbutes.length < 2) {
							continue;
						}
						if(childbutes[0].equals("力量")){
							heroTab4.setText(childbutes[1]);
						}else if(childbutes[0].equals("智力")){
							heroTab6.setText(childbutes[1]);
						}else if(childbutes[0].equals("敏捷")){
							heroTab5.setText(childbutes[1]);
						}else if(childbutes[0].equals("最大生命值")){
							heroTab10.setText(childbutes[1]);
						}else if(childbutes[0].equals("物理攻击")){
							heroTab11.setText(childbutes[1]);
						}else if(childbutes[0].equals("魔法强度")){
							heroTab12.setText(childbutes[1]);
						}else if(childbutes[0].equals("物理护甲")){
							heroTab16.setText(childbutes[1]);
						}else if(childbutes[0].equals("魔法抗性")){
							heroTab17.setText(childbutes[1]);
						}else if(childbutes[0].equals("物理暴击")){
							heroTab18.setText(childbutes[1]);
						}
					}	
				}else{
					String[] childattri = attributes.split(":");
					if(childattri[0].equals("力量")){
						heroTab4.setText(childattri[1]);
					}else if(childattri[0].equals("智力")){
						heroTab6.setText(childattri[1]);
					}else if(childattri[0].equals("敏捷")){
						heroTab5.setText(childattri[1]);
					}else if(childattri[0].equals("最大生命值")){
						heroTab10.setText(childattri[1]);
					}else if(childattri[0].equals("物理攻击")){
						heroTab11.setText(childattri[1]);
					}else if(childattri[0].equals("魔法强度")){
						heroTab12.setText(childattri[1]);
					}else if(childattri[0].equals("物理护甲")){
						heroTab16.setText(childattri[1]);
					}else if(childattri[0].equals("魔法抗性")){
						heroTab17.setText(childattri[1]);
					}else if(childattri[0].equals("物理暴击")){
						heroTab18.setText(childattri[1]);
					}
				}	
			}
		}else{
			// Uses the application context, so the toast is not bound to this fragment's lifetime.
			ToastManager.getInstance(mActivity.getApplicationContext()).makeToast("没有英雄的介绍哦~", false);
		}
	}
	
	/**
	 * Appends one acquisition-path row. Text size 15 uses setTextSize's default unit, scaled
	 * pixels, and the top margin of 6 is in raw pixels as setMargins takes them.
	 */
	public void addTextView(LinearLayout linearLayout, String string) {
		TextView tujinText = new TextView(mActivity);
		tujinText.setText(string);
		tujinText.setTextSize(15);
		tujinText.setTextColor(getResources().getColor(R.color.contentColor));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 6, 0, 0);
		linearLayout.addView(tujinText, linearParams);
	}

	/**
	 * 设置象征物
	 * @param model
	 */
	public void setAwakenView(HeroContentModel model){
		// hero_attr turns on the entry row, with each full-width comma replaced by two spaces. The
		// symbol row is shown only when its image URL is non-empty. Then up to two awakening
		// groups are filled, bounded by lines.length.
		if(model!=null){
			if(model.getHero_attr()!=null){//说明文字
				titleLayout.setVisibility(View.VISIBLE);
				awakenTD.setText(model.getHero_attr().replace("，", "  "));
			}
			// An empty or null image URL leaves the symbol row in its layout state, so awakenText
			// is also not filled.
			if(model.getAwake_small_img()!=null&&!model.getAwake_small_img().equals("")){//图片
				awakenItem.setVisibility(View.VISIBLE);
				awakenImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5, screenWidth/5));
				imageFetcher.setLoadingImage(R.drawable.image_blank_large);
				imageFetcher.loadImage(model.getAwake_small_img(), awakenImage, screenWidth/5, screenWidth/5);
				awakenText.setText(model.getAwake_desc());
			}
			List<ContentAwakenModel> awakenList = model.getSame_hero_attr();
			if(awakenList!=null){
				for(int i=0;i<awakenList.size()&&i<lines.length;i++){
					ContentAwakenModel awakenModel = model.getSame_hero_attr().get(i);
					String awakenName=awakenModel.getName();
					if(awakenName!=null&&!awakenName.equals("")&&awakenModel!=null){
						// A group is shown only when it has a non-empty name and at least one
						// child hero; otherwise its line and layout keep their layout visibility.
						if(awakenModel.getHeroAwakenList()!=null&&awakenModel.getHeroAwakenList().size()>0){
							lines[i].setVisibility(View.VISIBLE);
							layout[i].setVisibility(View.VISIBLE);
							awakenTitles[i].setText(awakenName);
							List<ContentAwakenChildModel> childList = awakenModel.getHeroAwakenList();
							if(childList!=null){
								int listViewMarginSum = (getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2);
								int itemPaddingSum=getResources().getDimensionPixelSize(R.dimen.image_padding_in)*4+getResources().getDimensionPixelSize(R.dimen.image_padding_out)*2;
								// Five icons share a row after subtracting margins and paddings.
								// For example, screen 1080, listview_margin 15, image_padding_in 5
								// and image_padding_out 10 give (1080 - 30 - 40) / 5 = 202px
								// squares.
								int size = (screenWidth - listViewMarginSum-itemPaddingSum)/5;
								// More than five heroes need the second icon row. With five or
								// fewer, the background is shrunk to one row: 202 + 2 * 5 = 212px
								// in the example above.
								if(childList.size()>5){
									childlayout[i].setVisibility(View.VISIBLE);
								}else{
									//改变父容器高度。
									int backHeight=size+getResources().getDimensionPixelSize(R.dimen.image_padding_in)*2;
									backLayout[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, backHeight));
								}
								// Capped at ten, the number of slots in each group; children past
								// the tenth are not shown.
								for(int k=0;k<childList.size()&&k<awakenImages[i].length;k++){
									ContentAwakenChildModel childModel = childList.get(k);
									
									awakenImages[i][k].setLayoutParams(new LinearLayout.LayoutParams(size, size));
									imageFetcher.setLoadingImage(R.drawable.image_blank_large);
									imageFetcher.loadImage(childModel.getHero_img(), awakenImages[i][k], size, size);
									// The tag links the slot to its hero so onClick can read that
									// hero's id; slots beyond the list size keep a null tag.
									awakenImages[i][k].setTag(childModel);//点击时取出
								}	
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.LinearQuery:
			// Passes the current hero's id as a string to the awakening screen.
			intent=HeroAwakenActivity.getStartIntent(mActivity,result.getResult().getId().toString());
			mActivity.startActivity(intent);
			break;
		case R.id.awakenImage1:
		case R.id.awakenImage2:
		case R.id.awakenImage3:
		case R.id.awakenImage4:
		case R.id.awakenImage5:
		case R.id.awakenImage6:
		case R.id.awakenImage7:
		case R.id.awakenImage8:
		case R.id.awakenImage9:
		case R.id.awakenImage10:
		case R.id.awakenView1:
		case R.id.awakenView2:
		case R.id.awakenView3:
		case R.id.awakenView4:
		case R.id.awakenView5:
		case R.id.awakenView6:
		case R.id.awakenView7:
		case R.id.awakenView8:
		case R.id.awakenView9:
		case R.id.awakenView10:
			ContentAwakenChildModel model = (ContentAwakenChildModel)v.getTag();
			if(model!=null){
				// finish only schedules the activity to close, so startActivity below still runs
				// from it. This replaces the current detail page with the chosen hero's page
				// instead of stacking it.
				mActivity.finish();
				intent=HeroContentActivity.getStartIntent(mActivity, result.getResult().getId().intValue(),true);
				// The chosen hero's id goes in the "hero_id" extra, alongside the current hero id
				// passed to getStartIntent with the true flag.
				intent.putExtra("hero_id", Integer.valueOf(model.getId()));
				mActivity.startActivity(intent);
			}
			break;
		}
	}
}
