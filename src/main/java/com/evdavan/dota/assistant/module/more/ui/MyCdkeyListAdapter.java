/*
 * Binds mMyPrizeData, the activity's combined list, to rows of one layout shared by both kinds of
 * item. Type 1 rows show a redeem code with a copy-to-clipboard button. Every other type is cast
 * to MyWelfareInfo and shows its address, with a button that calls back into the activity's
 * startMyShopListActivity. Each row view carries two tags: its ViewHolder under
 * R.id.key_viewHolder, and its item as the plain tag, which the activity's click handler reads.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.more.bean.MyCdkeyInfo;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.module.more.bean.WelfareBase;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * 我领取的兑换码
 *
 */
public class MyCdkeyListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<WelfareBase> mMyPrizeData;
	private MyCdkeyListActivity mContext;
	private ImageFetcherSizeOpen mImageFetcher;

	/**
	 * Keeps the given list itself, so changes the activity makes to it are seen by getCount and
	 * getView.
	 */
	public MyCdkeyListAdapter(MyCdkeyListActivity mContext, ArrayList<WelfareBase> rank, ImageFetcherSizeOpen imageFetcher) {
		mImageFetcher = imageFetcher;
		mInflater = LayoutInflater.from(mContext);
		mMyPrizeData = rank;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mMyPrizeData.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyPrizeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;
		// A reused view always has a plain tag, because every bound row gets its item as its tag
		// at the end of this method; the holder itself is read from the keyed tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);

		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_cdkeys_list_item, null);
			holder.prizeLogo = (ImageView) convertView.findViewById(R.id.myprize_item_cdkey_icon);
			holder.prizeName = (TextView) convertView.findViewById(R.id.myprize_item_cdkey_name);
			holder.prizeKeyCode = (TextView) convertView.findViewById(R.id.myprize_item_cdkey_detail);
			holder.operationButton = (Button) convertView.findViewById(R.id.operationButton);

			convertView.setTag(R.id.key_viewHolder, holder);
		}

		final WelfareBase welfareBase = mMyPrizeData.get(position);

		// 类型 1 为兑换码，其余为实物福利
		if (welfareBase.welfareType == 1) {

			final MyCdkeyInfo myCdkeyInfo = (MyCdkeyInfo) welfareBase;

			holder.prizeName.setText(myCdkeyInfo.name);
			holder.prizeKeyCode.setText(myCdkeyInfo.keycode);
			holder.operationButton.setBackgroundResource(R.drawable.btn_copy_selector);

			// 复制点击事件
			holder.operationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ClipboardManager from android.content and ClipData exist only from API 11
					// (Honeycomb). Older devices just get a toast, and this runtime check is why
					// the NewApi lint warning is suppressed on getView.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// The code is used both as the clip's label and as its text.
						ClipData clip = ClipData.newPlainText(myCdkeyInfo.keycode, myCdkeyInfo.keycode);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(mContext, R.string.copyClipSucceed, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.unsuportedVersion, Toast.LENGTH_SHORT).show();
					}

				}
			});

			// The fetcher instance comes from the activity, so the placeholder is set again before
			// each load.
			mImageFetcher.setLoadingImage(R.drawable.image_blank_large);

			// The target size comes from the icon's layout params, so it depends on the item
			// layout giving the icon fixed dimensions; MATCH_PARENT or WRAP_CONTENT would pass -1
			// or -2.
			mImageFetcher.loadImage(myCdkeyInfo.icon, holder.prizeLogo, holder.prizeLogo.getLayoutParams().width,
					holder.prizeLogo.getLayoutParams().height);

		}
		else 
		{
			final MyWelfareInfo myWelfareInfo = (MyWelfareInfo) welfareBase;

			holder.prizeName.setText(myWelfareInfo.name);
			holder.prizeKeyCode.setText("确认地址: "+myWelfareInfo.address);
			holder.operationButton.setBackgroundResource(R.drawable.btn_read_selector);

			// 阅读点击事件
			holder.operationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startMyShopListActivity(myWelfareInfo);
				}
			});

			mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
			// Welfare icons are treated as paths and joined to the forum base address, while code
			// icons are used as given.
			mImageFetcher.loadImage("http://bbs.forum.example/"+myWelfareInfo.icon, holder.prizeLogo, holder.prizeLogo.getLayoutParams().width,
					holder.prizeLogo.getLayoutParams().height);
			
		}

		// The plain tag holds the row's item for the activity's onItemClick; it also marks the
		// view as bound for the reuse check above.
		convertView.setTag(mMyPrizeData.get(position));
		return convertView;
	}

	private class ViewHolder {
		ImageView prizeLogo;
		TextView prizeName;
		TextView prizeKeyCode;
		Button operationButton;
	}

}
