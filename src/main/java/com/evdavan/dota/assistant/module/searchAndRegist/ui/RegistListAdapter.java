/*
 * Backs the subscription dialog list. Each row shows a RegistType's avatar, name and digest, plus
 * a check box that reflects isHasRegisted. The caller's click listener is attached to each check
 * box once, at inflation, and the box's tag is rebound to the current RegistType on every getView,
 * so the listener can tell which category was tapped even in a recycled row. changeRegistStatus
 * copies the subscribed flag from another instance onto the matching list entry, matched by subId,
 * and refreshes the list.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.List;

/**
 * Use:订阅dialog中的adapter
 */
public class RegistListAdapter extends BaseAdapter {
    private List<RegistType> registTypes;
    private ImageFetcherSizeOpen imageFetcherSizeOpen;
    private LayoutInflater inflater;
    private View.OnClickListener registCheckBoxListener;

    public RegistListAdapter(Context context, ImageFetcherSizeOpen imageFetcherSizeOpen, List<RegistType> registTypes, View.OnClickListener registCheckBoxListener) {
        inflater = LayoutInflater.from(context);
        this.imageFetcherSizeOpen = imageFetcherSizeOpen;
        this.registTypes = registTypes;
        this.registCheckBoxListener = registCheckBoxListener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return registTypes != null ? registTypes.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position; the RegistType is held in the row and check box tags instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegistType registType = registTypes.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.regist_listview_item, null);
            viewHolder.registTypeIconImageView = (ImageView) convertView.findViewById(R.id.registTypeIconImageView);
            viewHolder.registTypeNameTextView = (TextView) convertView.findViewById(R.id.registTypeNameTextView);
            viewHolder.registTypeDescriptionTextView = (TextView) convertView.findViewById(R.id.registTypeDescrptionTextView);

            viewHolder.registCheckBox = (CheckBox) convertView.findViewById(R.id.registBtn);
            // The listener is set only here, because a recycled row keeps it; which category was
            // tapped comes from the box's tag, not from this code.
            viewHolder.registCheckBox.setOnClickListener(registCheckBoxListener);
            convertView.setTag(R.id.key_viewHolder, viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
        imageFetcherSizeOpen.loadImage(registType.subAvatar, viewHolder.registTypeIconImageView, viewHolder.registTypeIconImageView.getWidth(), viewHolder.registTypeIconImageView.getHeight());
        viewHolder.registTypeNameTextView.setText(registType.subName);
        viewHolder.registTypeDescriptionTextView.setText(registType.subDigest);
        // The checked state is set on every bind, so a recycled box does not show the previous
        // category's state.
        viewHolder.registCheckBox.setChecked(registType.isHasRegisted);
        // The listener reads this tag to learn which category the tapped box belongs to.
        viewHolder.registCheckBox.setTag(registType);

        convertView.setTag(registType);
        return convertView;
    }

    static class ViewHolder {
        ImageView registTypeIconImageView;
        TextView registTypeNameTextView;
        TextView registTypeDescriptionTextView;
        CheckBox registCheckBox;
    }

    /*界面同步里，当订阅分类里的状态改变，需要在列表里同步反映出来*/
    public void changeRegistStatus(RegistType tempRegistType) {
        for (RegistType registTypeItem : registTypes) {
            if (registTypeItem.equals(tempRegistType)) {
                registTypeItem.isHasRegisted = tempRegistType.isHasRegisted;
                break;
            }
        }
        // The list is refreshed even when nothing matched, so visible rows rebind and their check
        // boxes follow the current flags.
        this.notifyDataSetChanged();
    }
}
