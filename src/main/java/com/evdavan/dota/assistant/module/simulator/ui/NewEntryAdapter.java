/*
 * Feeds NewEntryBean items to a grid, with each cell showing the entry's picture and title. Items
 * are added with addList or removed with clear, and both notify the view. Pictures load through
 * the ImageFetcher from ImageWorkerManager, with a default avatar shown while they load.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.module.simulator.bean.NewEntryBean;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

public class NewEntryAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NewEntryBean> mList = new ArrayList<NewEntryBean>();
	ImageFetcherSizeOpen imageFetcher;

	public NewEntryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		imageFetcher = ImageWorkerManager.getImageFetcher();
		// These settings are applied to whatever fetcher ImageWorkerManager returns.
		imageFetcher.setExitTasksEarly(false);
		imageFetcher.setLoadingImage(R.drawable.default_avatar);
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	public void addList(List<NewEntryBean> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewEntryBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewEntryBean bean = mList.get(position);
		ViewHolder viewHolder;
		// A cell is inflated only when there is no recycled view, and its child views are kept in
		// a ViewHolder tag so later binds skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_new_entry, null);
			viewHolder.intro_pic = (ImageView) convertView.findViewById(R.id.img_item);
			viewHolder.intro_title = (TextView) convertView.findViewById(R.id.text_item);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		// The image and title are set on every bind, so a recycled cell never keeps the previous
		// entry's content.
		imageFetcher.loadImage(bean.getIntro_pic(), viewHolder.intro_pic);
		viewHolder.intro_title.setText(bean.getIntro_title());
		return convertView;
	}

	class ViewHolder {
		public ImageView intro_pic;
		public TextView intro_title;
	}

}
