/*
 * Renders one hero's detail screen from a Result<HeroContentModel> passed in with setResult before
 * the view is created. onAttach stores the activity; onCreateView then inflates and binds the
 * layout and calls setView. setView fills in the portrait, rating, description, growth paths,
 * skills and attribute table, then calls setAwakenView for the faction, awakening and up to two
 * same-hero grids. Taps on the description or query controls open other activities for the current
 * hero. A tap on a grid item finishes this activity and reopens the hero content screen for the
 * chosen hero. The stored result, the image fetcher, the screen width and the activity are shared
 * by every step, including the inner adapter.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.evdavan.dota.assistant.util.StringUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so one onClick can serve the description, more, query and
 * query-row views, which are told apart by view id.
 */
public class HeroFirstFragment extends BaseFragment implements android.view.View.OnClickListener {

	@ViewMapping(id = R.id.hero_avatar_img)
	private ImageView detailImage;

	@ViewMapping(id = R.id.ratingBar)
	private RatingBar mRating;

	@ViewMapping(id = R.id.hero_desc_layout)
	private RelativeLayout mHeroDescLayout;

	@ViewMapping(id = R.id.heroFdesc1_more)
	private TextView detailMoreBtn;

	@ViewMapping(id = R.id.LinearQuery)
	private LinearLayout LinearQuery;

	@ViewMapping(id = R.id.query)
	private Button query;

	@ViewMapping(id = R.id.scrollView)
	private ScrollView scrollView;
	@ViewMapping(id = R.id.linearLayout)
	private LinearLayout linearLayout;
	@ViewMapping(id = R.id.heroFdesc1)
	private TextView heroFdesc1;

	/**
	 * Taken from ImageWorkerManager in onCreateView; setView, setAwakenView and the adapter all
	 * load through this one instance.
	 */
	private ImageFetcherSizeOpen imageFetcher;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is available when setView builds
	 * toasts, text views and intents.
	 */
	private Activity mActivity;
	/**
	 * Must be set through setResult before onCreateView; if it is still null then, setView draws
	 * nothing, and the click handlers also read it later.
	 */
	private Result<HeroContentModel> result = null;
	/**
	 * Left null unless setView finds a non-null hero_goods value.
	 */
	private String goods = null;
	/**
	 * Full screen width in pixels. It is computed in onCreateView before setView runs, because
	 * setAwakenView and SameHeroAdapter size their images from it.
	 */
	private int screenWidth = 0;

	// 英雄属性
	@ViewMapping(id = R.id.heroTab4)
	private TextView heroTab4;
	@ViewMapping(id = R.id.heroTab5)
	private TextView heroTab5;
	@ViewMapping(id = R.id.heroTab6)
	private TextView heroTab6;
	@ViewMapping(id = R.id.heroTab10)
	private TextView heroTab10;
	@ViewMapping(id = R.id.heroTab11)
	private TextView heroTab11;
	@ViewMapping(id = R.id.heroTab12)
	private TextView heroTab12;
	@ViewMapping(id = R.id.heroTab13)
	private TextView heroTab13;
	@ViewMapping(id = R.id.heroTab14)
	private TextView heroTab14;
	@ViewMapping(id = R.id.heroTab15)
	private TextView heroTab15;
	@ViewMapping(id = R.id.heroTab16)
	private TextView heroTab16;
	@ViewMapping(id = R.id.heroTab17)
	private TextView heroTab17;
	@ViewMapping(id = R.id.heroTab18)
	private TextView heroTab18;
	@ViewMapping(id = R.id.heroTab1)
	private TextView heroTab1;
	@ViewMapping(id = R.id.heroTab2)
	private TextView heroTab2;
	@ViewMapping(id = R.id.heroTab7)
	private TextView heroTab7;
	@ViewMapping(id = R.id.heroTab3)
	private TextView heroTab3;
	@ViewMapping(id = R.id.heroTab8)
	private TextView heroTab8;
	@ViewMapping(id = R.id.heroTab9)
	private TextView heroTab9;

	// 英雄技能
	@ViewMapping(id = R.id.hero_ability_layout)
	private LinearLayout mSkillLayout;

	// 英雄阵营
	@ViewMapping(id = R.id.factionsLayout)
	private LinearLayout factionsLayout;

	@ViewMapping(id = R.id.factionsName)
	private TextView factionsName;

