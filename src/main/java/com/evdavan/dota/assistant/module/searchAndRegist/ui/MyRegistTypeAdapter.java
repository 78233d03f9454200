/*
 * Binds a list of RegistType subscription categories to ListView rows that show each category's
 * avatar, name and digest. Rows are recycled: the ViewHolder is stored under the key_viewHolder
 * tag, while the view's plain tag is set to the bound RegistType, so click handlers can read the
 * item from the row itself. The list is held by reference, so later changes to it appear after the
 * list is notified. Images load through the shared ImageFetcherSizeOpen.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

/*个人中心订阅中展示的标签adapter*/
public class MyRegistTypeAdapter extends BaseAdapter {
    private List<RegistType> registTypes;
    private ImageFetcherSizeOpen imageFetcherSizeOpen;
    private LayoutInflater inflater;

    public MyRegistTypeAdapter(Context context, List<RegistType> registTypes,
                               ImageFetcherSizeOpen imageFetcherSizeOpen) {
        this.registTypes = registTypes;
        this.imageFetcherSizeOpen = imageFetcherSizeOpen;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The list must not be null, because size() is called on it directly.
        return registTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the RegistType; callers get the item from the row's
        // plain tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegistType registType = registTypes.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A freshly inflated row is created, and its child views are looked up once and cached
            // in the holder.
            convertView = inflater.inflate(R.layout.person_center_regist_item, null);
            viewHolder.registImageView = (ImageView) convertView
                    .findViewById(R.id.person_center_item_regist_icon);
            viewHolder.registTypeNameTextView = (TextView) convertView
                    .findViewById(R.id.person_center_item_regist_name);
            viewHolder.registTypeDescriptionTextView = (TextView) convertView
                    .findViewById(R.id.person_center_item_regist_detail);
            // The holder goes under a keyed tag, so the plain setTag further down can hold the
            // RegistType without overwriting the holder.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        // The fetcher is shared, so its placeholder is set again before every load.
        imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
        // The requested size is the ImageView's current size, which stays 0 until the row has been
        // laid out.
        imageFetcherSizeOpen.loadImage(registType.subAvatar, viewHolder.registImageView,
                viewHolder.registImageView.getWidth(), viewHolder.registImageView.getHeight());
        viewHolder.registTypeNameTextView.setText(registType.subName);
        viewHolder.registTypeDescriptionTextView.setText(registType.subDigest);

        // Rebinding on each call keeps a recycled row's tag pointing at its current category.
        convertView.setTag(registType);
        return convertView;
    }

    /**
     * Caches the three child views of a row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView registImageView;
        TextView registTypeNameTextView;
        TextView registTypeDescriptionTextView;
    }
}
