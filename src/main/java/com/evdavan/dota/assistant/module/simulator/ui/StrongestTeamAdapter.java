/*
 * Binds a list of team entries to list rows. Each row shows a title, up to five hero portraits,
 * and bulleted strength and weakness lists, and the colour scheme cycles every three rows. getView
 * builds or reuses a row through a ViewHolder and sizes the portrait slots from the screen width.
 * It also tags clickable views with the data onClick needs: each portrait carries a hero id and
 * the speech icon carries a URL. onClick reads those tags back to open either a hero detail screen
 * or an article screen.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamHeroModel;
import com.evdavan.dota.assistant.module.simulator.bean.StrongestTeamModel;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class StrongestTeamAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mContext;

	private ImageFetcherSizeOpen imageFetcher;

	private LayoutInflater inflater;
	private List<StrongestTeamModel> teamList;
	/**
	 * Side length in pixels of each square hero portrait. It stays 0 until getView inflates its
	 * first row, and is then reused for image loading in recycled rows as well.
	 */
	private int size = 0;

	/**
	 * The list is kept by reference, so later getCount and getView calls see whatever the caller
	 * has put in it.
	 */
	public StrongestTeamAdapter(Activity mContext, ImageFetcherSizeOpen imageFetcher, List<StrongestTeamModel> cdkeyList) {
		super();
		this.mContext = mContext;
		this.teamList = cdkeyList;
		this.imageFetcher = imageFetcher;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return teamList.size();
	}

	/**
	 * Always null, so code needing a row's data has to read the list itself rather than go through
	 * the adapter.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation, view lookups, sizing and listener setup run only for a brand-new row;
		// recycled rows skip straight to binding.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(R.layout.strongestteam_item, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.strongestteamTitleBack);
			viewHolder.speek = (ImageView) convertView.findViewById(R.id.speek);
			viewHolder.speek.setOnClickListener(this);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			viewHolder.teamAdaImage = (ImageView) convertView.findViewById(R.id.teamAdaImage);
			viewHolder.teamAdaText = (TextView) convertView.findViewById(R.id.teamAdaText);
			viewHolder.imageSpaces = (ImageView) convertView.findViewById(R.id.imageSpaces);
			// Five portraits share the width left after list margins and image paddings. For
			// example, with a 1080 px screen, listview_margin 10 px (20 total) and paddings
			// summing to 28 px: (1080 - 20 - 28) / 5 = 206 after integer division.
			int screenWidth = DeviceUtil.getScreenWidthInPixel(mContext);
			int listViewMarginSum =  mContext.getResources().getDimensionPixelSize(R.dimen.listview_margin)*2;
			int itemPaddingSum = mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_in)*4+mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_out)*2;
			size = (screenWidth-listViewMarginSum-itemPaddingSum)/5;

			viewHolder.stImage1 = (ImageView) convertView.findViewById(R.id.stImage1);
			// Each slot is forced square at the computed size, and the adapter itself handles
			// clicks on it.
			viewHolder.stImage1.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			viewHolder.stImage1.setOnClickListener(this);
			viewHolder.stImage2 = (ImageView) convertView.findViewById(R.id.stImage2);
			viewHolder.stImage2.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			viewHolder.stImage2.setOnClickListener(this);
			viewHolder.stImage3 = (ImageView) convertView.findViewById(R.id.stImage3);
			viewHolder.stImage3.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			viewHolder.stImage3.setOnClickListener(this);
			viewHolder.stImage4 = (ImageView) convertView.findViewById(R.id.stImage4);
			viewHolder.stImage4.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			viewHolder.stImage4.setOnClickListener(this);
			viewHolder.stImage5 = (ImageView) convertView.findViewById(R.id.stImage5);
			viewHolder.stImage5.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			viewHolder.stImage5.setOnClickListener(this);
			viewHolder.lineupAdvantages = (LinearLayout) convertView.findViewById(R.id.lineupAdvantages);
			viewHolder.lineupWeakness = (LinearLayout) convertView.findViewById(R.id.lineupWeakness);
			// Stores the holder on the row so a recycled row can find its child views without
			// another lookup.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		StrongestTeamModel model = teamList.get(position);
		String heroImages = model.getHeroImage();
		String heroIds =  model.getHeroIds();
		// Portraits are only rebound when both the id and image strings are non-empty. Otherwise
		// the slots keep the images and hero tags they last held.
		if(heroIds!=null&&!heroIds.equals("")&&heroImages!=null&&!heroImages.equals("")){
			String [] images = heroImages.split(",");
			String [] ids = heroIds.split(",");
			if(ids!=null&&images!=null){
				// The loop is driven by the number of images, and ids are read at the same index.
				// The id string must therefore have at least as many entries as the first five
				// images. Entries past the fifth are ignored. For example, "a,b,c" fills slots one
				// to three and leaves slots four and five untouched.
				for(int i=0;i<images.length;i++){
					// A new model per slot gives each portrait its own hero id tag.
					FormTeamHeroModel stModel = new FormTeamHeroModel();
					imageFetcher.setLoadingImage(R.drawable.image_blank_large);
					if(i==0){
						imageFetcher.loadImage(images[i], viewHolder.stImage1,size,size);
						stModel.setHeroId(ids[i]);
						viewHolder.stImage1.setTag(stModel);
					}else if(i==1){
						imageFetcher.loadImage(images[i], viewHolder.stImage2,size,size);
						stModel.setHeroId(ids[i]);
						viewHolder.stImage2.setTag(stModel);
					}else if(i==2){
						imageFetcher.loadImage(images[i], viewHolder.stImage3,size,size);
						stModel.setHeroId(ids[i]);
						viewHolder.stImage3.setTag(stModel);
					}else if(i==3){
						imageFetcher.loadImage(images[i], viewHolder.stImage4,size,size);
						stModel.setHeroId(ids[i]);
						viewHolder.stImage4.setTag(stModel);
					}else if(i==4){
						imageFetcher.loadImage(images[i], viewHolder.stImage5,size,size);
						stModel.setHeroId(ids[i]);
						viewHolder.stImage5.setTag(stModel);
					}
				}
			}
		}
		// The spacer is shown only under the last row. The explicit GONE branch is needed because
		// a recycled former last row would otherwise keep it visible.
		if(position==teamList.size()-1){
			viewHolder.imageSpaces.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imageSpaces.setVisibility(View.GONE);
		}
		// The position modulo 3 picks the scheme: rows 0, 3, 6 use the first, rows 1, 4, 7 the
		// second, and rows 2, 5, 8 the third. Weakness bullets use the teamgreg colour in every
		// scheme.
		if (position % 3 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.equipment_property);
			viewHolder.teamAdaImage.setImageResource(R.drawable.strongestteam_gou1);
			viewHolder.teamAdaText.setTextColor(mContext.getResources().getColor(R.color.teamBlue));
			viewHolder.speek.setBackgroundResource(R.drawable.strongest_say);
			// Cleared first because a recycled row still holds the previous row's bullets.
			viewHolder.lineupAdvantages.removeAllViews();
			String heroadvantages = model.getAdDescs();
			if (heroadvantages != null){
				// Each comma-separated part becomes one bullet, so "fast,tanky" gives two. An
				// empty string still yields one empty bullet, since split returns a one-element
				// array.
				String[] advantages = heroadvantages.split(",");
				if (advantages != null) {
					for (int i = 0; i < advantages.length; i++) {
						String string = advantages[i];
						addView(viewHolder.lineupAdvantages, string, mContext.getResources().getColor(R.color.teamBlue));
					}
				} else {
					addView(viewHolder.lineupAdvantages, heroadvantages, mContext.getResources().getColor(R.color.teamBlue));
				}
			}
			// Same clearing and splitting as the strengths list, but into the weakness container.
			viewHolder.lineupWeakness.removeAllViews();
			String heroDisadvantages = model.getDeDescs();
			if (heroDisadvantages != null) {
				String[] weakness = heroDisadvantages.split(",");
				if (weakness != null) {
					for (int i = 0; i < weakness.length; i++) {
						String string = weakness[i];
						addView(viewHolder.lineupWeakness, string, mContext.getResources().getColor(R.color.teamgreg));
					}
				} else {
					addView(viewHolder.lineupWeakness, heroDisadvantages, mContext.getResources().getColor(R.color.teamgreg));
				}
			}
		} else if (position % 3 == 1) {
			viewHolder.layout.setBackgroundResource(R.drawable.formteam_list1);
			viewHolder.teamAdaImage.setImageResource(R.drawable.strongestteam_gou2);
			viewHolder.teamAdaText.setTextColor(mContext.getResources().getColor(R.color.teamorin));
			viewHolder.speek.setBackgroundResource(R.drawable.strongest_say1);
			viewHolder.lineupAdvantages.removeAllViews();
			String heroadvantages = model.getAdDescs();
			if (heroadvantages != null) {
				String[] advantages = heroadvantages.split(",");
				if (advantages != null) {
					for (int i = 0; i < advantages.length; i++) {
						String string = advantages[i];
						addView(viewHolder.lineupAdvantages, string, mContext.getResources().getColor(R.color.teamorin));
					}
				} else {
					addView(viewHolder.lineupAdvantages, heroadvantages, mContext.getResources().getColor(R.color.teamorin));
				}
			}
			viewHolder.lineupWeakness.removeAllViews();
			String heroDisadvantages = model.getDeDescs();
			if (heroDisadvantages != null) {
				String[] weakness = heroDisadvantages.split(",");
				if (weakness != null) {
					for (int i = 0; i < weakness.length; i++) {
						String string = weakness[i];
						addView(viewHolder.lineupWeakness, string, mContext.getResources().getColor(R.color.teamgreg));
					}
				} else {
					addView(viewHolder.lineupWeakness, heroDisadvantages, mContext.getResources().getColor(R.color.teamgreg));
				}
			}
		} else if (position % 3 == 2) {
			viewHolder.layout.setBackgroundResource(R.drawable.formteam_list2);
			viewHolder.teamAdaImage.setImageResource(R.drawable.strongestteam_gou3);
			viewHolder.teamAdaText.setTextColor(mContext.getResources().getColor(R.color.teamgreen));
			viewHolder.speek.setBackgroundResource(R.drawable.strongest_say2);
			viewHolder.lineupAdvantages.removeAllViews();
			String heroadvantages = model.getAdDescs();
			if (heroadvantages != null) {
				String[] advantages = heroadvantages.split(",");
				if (advantages != null) {
					for (int i = 0; i < advantages.length; i++) {
						String string = advantages[i];
						addView(viewHolder.lineupAdvantages, string, mContext.getResources().getColor(R.color.teamgreen));
					}
				} else {
					addView(viewHolder.lineupAdvantages, heroadvantages, mContext.getResources().getColor(R.color.teamgreen));
				}
			}
			viewHolder.lineupWeakness.removeAllViews();
			String heroDisadvantages = model.getDeDescs();
			if (heroDisadvantages != null) {
				String[] weakness = heroDisadvantages.split(",");
				if (weakness != null) {
					for (int i = 0; i < weakness.length; i++) {
						String string = weakness[i];
						addView(viewHolder.lineupWeakness, string, mContext.getResources().getColor(R.color.teamgreg));
					}
				} else {
					addView(viewHolder.lineupWeakness, heroDisadvantages, mContext.getResources().getColor(R.color.teamgreg));
				}
			}
		}
		// The URL tag is reset on every bind so the speech icon always opens the article for the
		// row currently shown.
		viewHolder.titleText.setText(model.getTitle());
		viewHolder.speek.setTag(model.getUrl());
		return convertView;
	}

	/**
	 * Appends one bullet line to the given container. The line is a horizontal pair of a bullet
	 * mark and the text, both in the given colour. The text is 12 units in size with 5 px of added
	 * line spacing.
	 */
	public void addView(LinearLayout linearLayout, String string, int color) {
		LinearLayout linear = new LinearLayout(mContext);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		TextView pointText = new TextView(mContext);
		TextView adText = new TextView(mContext);
		pointText.setText("\u2022 ");
		adText.setText(string);
		adText.setTextSize(12);
		adText.setLineSpacing(5, 1);
		pointText.setTextColor(color);
		adText.setTextColor(color);
		linear.addView(pointText);
		linear.addView(adText);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(linear, params);

	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		RelativeLayout layout;
		ImageView imageSpaces, speek, teamAdaImage, stImage1, stImage2, stImage3, stImage4, stImage5;
		TextView titleText, teamAdaText;
		LinearLayout lineupAdvantages, lineupWeakness;
	}

	@Override
	public void onClick(View v) {
		// Only the speech icon and the five portrait slots register this listener, so these are
		// the only ids handled.
		switch (v.getId()) {
		case R.id.speek:
			String urlString=(String) v.getTag();
			ArticleModel articleModel=new ArticleModel();
			// A missing or empty URL shows an error toast and opens nothing.
			if(urlString==null||"".equals(urlString)){
				Toast.makeText(mContext,  R.string.dataError, Toast.LENGTH_LONG).show();
				return;
			}
			articleModel.setUrl(urlString);
			// The intent is built with the application context but started from the activity.
			mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
					articleModel,-1, "StrongestTeamAdapter"));
			break;
		case R.id.stImage1:
		case R.id.stImage2:
		case R.id.stImage3:
		case R.id.stImage4:
		case R.id.stImage5:
			FormTeamHeroModel hmodel = (FormTeamHeroModel) v.getTag();
			// A portrait that was never given a hero tag ignores the click.
			if (hmodel == null) {
				return;
			}
			Intent intent = HeroContentActivity.getStartIntent(mContext);
			// The stored id is parsed with Integer.valueOf, so a non-numeric id throws
			// NumberFormatException here.
			intent.putExtra("hero_id", Integer.valueOf(hmodel.getHeroId()));
			mContext.startActivity(intent);
			break;
		}
	}

}