	// 觉醒的属性
	@ViewMapping(id = R.id.awakenItem)
	private LinearLayout awakenItem;

	@ViewMapping(id = R.id.awakenText)
	private TextView awakenText;

	@ViewMapping(id = R.id.awakenImage)
	private ImageView awakenImage;

	// 相同英雄
	@ViewMapping(id = R.id.same_hero_layout)
	private LinearLayout sameHeroLayout;

	// 第二层相同英雄
	@ViewMapping(id = R.id.same_hero_second_layout)
	private LinearLayout sameHeroSecondLayout;

	@ViewMapping(id = R.id.same_hero_title)
	private TextView sameHeroTitle;

	@ViewMapping(id = R.id.same_hero_second_title)
	private TextView sameHeroSecondTitle;

	@ViewMapping(id = R.id.same_hero_line)
	private ImageView sanmeHeroline;

	@ViewMapping(id = R.id.same_hero_group)
	private GridView sameHeorGridView;

	@ViewMapping(id = R.id.same_hero_second_group)
	private GridView sameHeorSecondGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.hero_fragment_xiangqing, container, false);

		// Binds the ViewMapping-annotated fields to views inside rootView. Every later field
		// access depends on this running first.
		ViewMappingUtil.mapView(this, rootView);

		initImageFetcher();
		screenWidth = DeviceUtil.getScreenWidthInPixel(mActivity);
		// Renders whatever result was stored before the view existed; the listeners below are
		// attached afterwards and do not depend on the data.
		setView(result);
		LinearQuery.setOnClickListener(this);
		query.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same name string is passed to the paired onPause call, so both calls count this
		// fragment as one page.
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
		mActivity = activity;
	}

	/**
	 * 初始化图片加载工具
	 */
	private void initImageFetcher() {
		imageFetcher = ImageWorkerManager.getImageFetcher();
	}

	public Result<HeroContentModel> getResult() {
		return result;
	}

	public void setResult(Result<HeroContentModel> result) {
		this.result = result;
	}

	/**
	 * Returns the hero_goods text captured by setView, or null if setView has not run or found no
	 * such value.
	 */
	public String getGoods() {
		return goods;
	}

	// 设置详细的详情
	public void setView(Result<HeroContentModel> result) {

		// Draws nothing when the result is missing or its simulator code check fails. A valid code
		// with an empty body shows a toast instead.
		if (result != null && result.isHasReturnValidCodeSimulator()) {
			if (result.getResult() != null) {

				HeroContentModel model = result.getResult();
				if (model.getHero_goods() != null) {
					goods = model.getHero_goods();
				}
				// This local shadows the field with the same value. It is read from getActivity
				// here rather than from mActivity.
				int screenWidth = DeviceUtil.getScreenWidthInPixel(getActivity());
				int listViewMarginSum = getResources().getDimensionPixelSize(R.dimen.xiangqing_padding) * 2;
				// Three portraits' worth of width across the padded screen. For example, with
				// width 1080 and padding 20, (1080 - 40) / 3 = 346 px wide, and 346 * 1.73 =
				// 598.58, truncated to 598 px high.
				int imageWidth = (screenWidth - listViewMarginSum) / 3;
				int imageHeight = (int) (imageWidth * 1.0f * 1.73);

				detailImage.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
				imageFetcher.setExitTasksEarly(false);
				imageFetcher.setLoadingImage(R.drawable.image_blank_large);
				imageFetcher.loadImage(model.getHeroBigImage(), detailImage, imageWidth, imageHeight);
				if (model.getHero_star() != null) {
					// Float.valueOf throws NumberFormatException out of setView if hero_star is
					// not numeric. A missing value shows zero stars.
					mRating.setRating(Float.valueOf(model.getHero_star()));
				} else {
					mRating.setRating(0);
				}
				if (model.getHero_description() != null) {
					heroFdesc1.setText(model.getHero_description());
				}
				detailMoreBtn.setOnClickListener(this);
                // Both the description block and the more link lead to the same onClick branch.
                mHeroDescLayout.setOnClickListener(this);
				// 发展的多个途径
				String pathWay = model.getHero_tujin();
				// Growth paths are separated by the full-width 、. Each piece becomes its own text
				// row appended to linearLayout, after any rows it already holds.
				if (pathWay != null) {
					String[] ways = pathWay.split("、");
					if (ways != null) {
						for (int i = 0; i < ways.length; i++) {
							String path = ways[i];
							addTextView(linearLayout, path);
						}
					} else {
						addTextView(linearLayout, pathWay);
					}
				}
				// 设置觉醒的内容信息
				setAwakenView(model);

				// 英雄技能
				ArrayList<HeroChildModel> list = model.getHero_skill();
				View mView;
				// With no skills the whole skill block is hidden. Otherwise one inflated row per
				// skill is appended, up to a cap of four.
				if (list != null && list.size() > 0) {
					int length = list.size();
					if (length > 4)
						length = 4;
					for (int i = 0; i < length; i++) {
						mView = View.inflate(getActivity(), R.layout.hero_item_ablity_item_layout, null);
						ImageView skillImage = (ImageView) mView.findViewById(R.id.heroFIcon);
						TextView skillTitle = (TextView) mView.findViewById(R.id.heroFTitle);
						TextView skillDesc = (TextView) mView.findViewById(R.id.heroFDesc);
						TextView skillEnhence = (TextView) mView.findViewById(R.id.heroFAdd);

						HeroChildModel childModel = list.get(i);
						// Each skill icon is a square one fifth of the screen width, e.g. 216 px
						// on a 1080 px screen.
						skillImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5));

						imageFetcher.loadImage(childModel.getSkill_img(), skillImage, skillImage.getWidth(),
								skillImage.getHeight());

						skillTitle.setText(childModel.getSkill_name());
						skillDesc.setText(childModel.getDescription());
						// 加成有可能没有
						String enhence = childModel.getSkill_add();
						// The bonus view is shown only when a bonus exists. Text longer than 8
						// characters is cut to its first 7 plus "...", so a 10-character bonus
						// becomes 7 characters and "...", while an 8-character one is kept whole.
						if (!StringUtil.isNullOrEmpty(enhence)) {
							if (enhence.length() > 8) {
								enhence = enhence.substring(0, 7) + "...";
							}
							skillEnhence.setText(enhence);
							skillEnhence.setVisibility(View.VISIBLE);
						}

						mSkillLayout.addView(mView);
					}
				} else {
					mSkillLayout.setVisibility(View.GONE);
				}

				// 英雄属性
				String attributes = model.getHero_attributes();
				// Attributes come as comma-separated "label：value" pairs using the full-width
				// colon. Each known label writes its value into a fixed tab: 力量 goes to heroTab4,
				// 敏捷 to heroTab5 and 智力 to heroTab6.
				if (attributes != null) {
					// 分割,
					String[] butes = attributes.split(",");
					if (butes != null) {
						String[] childbutes;
						for (int i = 0; i < butes.length; i++) {
							childbutes = butes[i].split("：");
							// Pairs without a value part are skipped, so a malformed entry does
							// not stop the rest from being filled.
							if (childbutes.length < 2) {
								continue;
							}
							if (childbutes[0].equals("力量")) {
								heroTab4.setText(childbutes[1]);
							} else if (childbutes[0].equals("智力")) {
								heroTab6.setText(childbutes[1]);
							} else if (childbutes[0].equals("敏捷")) {
								heroTab5.setText(childbutes[1]);
							} else if (childbutes[0].equals("最大生命值")) {
								heroTab10.setText(childbutes[1]);
							} else if (childbutes[0].equals("物理攻击")) {
								heroTab11.setText(childbutes[1]);
							} else if (childbutes[0].equals("魔法强度")) {
								heroTab12.setText(childbutes[1]);
							} else if (childbutes[0].equals("物理护甲")) {
								heroTab16.setText(childbutes[1]);
							} else if (childbutes[0].equals("魔法抗性")) {
								heroTab17.setText(childbutes[1]);
							} else if (childbutes[0].equals("物理暴击")) {
								heroTab18.setText(childbutes[1]);
							}
						}
					} else {
						String[] childattri = attributes.split(":");
						if (childattri[0].equals("力量")) {
							heroTab4.setText(childattri[1]);
						} else if (childattri[0].equals("智力")) {
							heroTab6.setText(childattri[1]);
						} else if (childattri[0].equals("敏捷")) {
							heroTab5.setText(childattri[1]);
						} else if (childattri[0].equals("最大生命值")) {
							heroTab10.setText(childattri[1]);
						} else if (childattri[0].equals("物理攻击")) {
							heroTab11.setText(childattri[1]);
						} else if (childattri[0].equals("魔法强度")) {
							heroTab12.setText(childattri[1]);
						} else if (childattri[0].equals("物理护甲")) {
							heroTab16.setText(childattri[1]);
						} else if (childattri[0].equals("魔法抗性")) {
							heroTab17.setText(childattri[1]);
						} else if (childattri[0].equals("物理暴击")) {
							heroTab18.setText(childattri[1]);
						}
					}

				}

			} else {
				// Reached only when the code check passed but no model came back.
				ToastManager.getInstance(mActivity.getApplicationContext()).makeToast("没有英雄的介绍哦~", false);
			}
		}
	}

	/**
	 * Adds one growth-path line formatted through the hero_coming string resource, at 15 sp text
	 * size and with a 6 px top margin.
	 */
	public void addTextView(LinearLayout linearLayout, String string) {
		TextView tujinText = new TextView(mActivity);
		tujinText.setText(getActivity().getString(R.string.hero_coming, string));
		tujinText.setTextSize(15f);
		tujinText.setTextColor(getResources().getColor(R.color.hero_common_textcolor));
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams.setMargins(0, 6, 0, 0);
		linearLayout.addView(tujinText, linearParams);
	}

	// 设置觉醒的view
	public void setAwakenView(HeroContentModel model) {
		// A null model leaves every awakening, faction and same-hero view as the layout defined
		// it.
		if (model != null) {
			// Faction text is shown only when non-empty. Its full-width commas are replaced by two
			// spaces so the factions read as one line.
			if (model.getHero_attr() != null && !StringUtil.isNullOrEmpty(model.getHero_attr())) {
				factionsLayout.setVisibility(View.VISIBLE);
				factionsName.setText(model.getHero_attr().replace("，", "  "));
			} else {
				factionsLayout.setVisibility(View.GONE);
			}

			// 设置觉醒的
			if (model.getAwake_small_img() != null && !model.getAwake_small_img().equals("")) {
				// The awakening row is made visible only when a small image URL exists; otherwise
				// its visibility is left as the layout set it. The icon uses the same
				// one-fifth-width square as the skill icons.
				awakenItem.setVisibility(View.VISIBLE);
				awakenImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5));

				imageFetcher.setLoadingImage(R.drawable.image_blank_large);
				imageFetcher.loadImage(model.getAwake_small_img(), awakenImage, screenWidth / 5, screenWidth / 5);
				awakenText.setText(model.getAwake_desc());
			}
			List<ContentAwakenModel> awakenList = model.getSame_hero_attr();
			List<ContentAwakenChildModel> childList;
			// Only the first two same-hero groups are used. The first fills the upper grid and the
			// second fills the lower grid.
			if (awakenList != null && awakenList.size() > 0) {
				int length = awakenList.size();
				if (length > 2)
					length = 2;
				// With two groups the divider between them is shown. With one group it is hidden
				// in the else branch below.
				if (length == 2) {
					ContentAwakenModel awakenModel = model.getSame_hero_attr().get(0);
					if (awakenModel != null) {
						childList = awakenModel.getHeroAwakenList();
						if (childList != null && childList.size() > 0) {
							sameHeroLayout.setVisibility(View.VISIBLE);
							if (!StringUtil.isNullOrEmpty(awakenModel.getName())) {
								sameHeroTitle.setText(mActivity.getString(R.string.same_category_hero) + awakenModel.getName());
							} else {
								sameHeroTitle.setText(mActivity.getString(R.string.same_hero_title));
								// A group without a name gets the default title, but the block
								// stays hidden even though its grid still receives an adapter.
								sameHeroLayout.setVisibility(View.GONE);
							}
							sanmeHeroline.setVisibility(View.VISIBLE);
							SameHeroAdapter first = new SameHeroAdapter(getActivity());
							first.setData(childList);
							sameHeorGridView.setAdapter(first);
						}
					}

					ContentAwakenModel awakenModel1 = model.getSame_hero_attr().get(1);
					if (awakenModel1 != null) {
						childList = awakenModel1.getHeroAwakenList();
						if (childList != null && childList.size() > 0) {
							sameHeroSecondLayout.setVisibility(View.VISIBLE);
							// The second title is the group name alone, without the category
							// prefix used for the first group.
							sameHeroSecondTitle.setText(awakenModel1.getName());
							SameHeroAdapter second = new SameHeroAdapter(getActivity());
							second.setData(childList);
							sameHeorSecondGridView.setAdapter(second);
						}
					}

				} else {
					ContentAwakenModel awakenModel = model.getSame_hero_attr().get(0);
					if (awakenModel != null) {
						childList = awakenModel.getHeroAwakenList();
						if (childList != null && childList.size() > 0) {
							sameHeroLayout.setVisibility(View.VISIBLE);
							if (!StringUtil.isNullOrEmpty(awakenModel.getName())) {
								sameHeroTitle.setText(mActivity.getString(R.string.same_category_hero) + awakenModel.getName());
							} else {
								sameHeroTitle.setText(mActivity.getString(R.string.same_hero_title));
								sameHeroLayout.setVisibility(View.GONE);
							}
							sanmeHeroline.setVisibility(View.GONE);
							SameHeroAdapter first = new SameHeroAdapter(getActivity());
							first.setData(childList);
							sameHeorGridView.setAdapter(first);
						}
					}

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.hero_desc_layout:
			case R.id.heroFdesc1_more:
                // Any exception raised while building or starting the intro intent, such as a
                // missing result, is caught and ignored, so the tap then does nothing.
                try {
                    intent = HeroDetailIntroActivity.getStartIntent(mActivity, result.getResult().detail_url, result.getResult().getHeroName());
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                }
                break;
			case R.id.LinearQuery:
			case R.id.query:
				// Unlike the branch above, this one is unguarded: it expects result, its body and
				// its id all to be non-null.
				intent = HeroAwakenActivity.getStartIntent(mActivity, result.getResult().getId().toString());
				mActivity.startActivity(intent);
				break;
		}
	}

	/**
	 * Feeds one same-hero grid. It is an inner class so it can reach screenWidth, imageFetcher,
	 * mActivity and result from the fragment.
	 */
	public class SameHeroAdapter extends BaseAdapter {
		private List<ContentAwakenChildModel> datas;
		private Context mContext;
		private int size;// 宽度

		public SameHeroAdapter(Context mContext) {
			this.mContext = mContext;
			int listViewMarginSum = HeroFirstFragment.this.getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2;
			int itemPaddingSum = HeroFirstFragment.this.getResources().getDimensionPixelSize(R.dimen.image_padding_in) * 4
					+ HeroFirstFragment.this.getResources().getDimensionPixelSize(R.dimen.image_padding_out) * 2;
			// Fits five items per row after the list margins and item padding. For example, with
			// width 1080, margin 10, inner padding 4 and outer padding 5: 1080 - 20 - 16 - 10 =
			// 1034, and 1034 / 5 = 206 px.
			size = (screenWidth - listViewMarginSum - itemPaddingSum) / 5;
		}

		/**
		 * Replaces the list reference; the grid picks up the new list once it asks for the count
		 * again.
		 */
		public void setData(List<ContentAwakenChildModel> data) {
			this.datas = null;
			this.datas = data;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null rather than throwing for a position past the end of the list or when no
			// list is set.
			return datas != null && datas.size() - 1 >= position ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell items apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			// Reuses a recycled row when one is given; otherwise it inflates a new one. The image,
			// tag and listener are reset either way, so a reused row never keeps the old hero.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.hero_same_hero_item, null);
			}
			mView = convertView;
			ImageView img = (ImageView) mView.findViewById(R.id.hero_item_img);
			// Each image side is the computed cell size minus 10 px, e.g. 206 becomes 196.
			img.setLayoutParams(new LinearLayout.LayoutParams(size - 10, size - 10));
			ContentAwakenChildModel item = (ContentAwakenChildModel) getItem(position);
			imageFetcher.setLoadingImage(R.drawable.image_blank_large);
			imageFetcher.loadImage(item.getHero_img(), img);
			// The item is stored as the row's tag so the shared click logic can read the hero from
			// whichever row was tapped.
			convertView.setTag(item);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ContentAwakenChildModel model = (ContentAwakenChildModel) v.getTag();
					if (model != null) {
						// This activity is finished before the new one starts, so picking a
						// related hero replaces the current screen instead of stacking on it.
						mActivity.finish();
						Intent intent = HeroContentActivity.getStartIntent(mActivity, result.getResult().getId(), true);
						// The chosen hero's id travels in the "hero_id" extra, converted with
						// Integer.valueOf, alongside the current hero's id that is passed to
						// getStartIntent.
						intent.putExtra("hero_id", Integer.valueOf(model.getId()));
						mActivity.startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}
}
