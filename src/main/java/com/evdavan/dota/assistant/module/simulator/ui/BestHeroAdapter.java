/*
 * Binds a list of BestHeroModel entries to list rows. Each row shows a large hero image, the
 * hero's name, a square sign image one eighth of the screen wide, and two bulleted lists built
 * from comma-separated advantage and disadvantage strings. Rows cycle through three colour and
 * background styles by position modulo 3. During getView the large image is tagged with a
 * FormTeamHeroModel holding the hero id, which onClick reads back to open HeroContentActivity.
 * Rows are recycled through a ViewHolder kept in the row's tag, so getView must reset every part
 * of the row it changes.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.BestHeroModel;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamHeroModel;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class BestHeroAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Kept as an Activity rather than a plain Context because onClick calls startActivity on it,
	 * and getView uses it for resources, the screen width and the dynamically built views.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	/**
	 * The list is used as passed in: getCount reports its size and getView reads it by position,
	 * so changes made to it by the caller show up on the next refresh.
	 */
	private List<BestHeroModel> heroList;
	/**
	 * Shared by every row. setLoadingImage changes the fetcher's own placeholder, so each
	 * loadImage call below is preceded by the placeholder meant for that image.
	 */
	private ImageFetcherSizeOpen imageFetcher;

	public BestHeroAdapter(Activity context, ImageFetcherSizeOpen imageFetcher,
			List<BestHeroModel> cdkeyList) {
		super();
		this.mContext = context;
		this.heroList = cdkeyList;
		this.imageFetcher = imageFetcher;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes straight from the list; a null list makes this throw.
		return heroList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not tied to hero identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View child = null;
		// With no view to recycle, a new row is inflated and its child lookups are cached once.
		// The click listener is attached only here, because recycled rows already carry it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			child = (LinearLayout) inflater.inflate(R.layout.besthero_item, null);
			viewHolder.image = (ImageView) child.findViewById(R.id.image);
			viewHolder.image.setOnClickListener(this);
			viewHolder.heroName = (TextView) child.findViewById(R.id.heroName);
			viewHolder.signImage = (ImageView) child
					.findViewById(R.id.signImage);
			viewHolder.adImage = (ImageView) child.findViewById(R.id.adImage);
			// Captures the layout's original background for the advantage image at inflation time.
			// Rows in style 0 restore this drawable, because a recycled row may still carry a
			// style 1 or style 2 resource background.
			viewHolder.adBackground = viewHolder.adImage.getBackground();
			viewHolder.heroAdvantages = (LinearLayout) child
					.findViewById(R.id.heroAdvantage);
			viewHolder.heroDisadvantage = (LinearLayout) child
					.findViewById(R.id.heroDisadvantage);
			// Stores the holder on the row so that recycled rows skip the findViewById calls.
			child.setTag(viewHolder);
		} else {
			child = convertView;
			viewHolder = (ViewHolder) child.getTag();
		}
		BestHeroModel model = heroList.get(position);
		// A null entry skips all binding, leaving the row's views as they were.
		if (model != null) {
			// A fresh tag object per bind holds only the hero id, stored as a String; onClick
			// parses it back into a number.
			FormTeamHeroModel stModel = new FormTeamHeroModel();
			imageFetcher.setLoadingImage(R.drawable.imagebackg);
			imageFetcher.loadImage(model.getHeroBigImage(), viewHolder.image,
					viewHolder.image.getWidth(), viewHolder.image.getHeight());
			stModel.setHeroId(String.valueOf(model.getHeroId()));
			viewHolder.image.setTag(stModel);
			viewHolder.heroName.setText(model.getHeroName());
			int width, height;
			// Sign image side length: on a 1080 px wide screen, 1080 / 8 = 135, giving a 135 x 135
			// px square.
			width = DeviceUtil.getScreenWidthInPixel(mContext);
			width /= 8;
			height = width;
			viewHolder.signImage.setLayoutParams(new LinearLayout.LayoutParams(
					width, height));
			// The sign image uses a different placeholder from the large hero image, so it has to
			// be set again before this load.
			imageFetcher.setLoadingImage(R.drawable.image_blank_large);
			imageFetcher.loadImage(model.getSignImage(),
					viewHolder.signImage, viewHolder.signImage.getWidth(),
					viewHolder.signImage.getHeight());
			String heroAdvant = model.getHeroAdvantage();
			String heroDisadvant = model.getHeroDisadvantage();
			// Both lists must be emptied first, because a recycled row still holds the previous
			// hero's bullet lines; without this, lines would pile up with each scroll.
			viewHolder.heroAdvantages.removeAllViews();
			viewHolder.heroDisadvantage.removeAllViews();
			// Chooses the row style by position: 0 keeps the original background with teamBlue
			// text, 1 uses besthero_advantage1 with teamorin, and 2 uses besthero_advantage2 with
			// bestherofen. Position 7 gives 7 % 3 = 1, so style 1. In every style the disadvantage
			// lines are teamgreg, and the hero name takes the style's advantage colour.
			if (position % 3 == 0) {
				viewHolder.adImage.setBackgroundDrawable(viewHolder.adBackground);
				viewHolder.heroName.setTextColor(mContext.getResources()
						.getColor(R.color.teamBlue));
				if (heroAdvant != null) {
					// For example, "fast,tanky" gives two lines. String.split drops trailing empty
					// pieces, so "a,b," also gives two lines, while "a,,b" keeps an empty middle
					// piece that shows as a bare bullet.
					String[] advants = heroAdvant.split(",");
					if (advants != null) {
						for (String string : advants) {
							// Each piece becomes a horizontal row made of a bullet TextView
							// followed by the text, so wrapped text stays to the right of the
							// bullet.
							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView adText = new TextView(mContext);
							pointText.setText("•" + " ");
							adText.setText(string);
							// setTextSize with a single float uses scaled pixels. setLineSpacing
							// adds 8 px of extra spacing with a multiplier of 1; style 0
							// advantages use 8, while every other list in this method uses 9.
							adText.setTextSize(12);
							adText.setLineSpacing(8, 1f);
							pointText
									.setTextColor(mContext.getResources()
											.getColor(R.color.teamBlue));
							adText.setTextColor(mContext.getResources()
									.getColor(R.color.teamBlue));
							linear.addView(pointText);
							linear.addView(adText);
							// LayoutParams here resolves to LinearLayout.LayoutParams through the
							// import, which matches the LinearLayout parent it is added to.
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroAdvantages.addView(linear, params);
						}
					} else {
						// Adds the whole string as a single bullet line without splitting it.
						String string = heroAdvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView adText = new TextView(mContext);
						pointText.setText("•" + " ");
						adText.setText(string);
						adText.setTextSize(12);
						adText.setLineSpacing(8, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.teamBlue));
						adText.setTextColor(mContext.getResources().getColor(
								R.color.teamBlue));
						linear.addView(pointText);
						linear.addView(adText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroAdvantages.addView(linear, params);
					}
				}
				// Disadvantages are built the same way as advantages, into the second container,
				// always in teamgreg.
				if (heroDisadvant != null) {
					String[] disadvant = heroDisadvant.split(",");
					if (disadvant != null) {
						for (String de : disadvant) {
							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView deText = new TextView(mContext);
							pointText.setText("•" + " ");
							deText.setText(de);
							deText.setTextSize(12);
							deText.setLineSpacing(9, 1f);
							pointText
									.setTextColor(mContext.getResources()
											.getColor(R.color.teamgreg));
							deText.setTextColor(mContext.getResources()
									.getColor(R.color.teamgreg));
							linear.addView(pointText);
							linear.addView(deText);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroDisadvantage.addView(linear, params);
						}
					} else {
						String de = heroDisadvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView deText = new TextView(mContext);
						pointText.setText("•" + " ");
						deText.setText(de);
						deText.setTextSize(12);
						deText.setLineSpacing(9, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						deText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						linear.addView(pointText);
						linear.addView(deText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroDisadvantage.addView(linear, params);					}
				}
			}

			else if (position % 3 == 1) {
				// Style 1 replaces the advantage image background with a resource. That is why
				// style 0 has to put the cached original back.
				viewHolder.adImage
						.setBackgroundResource(R.drawable.besthero_advantage1);
				viewHolder.heroName.setTextColor(mContext.getResources()
						.getColor(R.color.teamorin));
				// Same bullet construction as style 0, but with teamorin text and 9 px extra line
				// spacing.
				if (heroAdvant != null) {
					String[] advants = heroAdvant.split(",");
					if (advants != null) {
						for (String string : advants) {

							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView adText = new TextView(mContext);
							pointText.setText("•" + " ");
							adText.setText(string);
							adText.setTextSize(12);
							adText.setLineSpacing(9, 1f);
							pointText
									.setTextColor(mContext.getResources()
											.getColor(R.color.teamorin));
							adText.setTextColor(mContext.getResources()
									.getColor(R.color.teamorin));
							linear.addView(pointText);
							linear.addView(adText);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroAdvantages.addView(linear, params);
						}
					} else {
						String string = heroAdvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView adText = new TextView(mContext);
						pointText.setText("•" + " ");
						adText.setText(string);
						adText.setTextSize(12);
						adText.setLineSpacing(9, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.teamorin));
						adText.setTextColor(mContext.getResources().getColor(
								R.color.teamorin));
						linear.addView(pointText);
						linear.addView(adText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroAdvantages.addView(linear, params);					}
				}
				// Disadvantage lines for style 1, identical to those of the other styles.
				if (heroDisadvant != null) {
					String[] disadvant = heroDisadvant.split(",");
					if (disadvant != null) {
						for (String de : disadvant) {
							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView deText = new TextView(mContext);
							pointText.setText("•" + " ");
							deText.setText(de);
							deText.setTextSize(12);
							deText.setLineSpacing(9, 1f);
							pointText
									.setTextColor(mContext.getResources()
											.getColor(R.color.teamgreg));
							deText.setTextColor(mContext.getResources()
									.getColor(R.color.teamgreg));
							linear.addView(pointText);
							linear.addView(deText);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroDisadvantage.addView(linear, params);
						}
					} else {
						String de = heroDisadvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView deText = new TextView(mContext);
						pointText.setText("•" + " ");
						deText.setText(de);
						deText.setTextSize(12);
						deText.setLineSpacing(9, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						deText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						linear.addView(pointText);
						linear.addView(deText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroDisadvantage.addView(linear, params);					}
				}
			} else if (position % 3 == 2) {
				// Style 2 swaps in the second resource background and uses bestherofen for the
				// name and the advantage bullets.
				viewHolder.adImage
						.setBackgroundResource(R.drawable.besthero_advantage2);
				viewHolder.heroName.setTextColor(mContext.getResources()
						.getColor(R.color.bestherofen));
				if (heroAdvant != null) {
					String[] advants = heroAdvant.split(",");
					if (advants != null) {
						for (String string : advants) {
							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView adText = new TextView(mContext);
							pointText.setText("•" + " ");
							adText.setText(string);
							adText.setTextSize(12);
							adText.setLineSpacing(9, 1f);
							pointText.setTextColor(mContext.getResources().getColor(
									R.color.bestherofen));
							adText.setTextColor(mContext.getResources().getColor(
									R.color.bestherofen));
							linear.addView(pointText);
							linear.addView(adText);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroAdvantages.addView(linear, params);
						}
					} else {
						String string = heroAdvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView adText = new TextView(mContext);
						pointText.setText("•" + " ");
						adText.setText(string);
						adText.setTextSize(12);
						adText.setLineSpacing(9, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.bestherofen));
						adText.setTextColor(mContext.getResources().getColor(
								R.color.bestherofen));
						linear.addView(pointText);
						linear.addView(adText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroAdvantages.addView(linear, params);					}
				}
				// Disadvantage lines for style 2, again in teamgreg with 9 px extra spacing.
				if (heroDisadvant != null) {
					String[] disadvant = heroDisadvant.split(",");
					if (disadvant != null) {
						for (String de : disadvant) {
							LinearLayout linear = new LinearLayout(mContext);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							TextView pointText = new TextView(mContext);
							TextView deText = new TextView(mContext);
							pointText.setText("•" + " ");
							deText.setText(de);
							deText.setTextSize(12);
							deText.setLineSpacing(9, 1f);
							pointText
									.setTextColor(mContext.getResources()
											.getColor(R.color.teamgreg));
							deText.setTextColor(mContext.getResources()
									.getColor(R.color.teamgreg));
							linear.addView(pointText);
							linear.addView(deText);
							LayoutParams params = new LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							viewHolder.heroDisadvantage.addView(linear, params);
						}
					} else {
						String de = heroDisadvant;
						LinearLayout linear = new LinearLayout(mContext);
						linear.setOrientation(LinearLayout.HORIZONTAL);
						TextView pointText = new TextView(mContext);
						TextView deText = new TextView(mContext);
						pointText.setText("•" + " ");
						deText.setText(de);
						deText.setTextSize(12);
						deText.setLineSpacing(9, 1f);
						pointText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						deText.setTextColor(mContext.getResources().getColor(
								R.color.teamgreg));
						linear.addView(pointText);
						linear.addView(deText);
						LayoutParams params = new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						viewHolder.heroDisadvantage.addView(linear, params);					}
				}
			}
		}
		// Returns the inflated or recycled row, even when the model was null and nothing was
		// bound.
		return child;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the large hero image are handled; because this adapter registers itself
		// on no other view, the default branch does nothing.
		switch (v.getId()) {
		case R.id.image:
			// The tag is the FormTeamHeroModel set in getView for this row's current hero, so
			// recycled rows open the hero they now show. Hero id 42 is stored as "42" and parsed
			// back to 42; a non-numeric id string would make Integer.valueOf throw
			// NumberFormatException.
			FormTeamHeroModel hmodel = (FormTeamHeroModel) v.getTag();
			// The target activity supplies the base Intent, and this adapter adds only the
			// "hero_id" extra.
			Intent intent = HeroContentActivity.getStartIntent(mContext);
			intent.putExtra("hero_id", Integer.valueOf(hmodel.getHeroId()));
			mContext.startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Caches one row's child views so that binding avoids repeated lookups; it is created once per
	 * inflated row and lives in that row's tag.
	 */
	static class ViewHolder {
		ImageView image;
		TextView heroName;
		ImageView signImage;
		ImageView adImage;
		/**
		 * The advantage image's background as inflated from the layout, kept so that style 0 rows
		 * can restore it.
		 */
		Drawable adBackground;
		LinearLayout heroAdvantages;
		LinearLayout heroDisadvantage;
	}
}
