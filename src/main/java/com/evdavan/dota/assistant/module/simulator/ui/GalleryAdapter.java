/*
 * Adapts a list of GalleryBean items into image views, one per item, loaded through the
 * ImageFetcherSizeOpen passed by the caller. getView reuses recycled rows through a holder and
 * tags each image with its bean, so the caller's shared click and long-click listeners can tell
 * which item was touched. setData swaps the list reference without calling notifyDataSetChanged.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.home.bean.GalleryBean;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private Activity    mActivity  = null;

    private View.OnClickListener      mOnClickListener = null;
    private View.OnLongClickListener  mOnLongClickListener = null;
	
    private ArrayList<GalleryBean> mList = new ArrayList<GalleryBean>();
    
    private ImageFetcherSizeOpen imageFetcher;
	
	public GalleryAdapter(Activity aty, View.OnClickListener ls,View.OnLongClickListener lls, ImageFetcherSizeOpen imageFetcher) {

        mActivity = aty;

        mOnClickListener = ls;
        mOnLongClickListener = lls;
        
        this.imageFetcher = imageFetcher;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder vh = null;
		if (convertView == null) {
			vh = new ViewHoder();
			
			convertView = View.inflate(mActivity, R.layout.gallery_item_adapter_layout, null);
			
			vh.mFocusIcon = (ImageView) convertView.findViewById(R.id.FocusIcon);

			// The holder is kept on the row so recycled rows skip findViewById.
			convertView.setTag(vh);
		
		} else {
			vh = (ViewHoder) convertView.getTag();
		}
		
		GalleryBean s = (GalleryBean) getItem(position);
		if(s != null){
			String imageUrl = s.image_path;
			// Lets the shared listeners recover the bean from the view they receive.
			vh.mFocusIcon.setTag(s);
			imageFetcher.setLoadingImage(R.drawable.image_blank__home_adver_02);
			imageFetcher.loadImage(imageUrl, vh.mFocusIcon);
			// Listeners are set or cleared on every bind, so a recycled row never keeps a listener
			// that is now null.
			setListener(vh.mFocusIcon);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	
	@Override
	public int getCount() {
		return mList.size();
	}
	
	
	private void setListener (ImageView iv) {

        if (mOnClickListener != null) {
            iv.setOnClickListener(mOnClickListener);
        }
        else {
            iv.setOnClickListener(null);
        }

        if (mOnLongClickListener != null) {
            iv.setOnLongClickListener(mOnLongClickListener);
        }
        else {
            iv.setOnLongClickListener(null);
        }

    }
	
	public void setData(ArrayList<GalleryBean> data){
		// Stores the caller's list itself rather than a copy; a null list makes getCount throw.
		this.mList = data;
	}
	

	private static class ViewHoder {
		
		public ImageView mFocusIcon = null;
	}
}
