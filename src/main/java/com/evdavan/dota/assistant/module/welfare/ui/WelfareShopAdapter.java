/*
 * Lays out shop goods two per row in a list: row n shows the goods at index 2n on the left and
 * 2n+1 on the right, and hides the right half when the count is odd. The constructor sizes each
 * item's image area from the screen width and dimension resources. getView fills a recycled row
 * through a ViewHolder. A tap on an item's image area reads the goods model stored in its tag and
 * opens the detail screen, and the status text shows either the remaining count or a sold-out
 * string.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModel;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

/**
 * 福利商城appter
 */
public class WelfareShopAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Kept by reference, not copied; getCount and getView read its current size each time, so
	 * changes need notifyDataSetChanged to be shown.
	 */
	private List<WelfareShopModel> goodsList;
	private Activity activity;
	private ImageFetcherSizeOpen imageFetcher;

	private int itemUpLayoutWidth;
	private int itemUpLayoutHeight;
	private LayoutInflater inflater;

	public WelfareShopAdapter(Activity mContext,
			ImageFetcherSizeOpen imageFetcher,
			List<WelfareShopModel> goodsList, int screenWidth) {
		super();
		this.activity = mContext;
		this.imageFetcher = imageFetcher;
		this.goodsList = goodsList;
		this.inflater = LayoutInflater.from(mContext);

		int listViewMarginSum = mContext.getResources().getDimensionPixelSize(
				R.dimen.welfare_listview_margin) * 2;
		int itemPaddingSum = mContext.getResources().getDimensionPixelSize(
				R.dimen.welfare_item_padding_in) * 2
				+ mContext.getResources().getDimensionPixelSize(
						R.dimen.welfare_item_padding_out);

		// Width left for two items after the list margins on both sides and the item paddings,
		// then halved; e.g. screenWidth 1080, margin 20, inner padding 10 and outer padding 12
		// give (1080 - 40 - 32) / 2 = 504, and a height of 504 * 2 / 3 = 336.
		itemUpLayoutWidth = (screenWidth - listViewMarginSum - itemPaddingSum)
				/ 2; // item可用总宽度/2
		itemUpLayoutHeight = (int) (itemUpLayoutWidth * 1.0f * 2 / 3); // itemUpLayoutWidth*2/3
	}

	@Override
	public int getCount() {
		// Rounds up so an odd last item gets its own row, e.g. 5 goods give 3 rows and 4 goods
		// give 2.
		return goodsList.size() == 0 ? 0 : (goodsList.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Maps the row index to the pair of list indexes it displays, e.g. row 2 shows goods 4 and
		// 5.
		final int leftPositionInGoodsList = position * 2;
		final int rightPositionInGoodsList = leftPositionInGoodsList + 1;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.welfare_shop_list_item,
					null);

			viewHolder.leftUpLayout = (RelativeLayout) convertView
					.findViewById(R.id.welfare_item_left_up);
			// Fixed pixel size from the constructor, so both images in a row match; the same size
			// is passed to loadImage.
			viewHolder.leftUpLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					itemUpLayoutWidth, itemUpLayoutHeight));
			// The adapter itself handles the click; the goods model to open is attached later as
			// this layout's tag.
			viewHolder.leftUpLayout.setOnClickListener(this);

			viewHolder.left_cdKeyIconImageView = (ImageView) convertView
					.findViewById(R.id.welfare_item_left_imageView);
			viewHolder.left_cdKeyNameTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_left_goodsNameTextView);
			viewHolder.left_introductionTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_left_statusTextView);
			viewHolder.left_priceTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_left_priceTextView);

			viewHolder.rightLayout = (RelativeLayout) convertView
					.findViewById(R.id.welfare_item_right);

			viewHolder.rightUpLayout = (RelativeLayout) convertView
					.findViewById(R.id.welfare_item_right_up);
			viewHolder.rightUpLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					itemUpLayoutWidth, itemUpLayoutHeight));
			viewHolder.rightUpLayout.setOnClickListener(this);

			viewHolder.right_cdKeyIconImageView = (ImageView) convertView
					.findViewById(R.id.welfare_item_right_imageView);
			viewHolder.right_cdKeyNameTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_right_goodsNameTextView);
			viewHolder.right_introductionTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_right_statusTextView);
			viewHolder.right_priceTextView = (TextView) convertView
					.findViewById(R.id.welfare_item_right_priceTextView);

			// Stored under a keyed tag; the plain tags of the up layouts carry goods models
			// instead.
			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(R.id.key_viewHolder);
		}

		// left
		{
			// The left slot always exists, because getCount never yields a row whose even index is
			// past the end of the list.
			WelfareShopModel leftGoodsDetail = goodsList
					.get(leftPositionInGoodsList);
			viewHolder.leftUpLayout.setTag(leftGoodsDetail);

			viewHolder.left_cdKeyNameTextView
					.setText(leftGoodsDetail.name);
			viewHolder.left_introductionTextView
					.setText(getWelfareStatusText(leftGoodsDetail));
			// Set before each load so the placeholder shows while the image arrives; the model's
			// picture path is appended to a fixed host.
			imageFetcher.setLoadingImage(R.drawable.image_blank_large);
			imageFetcher.loadImage(
					"http://bbs.welfare-shop.example/" + leftGoodsDetail.picUrl,
					viewHolder.left_cdKeyIconImageView, itemUpLayoutWidth,
					itemUpLayoutHeight);
			viewHolder.left_priceTextView.setVisibility(View.VISIBLE);
			viewHolder.left_priceTextView.setText(String.format(
					activity.getString(R.string.exchangePrice),
					leftGoodsDetail.exchangePrice));

		}

		// right
		if (rightPositionInGoodsList < goodsList.size()) {
			// Visibility is reset here because a recycled row may have had its right half hidden
			// for an odd last item.
			viewHolder.rightLayout.setVisibility(View.VISIBLE);

			WelfareShopModel rightGoodsDetail = goodsList
					.get(rightPositionInGoodsList);
			viewHolder.rightUpLayout.setTag(rightGoodsDetail);

			viewHolder.right_cdKeyNameTextView
					.setText(rightGoodsDetail.name);
			viewHolder.right_introductionTextView
					.setText(getWelfareStatusText(rightGoodsDetail));
			imageFetcher.setLoadingImage(R.drawable.image_blank_large);
			imageFetcher.loadImage(
					"http://bbs.welfare-shop.example/"
							+ rightGoodsDetail.picUrl,
					viewHolder.right_cdKeyIconImageView, itemUpLayoutWidth,
					itemUpLayoutHeight);
			viewHolder.right_priceTextView.setVisibility(View.VISIBLE);
			viewHolder.right_priceTextView.setText(String.format(
					activity.getString(R.string.exchangePrice),
					rightGoodsDetail.exchangePrice));
		} else {
			// INVISIBLE keeps the right half's space in the row layout.
			viewHolder.rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; the left and right fields
	 * mirror each other.
	 */
	static class ViewHolder {
		RelativeLayout leftUpLayout;// left_up
		ImageView left_cdKeyIconImageView;// left_up_ImageView
		TextView left_cdKeyNameTextView;// left_up_name
		TextView left_priceTextView;// left_up_price
		TextView left_introductionTextView;// left_up_status

		RelativeLayout rightLayout;// right
		RelativeLayout rightUpLayout;// right_up
		ImageView right_cdKeyIconImageView;// right_up_ImageView
		TextView right_cdKeyNameTextView;// right_up_name
		TextView right_priceTextView;// right_up_price
		TextView right_introductionTextView;// right_up_status
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welfare_item_left_up:
		case R.id.welfare_item_right_up: {
			// If the tag is null nothing happens; if ShopDetailActivity returns no intent, nothing
			// starts either.
			WelfareShopModel welfare = (WelfareShopModel) v.getTag();
			if (welfare != null) {
				Intent intent = ShopDetailActivity.getStartIntent(activity,
						welfare);
				if (intent != null)
					activity.startActivity(intent);
			}
		}
			break;
		}
	}

	/**
	 * Sold out when flagged over or when no stock is left; e.g. left 3 formats left_x_tag with 3,
	 * while left 0 or isOver true gives hasOver.
	 */
	private String getWelfareStatusText(WelfareShopModel welfare) {
		return (welfare.isOver || welfare.left <= 0) ? activity
				.getString(R.string.hasOver) : String.format(
				activity.getString(R.string.left_x_tag), welfare.left);
	}
}
