/*
 * Binds a list of MyWelfareInfo into rows of icon, name and address text with a copy button. The
 * adapter itself is every button's click listener: each button carries its row's MyWelfareInfo as
 * a tag, and a click copies that item's address to the clipboard and shows a toast naming the
 * item. Row views are recycled through a ViewHolder kept under key_viewHolder, and the row's plain
 * tag holds its item.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.more.bean.MyWelfareInfo;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * 个人中心--我的奖品
 */
public class PersonCenterCdkeyAdapter extends BaseAdapter implements
        View.OnClickListener {
    private Context mContext;
    /**
     * This is the android.text ClipboardManager, whose setText takes plain text.
     */
    private ClipboardManager clipboardManager;
    private LayoutInflater inflater;
    private ArrayList<MyWelfareInfo> giftCertificatesData;
    private ImageFetcherSizeOpen imageFetcherSizeOpen;

    public PersonCenterCdkeyAdapter(Context context,
            ArrayList<MyWelfareInfo> gifts,
            ImageFetcherSizeOpen imageFetcherSizeOpen) {
        this.mContext = context;
        this.giftCertificatesData = gifts;
        this.imageFetcherSizeOpen = imageFetcherSizeOpen;
        inflater = LayoutInflater.from(context);
        // Looked up once here and reused for every copy click.
        clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public int getCount() {
        return giftCertificatesData.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyWelfareInfo gift = giftCertificatesData.get(position);
        ViewHolder viewHolder = null;
        // A recycled view reuses the holder from its keyed tag; only a null convertView is
        // inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.person_center_cdkeys_item, null);
            viewHolder.cdkeysIconImageView = (ImageView) convertView
                    .findViewById(R.id.person_center_item_cdkey_icon);
            viewHolder.cdkeysNameTextView = (TextView) convertView
                    .findViewById(R.id.person_center_item_cdkey_name);
            viewHolder.cdkeysDetailTextView = (TextView) convertView
                    .findViewById(R.id.person_center_item_cdkey_detail);
            viewHolder.copyButton = (Button) convertView
                    .findViewById(R.id.person_center_item_cdkey_copyBtn);
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        imageFetcherSizeOpen.setLoadingImage(R.drawable.image_blank_large);
        // The target size is the image view's current width and height, read at bind time.
        imageFetcherSizeOpen.loadImage(gift.icon,
                viewHolder.cdkeysIconImageView,
                viewHolder.cdkeysIconImageView.getWidth(),
                viewHolder.cdkeysIconImageView.getHeight());
        viewHolder.cdkeysNameTextView.setText(gift.name);
        viewHolder.cdkeysDetailTextView.setText(gift.address);
        // The button's tag carries the item so the shared onClick knows which row was pressed; it
        // is set on every bind because buttons are recycled.
        viewHolder.copyButton.setTag(gift);
        // One listener instance, this adapter, serves every row.
        viewHolder.copyButton.setOnClickListener(this);

        convertView.setTag(gift);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the copy button's id is handled; other ids do nothing.
        switch (v.getId()) {
        case R.id.person_center_item_cdkey_copyBtn:
            MyWelfareInfo prize = (MyWelfareInfo) v.getTag();
            // The address field is what gets copied, and the toast reports it as that item's
            // activation code.
            String keyCode = prize.address;
            clipboardManager.setText(keyCode);
            Toast.makeText(mContext, prize.name + "激活码已经复制！", Toast.LENGTH_SHORT)
                    .show();
            break;
        default:
            break;
        }
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        ImageView cdkeysIconImageView;
        TextView cdkeysNameTextView;
        TextView cdkeysDetailTextView;
        Button copyButton;
    }

}
