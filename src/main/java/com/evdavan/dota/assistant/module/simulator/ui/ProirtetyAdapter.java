/*
 * Builds the rows of a list from a list of ProirtetyModel entries. Each row shows an image sized
 * to one fifth of the screen width, a name and a description, plus a spacer image shown only under
 * the last row. Rows are recycled: a ViewHolder holding the row's child views is stored as a tag
 * on the row, so later calls skip the lookups. The screenWidth field is written while a new row is
 * built and read when that row's image is loaded.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.simulator.bean.ProirtetyModel;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

/**
 * The Class ProirtetyAdapter.
 */
public class ProirtetyAdapter extends BaseAdapter {

    /**
     * Instantiates a new proirtety adapter.
     *
     * @param mContext         the m context
     * @param imageFetcher     the image fetcher
     * @param cdkeyList        the cdkey list
     */
    public ProirtetyAdapter(Activity mContext, ImageFetcherSizeOpen imageFetcher, List<ProirtetyModel> cdkeyList) {
        this.mContext = mContext;
        this.imageFetcher = imageFetcher;
        // The list is stored as given, so changes made through the caller's reference are what
        // getCount and getView read; it must not be null.
        this.goodsList = cdkeyList;
        // One inflater is created from the activity and reused for every new row.
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The m context.
     */
    private Activity mContext;

    /**
     * The image fetcher.
     */
    private ImageFetcherSizeOpen imageFetcher;

    /**
     * The list.
     */
    private List<ProirtetyModel> goodsList;

    /**
     * The screen width.
     */
    private int screenWidth;

    /**
     * The inflater.
     */
    private LayoutInflater inflater;

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return goodsList.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when entries before it are added
        // or removed.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The cast requires the layout's root to be a LinearLayout; inflating with no parent
            // means the root's own layout attributes are not applied against the list.
            convertView = (LinearLayout) inflater.inflate(R.layout.proirtety_item, null);
            // The screen width is measured only when a row is first built, then reused for sizing;
            // for example, 1080 px gives a 216 px square image.
            screenWidth = DeviceUtil.getScreenWidthInPixel(mContext);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.proitetylistImage);
            viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5));
            viewHolder.proitetyName = (TextView) convertView.findViewById(R.id.proitetyName);
            viewHolder.strengthText = (TextView) convertView.findViewById(R.id.strengthText);
            viewHolder.imageSpace = (ImageView) convertView.findViewById(R.id.imageSpace);
            // The holder is tagged under a key so a recycled row can give it back.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        ProirtetyModel model = goodsList.get(position);
        //是否是最后一个item
        if(position ==  goodsList.size() - 1) {
            // The spacer appears only under the final entry; with 5 items, only position 4 shows
            // it.
            viewHolder.imageSpace.setVisibility(View.VISIBLE);
        } else {
            // A recycled row may once have been the last one, so the spacer must be hidden
            // explicitly.
            viewHolder.imageSpace.setVisibility(View.GONE);
        }
        // For a null entry, a recycled row keeps whatever content it showed before.
        if(model != null){
            // The placeholder is set before each load because the fetcher is shared by all rows.
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            // The requested size matches the image view's one-fifth-width square.
            imageFetcher.loadImage(model.getGoodsImg(), viewHolder.imageView, screenWidth/5,screenWidth/5);
            viewHolder.proitetyName.setText(model.getGoodsName());
            viewHolder.strengthText.setText(model.getDescription());
        }
        return convertView;
    }

    /**
     * The Class ViewHolder.
     */
    static class ViewHolder {

        /**
         * The image view.
         */
        ImageView imageView;

        /**
         * The image space.
         */
        ImageView imageSpace;

        /**
         * The proitety name.
         */
        TextView proitetyName;

        /**
         * The strength num.
         */
        TextView strengthNum;

        /**
         * The strength text.
         */
        TextView strengthText;

        /**
         * The agility num.
         */
        TextView agilityNum;

        /**
         * The agility text.
         */
        TextView agilityText;

        /**
         * The intell num.
         */
        TextView intellNum;

        /**
         * The intell text.
         */
        TextView intellText;

        /**
         * The goods linear.
         */
        LinearLayout goodsLinear;

    }

}
