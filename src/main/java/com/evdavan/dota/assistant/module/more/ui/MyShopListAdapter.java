/*
 * Turns the activity's prize list into rows showing a name, a confirm-address line and a remote
 * icon, each with a button that opens the verification dialog through MyShopListActivity. Rows are
 * recycled through a ViewHolder stored under key_viewHolder, while the plain tag holds the row's
 * MyWelfareInfo, which the activity's item click reads.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * 个人中心--我的奖品
 */
public class MyShopListAdapter extends BaseAdapter {
    
    /**
     * Typed as the activity rather than a Context because row buttons call its showVerifyDialog.
     */
    final MyShopListActivity mContext;
    private ImageFetcherSizeOpen mImageFetcher;
    private LayoutInflater mInflater;
    private ArrayList<MyWelfareInfo> mMyPrizeData;

    public MyShopListAdapter(MyShopListActivity context,
            ArrayList<MyWelfareInfo> prizes,
            ImageFetcherSizeOpen mImageFetcher) {
        this.mImageFetcher = mImageFetcher;
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so the count and items follow the activity's list.
        this.mMyPrizeData = prizes;
        this.mContext = context;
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
        // Ids are positions, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled view without a plain tag is inflated afresh; the holder lives under a keyed
        // tag so the plain tag stays free for the item.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_shop_list_item, null);
            holder.prizeLogo = (ImageView) convertView
                    .findViewById(R.id.myprize_item_cdkey_icon);
            holder.prizeName = (TextView) convertView
                    .findViewById(R.id.myprize_item_cdkey_name);
            holder.prizeKeyCode = (TextView) convertView
                    .findViewById(R.id.myprize_item_cdkey_detail);
            holder.operationButton = (Button) convertView
                    .findViewById(R.id.operationButton);
            convertView.setTag(R.id.key_viewHolder, holder);
        } else {
            holder = (ViewHolder) convertView
                    .getTag(R.id.key_viewHolder);
        }
        // Final so the click listener below captures this row's item and not one a recycled view
        // shows later.
        final MyWelfareInfo myWelfareInfo = mMyPrizeData.get(position);
        holder.prizeName.setText(myWelfareInfo.name);
        holder.prizeKeyCode.setText("确认地址: "+myWelfareInfo.address);
        holder.operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showVerifyDialog(myWelfareInfo);
            }
        });

        // 加载网络图片
        mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
        // The icon field is appended to a fixed address prefix; the target size comes from the
        // image view's layout params.
        mImageFetcher.loadImage("http://forum.example/"+mMyPrizeData.get(position).icon, holder.prizeLogo,
                holder.prizeLogo.getLayoutParams().width,
                holder.prizeLogo.getLayoutParams().height);
        // Reset on every bind, so the tag matches the current position when MyShopListActivity
        // reads it on item click.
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
