/*
 * Backs a GridView of chosen photo file paths followed by one trailing placeholder cell, and
 * resizes the grid's width to fit the cell count whenever the data changes. Each path's thumbnail
 * is decoded once at 60dp and kept in bitmapHash; a cell's delete button removes its path from the
 * caller's list and refreshes the grid.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.syvetro.util.LayoutUtil;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.util.ImageUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridView自定义适配器
 */
public class PhotoGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private GridView mGridView;
	/**
	 * The caller's list, used directly rather than copied, so deletions here are visible to
	 * whoever passed it in.
	 */
	private ArrayList<String> mFileItems;
	private HashMap<String, Bitmap> bitmapHash = new HashMap<String, Bitmap>();

	public PhotoGridViewAdapter(Context context, GridView gridView,
			ArrayList<String> fileItems) {
		this.mContext = context;
		this.mGridView = gridView;
		this.mFileItems = fileItems;
	}

	@Override
	public int getCount() {
		// The extra slot is the placeholder cell; with no photos the grid shows just that one
		// cell.
		return this.mFileItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.forum_photo_gallery_item, null);
			holder = new ViewHolder();
			ViewMappingUtil.mapView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// Positions past the list, and empty paths, fall through to the placeholder image with the
		// delete button hidden.
		if (position < this.mFileItems.size()
				&& !StringUtil.isNullOrEmpty(this.mFileItems.get(position))) {
			String filePath = this.mFileItems.get(position);
			// Keyed by file path, so a recycled view for the same path reuses the decoded bitmap
			// instead of reading the file again.
			if (!this.bitmapHash.containsKey(filePath)) {
				Bitmap b = ImageUtil.getBitmap(filePath, LayoutUtil
						.GetPixelByDIP(this.mContext, 60), LayoutUtil
						.GetPixelByDIP(this.mContext, 60));
				holder.imageView.setImageBitmap(b);

				this.bitmapHash.put(filePath, b);
			} else {
				holder.imageView.setImageBitmap(this.bitmapHash.get(filePath));
			}
			holder.deleteImageView.setVisibility(View.VISIBLE);
			holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Uses the position captured at bind time; notifyDataSetChanged rebinds every
					// cell, so later cells receive their shifted positions.
					PhotoGridViewAdapter.this.mFileItems.remove(position);
					PhotoGridViewAdapter.this.notifyDataSetChanged();
				}
			});
		} else {
			holder.deleteImageView.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.forum_default_gallery_item);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The width is updated before notifying so the next layout pass already uses the new size.
		this.updateGridViewWidth();
		super.notifyDataSetChanged();
	}

	/**
	 * 根据图片数量更新GridView宽度
	 */
	private void updateGridViewWidth() {
		ViewGroup.LayoutParams params = this.mGridView.getLayoutParams();
		// Example with 3 photos: 4 cells of 80dp plus 3 gaps of 5dp gives 335dp, converted to
		// pixels.
		params.width = (this.mFileItems.size() + 1)
				* LayoutUtil.GetPixelByDIP(this.mContext, 80)
				+ this.mFileItems.size()
				* LayoutUtil.GetPixelByDIP(this.mContext, 5);
		this.mGridView.setLayoutParams(params);
	}

	class ViewHolder {
		@ViewMapping(id = R.id.forum_photo_img)
		private ImageView imageView;

		@ViewMapping(id = R.id.forum_photo_delete)
		private ImageView deleteImageView;
	}
}
