/*
 * Binds a list of cdkey welfare entries to a list view in which each row holds two entries, left
 * and right, each with a picture, a name and a remaining-count or over text. The constructor
 * computes one picture-area size from the screen width. getView applies that size to each newly
 * inflated row and passes it to the image fetcher. getView also stores each entry as the tag of
 * its clickable picture area, and onClick reads that tag back to open the detail screen for the
 * entry's welfareId. The adapter keeps the list it was given and reads it on every call, so
 * changes to that list show after notifyDataSetChanged.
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
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

public class WelfareCdkeyAdapter extends BaseAdapter implements
        View.OnClickListener {

    private Activity activity;
    private LayoutInflater inflater;
    private ImageFetcherSizeOpen imageFetcher;
    private List<WelfareCdkeyDetail> goodsList;
    private int itemUpLayoutWidth;
    private int itemUpLayoutHeight;

    public WelfareCdkeyAdapter(Activity mContext,
            ImageFetcherSizeOpen imageFetcher, List<WelfareCdkeyDetail> cdkeyList,
            int screenWidth) {
        this.activity = mContext;
        this.imageFetcher = imageFetcher;
        this.goodsList = cdkeyList;
        this.inflater = LayoutInflater.from(mContext);
        // Margin dimension counted twice, once for each side of the list.
        int listViewMarginSum = mContext.getResources().getDimensionPixelSize(
            R.dimen.welfare_listview_margin) * 2;
        // Inner item padding counted twice plus outer padding once; all of it is taken from the
        // screen width before splitting it between the two items.
        int itemPaddingSum = (mContext.getResources()
            .getDimensionPixelSize(R.dimen.welfare_item_padding_in) * 2)
                + mContext.getResources().getDimensionPixelSize(
                    R.dimen.welfare_item_padding_out);
        // Example: screenWidth 1080 with 40 px of margins and 40 px of padding gives (1080 - 40 -
        // 40) / 2 = 500 px per item.
        this.itemUpLayoutWidth = (screenWidth - listViewMarginSum - itemPaddingSum) / 2;
        // Height is two thirds of the width, computed in float and truncated, so a width of 500
        // gives 333.
        this.itemUpLayoutHeight = (int) ((itemUpLayoutWidth * 1.0f * 2 / 3));
    }

    // Each row shows two items side by side.
    @Override
    public int getCount() {
        int goodsListSize = goodsList.size();
        // Rounds up so an odd count still gets a final row: 5 entries give (5 + 1) / 2 = 3 rows,
        // the last with only a left item, and 4 entries give 2 rows.
        return goodsListSize != 0 ? (goodsList.size() + 1) / 2 : 0;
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
        ViewHolder viewHolder;
        // Row position 2 maps to entries 4 and 5.
        int leftPositionInGoodsList = position * 2;
        int rightPositionInGoodsList = leftPositionInGoodsList + 1;
        // Size and click listeners are set only when a row is first inflated; a recycled row keeps
        // them, so they are not set again below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.welfare_cdkey_list_item,
                null);
            viewHolder.leftUpLayout = (RelativeLayout) convertView
                .findViewById(R.id.welfare_item_left_up);
            viewHolder.leftUpLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemUpLayoutWidth, itemUpLayoutHeight));
            viewHolder.leftUpLayout.setOnClickListener(this);
            viewHolder.left_cdKeyIconImageView = (ImageView) convertView
                .findViewById(R.id.welfare_item_left_imageView);
            viewHolder.left_cdKeyNameTextView = (TextView) convertView
                    .findViewById(R.id.welfare_item_left_goodsNameTextView);
            viewHolder.left_introductionTextView = (TextView) convertView
                    .findViewById(R.id.welfare_item_left_statusTextView);
            viewHolder.rightLayout = (RelativeLayout) convertView
                    .findViewById(R.id.welfare_item_right);
            viewHolder.rightUpLayout = (RelativeLayout) convertView
                    .findViewById(R.id.welfare_item_right_up);
            viewHolder.rightUpLayout.setLayoutParams(new RelativeLayout.LayoutParams(itemUpLayoutWidth, itemUpLayoutHeight));
            viewHolder.rightUpLayout.setOnClickListener(this);
            viewHolder.right_cdKeyIconImageView = (ImageView) convertView
                    .findViewById(R.id.welfare_item_right_imageView);
            viewHolder.right_cdKeyNameTextView = (TextView) convertView
                    .findViewById(R.id.welfare_item_right_goodsNameTextView);
            viewHolder.right_introductionTextView = (TextView) convertView
                    .findViewById(R.id.welfare_item_right_statusTextView);
            // The holder is kept under a keyed tag, and recycled rows fetch it back instead of
            // repeating the findViewById lookups.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView
                .getTag(R.id.key_viewHolder);
        }
        // The left entry always exists, because getCount rounds up and so position * 2 stays below
        // the list size.
        WelfareCdkeyDetail leftGoodsDetail = goodsList
            .get(leftPositionInGoodsList);
        // Reset on every bind so that a recycled row opens the entry it now shows, not the one it
        // showed before.
        viewHolder.leftUpLayout.setTag(leftGoodsDetail);
        viewHolder.left_cdKeyNameTextView
            .setText(leftGoodsDetail.name);
        viewHolder.left_introductionTextView
                .setText(getWelfareStatusText(leftGoodsDetail));
        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
        imageFetcher.loadImage(leftGoodsDetail.picUrl,
            viewHolder.left_cdKeyIconImageView,itemUpLayoutWidth,itemUpLayoutHeight);
        // On an odd-sized list the last row has no right entry.
        if (rightPositionInGoodsList < goodsList.size()) {
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            WelfareCdkeyDetail rightGoodsDetail = goodsList
                .get(rightPositionInGoodsList);
            viewHolder.rightUpLayout.setTag(rightGoodsDetail);
            viewHolder.right_cdKeyNameTextView
                .setText(rightGoodsDetail.name);
            viewHolder.right_introductionTextView
                    .setText(getWelfareStatusText(rightGoodsDetail));
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(rightGoodsDetail.picUrl,
                viewHolder.right_cdKeyIconImageView,itemUpLayoutWidth,itemUpLayoutHeight);
        } else {
            // INVISIBLE rather than GONE keeps the empty right slot's space in the layout.
            viewHolder.rightLayout.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both picture areas share this listener and are told apart only by their tags.
        switch (v.getId()) {
        case R.id.welfare_item_left_up:
        case R.id.welfare_item_right_up:
            WelfareCdkeyDetail welfare = (WelfareCdkeyDetail) v.getTag();
            // A view that was never bound carries no entry, so the tap is ignored.
            if (welfare != null) {
                Intent intent = CdkeyDetailActivity.getStartIntent(activity,
                    welfare.welfareId);
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
            break;
        default:
            break;
        }
    }

    private String getWelfareStatusText(WelfareCdkeyDetail welfare) {
        // The formatted count shows only while the entry is not over and its count is above zero;
        // a count of 0 or below shows the over text even when isOver is false.
        return !welfare.isOver && welfare.left > 0 ? String.format(activity.getString(R.string.left_x_tag), welfare.left) : activity
                .getString(R.string.hasOver);
    }

    /**
     * Caches the views of one two-item row; rightLayout is the whole right slot, whose visibility
     * is switched, and rightUpLayout is its clickable picture area.
     */
    static class ViewHolder {
        RelativeLayout leftUpLayout;
        ImageView left_cdKeyIconImageView;
        TextView left_cdKeyNameTextView;
        TextView left_introductionTextView;
        RelativeLayout rightLayout;
        RelativeLayout rightUpLayout;
        ImageView right_cdKeyIconImageView;
        TextView right_cdKeyNameTextView;
        TextView right_introductionTextView;
    }
}
