/*
 * Shows heroes as rows of up to three portraits, each a third of the available width, and handles
 * taps on them. getView maps a row to heroList indices position*3 to position*3+2 and stores each
 * bound HeroModel in its ImageView's tag, which onClick reads back. In the main status a tap opens
 * HeroContentActivity for that hero. In the contrast status a tap either toggles the hero in the
 * activity's shared selection list (getHlist) through changeImage, returning both ids once two are
 * chosen, or pairs it with an id passed in by the caller, then finishes with RESULT_OK. heroNumber
 * counts selected heroes and has to stay in step with that list.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class HeroAdapter extends BaseAdapter implements View.OnClickListener {
	private ImageFetcherSizeOpen imageFetcher;
	private List<HeroModel> heroList;
	private LayoutInflater inflater;
	/**
	 * Pixel size given to every portrait, computed once in the constructor and reused for layout
	 * params and image loading.
	 */
	private int itemUpLayoutWidth,itemUpLayoutHeight;
	private HeroAttributeActivity mContext;
	/**
	 * Compared with mContext.getActivityStatus(): 0 is the main list page and 1 is the contrast
	 * (compare) picker.
	 */
	private int mainActivityStatus=0;
	private int contrastActivityStatus=1;
	/**
	 * Scratch result of isInList in getView; only its null-ness is used.
	 */
	private HeroModel hero;
	/**
	 * Number of heroes currently selected for comparison; changeImage raises and lowers it
	 * alongside getHlist().
	 */
	private int heroNumber;
	
	public HeroAdapter(HeroAttributeActivity mContext,
			ImageFetcherSizeOpen imageFetcher, List<HeroModel> heroes,int width) {
		super();
		this.mContext = mContext;
		this.heroList = heroes;
		this.imageFetcher=imageFetcher;
		this.inflater = LayoutInflater.from(mContext);
		int listViewMarginSum=mContext.getResources().getDimensionPixelSize(R.dimen.list_item_left)*2;
		int listHeroMarginSun=mContext.getResources().getDimensionPixelSize(R.dimen.hero_margin)*2;
		// Subtracts both side margins of the list and of the hero cells, then splits the rest in
		// three; e.g. width 720 with margins of 16 and 8 pixels gives (720-32-16)/3 = 224.
		itemUpLayoutWidth=(width-listViewMarginSum-listHeroMarginSun)/3;
		// Height keeps a 1:1.73 ratio, so a 224 pixel width gives (int)387.52 = 387.
		itemUpLayoutHeight=(int)(itemUpLayoutWidth*1.0f*1.73);
		// Starts from the activity's current selection so earlier picks are honoured on the first
		// bind.
		heroNumber=mContext.getHlist().size();
		}
	

	/**
	 * Lets the activity resync the counter when it changes getHlist() itself.
	 */
	public void setHeroNumber(int heroNumber) {
		this.heroNumber = heroNumber;
	}


	public int getCount() {
		int goodsListSize = heroList.size();
		// Rows needed for three heroes each, rounded up: 7 heroes give (7+2)/3 = 3 rows, an empty
		// list gives 0.
		return goodsListSize == 0 ? 0 : (heroList.size() + 2) / 3;
	}

	/**
	 * A row holds three heroes, so there is no single item to return; views carry their hero in
	 * tags instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		HeroModel hero1 = null;
		HeroModel hero2 = null;
		HeroModel hero3 = null;
		// Row 2 covers heroList indices 6, 7 and 8.
		int leftPositionInHeroList = position * 3;
		int centrePositionInHeroList = position * 3 + 1;
		int rightPositionInHeroList = position * 3 + 2;
		ViewHolder viewHolder;
		// 如果有缓存,使用缓存数据
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated only when there is no recycled view; the click listener and fixed size are
			// set once here and kept on reuse.
			convertView = (LinearLayout) inflater.inflate(R.layout.hero_item, null);
	
			viewHolder.heroImage1 = (ImageView) convertView
					.findViewById(R.id.heroImage1);
			viewHolder.heroImage1.setOnClickListener(this);
			viewHolder.heroImage1
					.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
							itemUpLayoutWidth, itemUpLayoutHeight));
			viewHolder.heroImage2 = (ImageView) convertView
					.findViewById(R.id.heroImage2);
			viewHolder.heroImage2.setOnClickListener(this);
			viewHolder.heroImage2
					.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
							itemUpLayoutWidth, itemUpLayoutHeight));
			viewHolder.heroImage3 = (ImageView) convertView
					.findViewById(R.id.heroImage3);
			viewHolder.heroImage3.setOnClickListener(this);
			viewHolder.heroImage3
					.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
							itemUpLayoutWidth, itemUpLayoutHeight));
			viewHolder.heroSpace=(ImageView) convertView.findViewById(R.id.heroSpace);
			// 将ViewHolder存储在View中（View相当于一个容器）
			// setTag(Object obj)可以将一个对象存储在View当中
			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(R.id.key_viewHolder);
		}
		// Each index is checked because the last row can have one or two empty slots, which stay
		// null and get the placeholder.
		if (leftPositionInHeroList < heroList.size()) {
			hero1 = heroList.get(leftPositionInHeroList);
		}
		if (centrePositionInHeroList < heroList.size()) {
			hero2 = heroList.get(centrePositionInHeroList);
		}
		if (rightPositionInHeroList < heroList.size()) {
			hero3= heroList.get(rightPositionInHeroList);
		}
		
		// Same row count as getCount, so only the last row shows the spacer; recycled rows must
		// hide it again.
		if(position==(heroList.size()+2)/3-1){
			viewHolder.heroSpace.setVisibility(View.VISIBLE);
		}else{
			viewHolder.heroSpace.setVisibility(View.GONE);
		}
		imageFetcher.setExitTasksEarly(false);
		// Main page: every hero loads with the four-argument call and its tag is set so onClick
		// can find it.
		if(mContext.getActivityStatus()==mainActivityStatus){
			//主页面
			if(hero1!=null){
				imageFetcher.setLoadingImage(R.drawable.imagebackg);
				imageFetcher.loadImage(hero1.getHeroBigImage(),viewHolder.heroImage1,itemUpLayoutWidth, itemUpLayoutHeight);
				viewHolder.heroImage1.setTag(hero1);
			}else{
				viewHolder.heroImage1.setImageResource(R.drawable.hero_list_back);
				// A null tag makes a tap on an empty slot do nothing in onClick; it must be
				// cleared because the view may be recycled.
				viewHolder.heroImage1.setTag(null);
			}
			if(hero2!=null){
				imageFetcher.setLoadingImage(R.drawable.imagebackg);
				imageFetcher.loadImage(hero2.getHeroBigImage(),viewHolder.heroImage2,itemUpLayoutWidth, itemUpLayoutHeight);
				viewHolder.heroImage2.setTag(hero2);
			}else{
				viewHolder.heroImage2.setImageResource(R.drawable.hero_list_back);
				viewHolder.heroImage2.setTag(null);
			}
			if(hero3!=null){
				imageFetcher.setLoadingImage(R.drawable.imagebackg);
				imageFetcher.loadImage(hero3.getHeroBigImage(),viewHolder.heroImage3,itemUpLayoutWidth, itemUpLayoutHeight);
				viewHolder.heroImage3.setTag(hero3);
			}else{
				viewHolder.heroImage3.setImageResource(R.drawable.hero_list_back);
				viewHolder.heroImage3.setTag(null);
			}
		}else if(mContext.getActivityStatus()==contrastActivityStatus){
			//对比页面
			if(heroNumber==0){
				//初始状态
				if(hero1!=null){
					// With nothing selected yet, every hero on the contrast page loads with the
					// extra argument 1.
					imageFetcher.setLoadingImage(R.drawable.imagebackg);
					imageFetcher.loadImage(hero1.getHeroBigImage(),viewHolder.heroImage1,itemUpLayoutWidth, itemUpLayoutHeight,1);
					viewHolder.heroImage1.setTag(hero1);
				}else{
					viewHolder.heroImage1.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage1.setTag(null);
				}
				if(hero2!=null){
					imageFetcher.setLoadingImage(R.drawable.imagebackg);
					imageFetcher.loadImage(hero2.getHeroBigImage(),viewHolder.heroImage2,itemUpLayoutWidth, itemUpLayoutHeight,1);
					viewHolder.heroImage2.setTag(hero2);
				}else{
					viewHolder.heroImage2.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage2.setTag(null);
				}
				if(hero3!=null){
					imageFetcher.setLoadingImage(R.drawable.imagebackg);
					imageFetcher.loadImage(hero3.getHeroBigImage(),viewHolder.heroImage3,itemUpLayoutWidth, itemUpLayoutHeight,1);
					viewHolder.heroImage3.setTag(hero3);
				}else{
					viewHolder.heroImage3.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage3.setTag(null);
				}
			}else if(heroNumber>0){
				//有英雄选中时
				if(hero1!=null){
					// Once something is selected, heroes found in getHlist() use the four-argument
					// load, as the selected ones do, and the rest keep the flag 1 load.
					hero=isInList(hero1, mContext.getHlist());
					if(hero!=null){
						//表示英雄1已被选中，将图片彩色化
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero1.getHeroBigImage(),viewHolder.heroImage1,itemUpLayoutWidth, itemUpLayoutHeight);
						viewHolder.heroImage1.setTag(hero1);
					}else{
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero1.getHeroBigImage(),viewHolder.heroImage1,itemUpLayoutWidth, itemUpLayoutHeight,1);
						viewHolder.heroImage1.setTag(hero1);
					}
				}else{
					viewHolder.heroImage1.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage1.setTag(null);
				}
				if(hero2!=null){
					hero=isInList(hero2, mContext.getHlist());
					if(hero!=null){
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero2.getHeroBigImage(),viewHolder.heroImage2,itemUpLayoutWidth, itemUpLayoutHeight);
						viewHolder.heroImage2.setTag(hero2);
					}else{
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero2.getHeroBigImage(),viewHolder.heroImage2,itemUpLayoutWidth, itemUpLayoutHeight,1);
						viewHolder.heroImage2.setTag(hero2);
					}
				}else{
					viewHolder.heroImage2.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage2.setTag(null);
				}
				if(hero3!=null){
					hero=isInList(hero3, mContext.getHlist());
					if(hero!=null){
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero3.getHeroBigImage(),viewHolder.heroImage3,itemUpLayoutWidth, itemUpLayoutHeight);
						viewHolder.heroImage3.setTag(hero3);
					}else{
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero3.getHeroBigImage(),viewHolder.heroImage3,itemUpLayoutWidth, itemUpLayoutHeight,1);
						viewHolder.heroImage3.setTag(hero3);
					}
				}else{
					viewHolder.heroImage3.setImageResource(R.drawable.hero_list_back);
					viewHolder.heroImage3.setTag(null);
				}
				
			}
			

		}
		
		// Returns the recycled or newly inflated row with all three slots rebound.
		return convertView;

	}

	public void onClick(View v) {
		// Null for placeholder slots, set by getView.
		HeroModel hero = (HeroModel) v.getTag(); 
		ImageView image=(ImageView)v;
		switch (v.getId()) {
		case R.id.heroImage1:
		case R.id.heroImage2:
		case R.id.heroImage3:
			if (hero != null) {
				if(mContext.getActivityStatus() ==mainActivityStatus){
					intent = HeroContentActivity.getStartIntent(mContext);
					intent.putExtra("hero_id", hero.getHero_id());
					mContext.startActivity(intent);
				}else if(mContext.getActivityStatus() ==contrastActivityStatus){
					intent=mContext.getIntent();
					// False when the picker was opened from the list page, true when it was opened
					// to replace one side of an existing comparison.
					boolean isNotFirst=intent.getBooleanExtra("isNotFirst", false);
					Intent data=new Intent();
					String heroId;
					if (!isNotFirst) {
						
						//在列表页面点击的时候运行此代码
						changeImage(hero, image);
						// The picker closes as soon as a second hero is selected.
						if (mContext.getHlist().size() == 2) {
							for (int i = 0; i < mContext.getHlist().size(); i++) {
								HeroModel s = mContext.getHlist().get(i);
								// Ids are numbered heroId1 and heroId2 in the order they were
								// added to the selection list.
								data.putExtra("heroId" + (i + 1), s.getHero_id());
							}
							mContext.setResult(Activity.RESULT_OK, data);
							mContext.finish();
						}
					
					}else {
						imageFetcher.setLoadingImage(R.drawable.imagebackg);
						imageFetcher.loadImage(hero.getHeroBigImage(),image,itemUpLayoutWidth, itemUpLayoutHeight);
						//在内容页面点击的时候运行此代码
						if (!intent.getBooleanExtra("isLeft", false)) {
							// When isLeft is false the left hero is kept from left_hero_id and the
							// tapped hero becomes heroId2; otherwise the tapped hero becomes
							// heroId1 beside right_hero_id.
							heroId=intent.getStringExtra("left_hero_id");
							data.putExtra("heroId1",heroId);
							data.putExtra("heroId2", hero.getHero_id());
						} else {
							heroId=intent.getStringExtra("right_hero_id");
							data.putExtra("heroId1", hero.getHero_id());
							data.putExtra("heroId2", heroId);
						}
						mContext.setResult(Activity.RESULT_OK, data);
						mContext.finish();
					}
					

				}
				
			}
			break;
		}
	}
	
	/**
	 * Cached child views of one row, stored on the row under R.id.key_viewHolder so findViewById
	 * runs only on inflation.
	 */
	static class ViewHolder {
		ImageView heroImage1;
		ImageView heroImage2;
		ImageView heroImage3;
		ImageView heroSpace;
	}
	
    /**
     * Shared by both onClick branches: the detail-page start intent, or the picker's own launch
     * intent.
     */
    Intent intent;
    /**
     * 判断某一对象是否在一个list当中，使用Id进行判断
     * @param hero
     * 代表某个HeroModel对象
     * @param list
     * 存放HeroModel的list
     * @return
     * list中Id相同的对象，不存在时返回null
     */
	public HeroModel isInList(HeroModel hero,List<HeroModel> list){
		// Linear scan matching by hero id, so a different instance with the same id counts as
		// present; returns the list's own element.
		for(HeroModel at:list){
			if(at.getHero_id().equals(hero.getHero_id())){
				return at;
			}
		}
		return null;
		
	}
	/**
	 * Toggles a hero in the selection: adds it while fewer than two are chosen, otherwise ignores
	 * the tap; removes it if already chosen.
	 */
	public void changeImage(HeroModel hero,ImageView image){
		if(isInList(hero, mContext.getHlist())==null){
			//代表英雄列表中无此英雄，可以选择
			if(heroNumber<2){
				// Added first, then its image reloads with the four-argument call and the counter
				// rises.
				mContext.getHlist().add(hero);
				if(heroNumber==1){
					
				}
				imageFetcher.setLoadingImage(R.drawable.imagebackg);
				imageFetcher.loadImage(hero.getHeroBigImage(),image,itemUpLayoutWidth, itemUpLayoutHeight);
				heroNumber++;
			}
		
		}else{
			//代表此英雄已经存在，进行再次选择时将英雄状态恢复
			heroNumber--;
			// Removes the element isInList returned, the list's own instance rather than the
			// tapped one.
			mContext.getHlist().remove(isInList(hero, mContext.getHlist()));
			imageFetcher.setLoadingImage(R.drawable.imagebackg);
			imageFetcher.loadImage(hero.getHeroBigImage(),image,itemUpLayoutWidth, itemUpLayoutHeight,1);
			// With fewer than two selected, the search button gets the duibi_h icon on its right
			// and stops taking clicks.
			if(heroNumber<2){
				Drawable img = mContext.getResources().getDrawable(R.drawable.duibi_h);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				mContext.getHero_search_button().setCompoundDrawables(null, null, img,null);
				mContext.getHero_search_button().setClickable(false);
			}
		}
		
	}
     
}
