/*
 * Supplies ViewPager pages that each show one article's picture and open that article's detail
 * screen when tapped. Pictures load through the shared image fetcher at a size derived from the
 * screen width. A static pair of favorite flags is set from outside through setPosition. The next
 * tap on any page applies it to the article at listPosition and then clears it. setDatas swaps the
 * list and drops any pending change.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

	public static final String CLASS_NAME = "AdPagerAdapter";
	/**
	 * 当前页的position及收藏状态，由setPosition设置
	 */
	private static int listPosition = -2;
	/**
	 * Static, like listPosition and isCancelCollected, so all instances share it; only the pairs
	 * true/false and false/true mark a pending favorite or unfavorite, anything else is ignored on
	 * tap.
	 */
	private static boolean isCollected = false;
	private static boolean isCancelCollected = false;
	private boolean isFirst = true;
	
	private List<ArticleModel> datas;
	private Activity mContext;
	private LayoutInflater mInflater;
	private ImageFetcherSizeOpen imageFetcher;
	private int itemUpLayoutWidth;
	private int itemUpLayoutHeight;

	public AdPagerAdapter(Activity context, List<ArticleModel> datas, ImageFetcherSizeOpen mImageFetcher) {
		this.mContext = context;
		this.imageFetcher = mImageFetcher;
		this.datas = datas;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置宽高 height = width *（n/m）
		int listViewMarginSum = mContext.getResources()
				.getDimensionPixelSize(R.dimen.welfare_listview_margin) * 2;
		// The horizontal space taken by list margins and item paddings is subtracted from the
		// screen width below.
		int itemPaddingSum = mContext.getResources()
				.getDimensionPixelSize(R.dimen.welfare_item_padding_in) * 2
				+ mContext.getResources().getDimensionPixelSize(
						R.dimen.welfare_item_padding_out);
		// Example: a 720 px screen with margins and paddings summing to 60 gives width 660, and at
		// two thirds the height is 440; both are passed to loadImage as the target size.
		itemUpLayoutWidth = DeviceUtil.getScreenWidthInPixel(mContext)
				- listViewMarginSum - itemPaddingSum;
		itemUpLayoutHeight = (int) (itemUpLayoutWidth * 1.0F * 2.0F / 3.0F);
		
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	
	
	@Override
	public int getCount() {
		return datas.size();
	}

	
	@Override
	public int getItemPosition(Object object) {
		// -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the ViewPager discards and
		// re-creates every page, which makes a list set by setDatas show up.
		return -2;
	}
	
	@Override
	public Object instantiateItem(View container, final int position) {
		View adView = mInflater.inflate(R.layout.view_ad, null);
		ImageView imageView = (ImageView) adView.findViewById(R.id.ivads);
		
	    final ArticleModel game = datas.get(position);
	    imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pending change goes to the article at listPosition, which need not be the
				// tapped page; clearing both flags afterwards means it is applied once.
				if (isCollected && !isCancelCollected) {
					// 收藏
					datas.get(listPosition).setIsFavo(1);
				} else if (!isCollected && isCancelCollected) {
					// 取消收藏
					datas.get(listPosition).setIsFavo(0);
				}
				isCollected = false;
				isCancelCollected = false;
				linkTo(game, position);
			}
		});
		//加载图片
		if (game.getPicUrl()!= null && !game.getPicUrl().equals("")) {
			imageFetcher.setLoadingImage(R.drawable.image_blank__home_adver_02);
			imageFetcher.loadImage(game.getPicUrl(), imageView,
					itemUpLayoutWidth, itemUpLayoutHeight);
			
		}
		((ViewPager)container).addView(adView, 0);
		// The inflated view is itself the page key, which isViewFromObject compares against.
		return adView;
	}

	/**
	 * 跳转页面
	 * @param articleModel
	 */
	private void linkTo(ArticleModel articleModel, int position){
		String urlString = articleModel.getUrl();
		// Without a URL there is nothing to open, so a data error toast is shown instead;
		// otherwise the intent carries the page position and CLASS_NAME.
		if (urlString != null && !"".equals(urlString)) {
			mContext.startActivity(ArticleDetailActivity.getIntent(mContext
					.getApplicationContext(), articleModel, position,
					CLASS_NAME));
		} else {
			Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * 传入页面的position
	 * @param position 当前滑动页的position
	 * @param isCollected
	 * @param isCancelCollected
	 */
	public static void setPosition(int position, boolean isCollected, boolean isCancelCollected) {
		AdPagerAdapter.listPosition = position;
		AdPagerAdapter.isCollected = isCollected;
		AdPagerAdapter.isCancelCollected = isCancelCollected;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// No page state is kept, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
	public void setDatas(List<ArticleModel> datas) {
		this.datas = datas;
		// Any pending favorite change refers to a position in the old list, so it is reset to
		// none.
		setPosition(-2, false, false);
	}

}
