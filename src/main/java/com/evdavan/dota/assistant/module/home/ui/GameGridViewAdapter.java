/*
 * Supplies grid cells for a list of GameInfo entries. Each cell shows the entry's app name and its
 * icon, loaded through the image fetcher taken from ImageWorkerManager, plus a tips label whose
 * visibility follows the entry's status. Cells are recycled through a ViewHolder kept as the
 * view's tag, and ViewMappingUtil binds the holder's fields from their @ViewMapping ids.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.home.bean.GameInfo;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class GameGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflator;
    private ImageFetcherSizeOpen mImageFetcher;
    List<GameInfo> mGameList;
    /**
     * The one LayoutParams instance the caller passes in is set on the icon and the background of
     * every newly inflated cell, so all cells share one size.
     */
    FrameLayout.LayoutParams mLayoutParams;

    public GameGridViewAdapter(Context context,List<GameInfo> gameList,
                               FrameLayout.LayoutParams layoutParams) {
        mImageFetcher = ImageWorkerManager.getImageFetcher();
        mContext = context;
        mGameList = gameList;
        mLayoutParams =layoutParams;
        mInflator =LayoutInflater.from(mContext);
    }
    
	public int getCount() { 
        return mGameList.size(); 
    } 
	public Object getItem(int position) { 
        return mGameList.get(position); 
    } 
	public long getItemId(int position) { 
        return 0; 
    } 
	/**
	 * A convertView without a tag is not reused, and a new cell is inflated instead. Only new
	 * cells are bound by mapView and given the shared layout params, so a recycled cell keeps what
	 * it got when it was created.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView!=null&&convertView.getTag()!=null){

			viewHolder =(ViewHolder) convertView.getTag();
		}else {
			viewHolder=new ViewHolder();
			convertView = mInflator.inflate(
					R.layout.game_allgame_gridview_item, null);
			ViewMappingUtil.mapView(viewHolder,convertView);
			viewHolder.image.setLayoutParams(mLayoutParams);
			viewHolder.imageBg.setLayoutParams(mLayoutParams);
			convertView.setTag(viewHolder);
		}
		viewHolder.name.setText(mGameList.get(position).getAppName());
		// Both branches call setLoadingImage on the fetcher just before each load. STATUS_SHOW
		// entries hide the tips label and use the four-argument load; every other status shows the
		// label and passes an extra 1.
		if(mGameList.get(position).getStatus()==GameInfo.STATUS_SHOW){
			viewHolder.tips.setVisibility(View.INVISIBLE);
			mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
			mImageFetcher.loadImage(mGameList.get(position).getIcon(),
					viewHolder.image,viewHolder.image.getWidth(),
					viewHolder.image.getHeight());
		}else {
			viewHolder.tips.setVisibility(View.VISIBLE);
			mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
			mImageFetcher.loadImage(mGameList.get(position).getIcon(),
					viewHolder.image,viewHolder.image.getWidth(),
					viewHolder.image.getHeight(),1);
		}
		return convertView;
	}
	private class ViewHolder {
		
		@ViewMapping(id = R.id.game_item_icon)
		ImageView image;
		@ViewMapping(id = R.id.game_item_icon_bg)
		ImageView imageBg;
		@ViewMapping(id = R.id.game_item_name)
		TextView name;
		@ViewMapping(id = R.id.game_item_tips)
		TextView tips;
	}

}
