/*
 * Adapts a list of gallery items to rows of the "lib_item_gallery" layout, reusing recycled row
 * views through a holder stored as each view's tag. Only items of type 0 get content: a delete
 * control that reports the row position to the registered listener, and a 150x150 thumbnail
 * decoded once per file path and then served from an in-memory map. The listener can be set or
 * replaced at any time, because clicks read the field when they happen rather than when the row is
 * bound.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.HashMap;

public final class GalleryAdapter2 extends BaseAdapter {
    private Context context;

    private ArrayList<GalleryItem> galleryItems;

    /**
     * Overwritten on every getView call with the holder of the row being bound, so it only
     * describes that row during the call.
     */
    private GalleryViewHolder holder;

    private GalleryItemClickListener itemClickListener;

    /**
     * Keyed by file path and never cleared while the adapter lives, so two items with the same
     * path share one decoded bitmap.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public GalleryAdapter2(Context context, ArrayList<GalleryItem> galleryItems) {
        super();
        this.context = context;
        this.galleryItems = galleryItems;
    }

    public void setOnItemClickListener(GalleryItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return galleryItems.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout id is looked up by resource name at run time, and the row is inflated
            // without a parent.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_gallery", "layout"), null);
            holder = new GalleryViewHolder();
            // Fills the holder's @Binding fields from the views whose ids are named in the
            // annotations.
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        if (galleryItems != null) {
            GalleryItem item = galleryItems.get(position);
            if (item != null) {
                switch (item.getType()) {
                    case 0:
                        // A new listener is attached on each bind, so a recycled row reports its
                        // current position rather than the one it was first created for.
                        holder.deleteButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemClickListener != null) {
                                    // The listener is read at click time, so clicks before
                                    // setOnItemClickListener do nothing.
                                    itemClickListener.onItemClick(position);
                                }
                            }
                        });

                        String filePath = galleryItems.get(position).getFilePath();
                        // First sight of a path decodes and stores the bitmap; later binds of the
                        // same path, including after scrolling back, reuse the stored one.
                        if (!bitmapCache.containsKey(filePath)) {
                            // 按 150x150 解码缩略图并缓存
                            Bitmap bitmap = BitmapUtil.decodeBitmap(filePath, 150, 150);
                            holder.thumbnail.setImageBitmap(bitmap);
                            bitmapCache.put(filePath, bitmap);
                        } else {
                            holder.thumbnail.setImageBitmap(bitmapCache.get(filePath));
                        }
                        break;

                    // Rows of any other type are returned without rebinding, so a recycled view
                    // keeps its previous thumbnail and click listener.
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    public interface GalleryItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Fields are filled by ViewInjector from the id names "lib_image" and "lib_delete".
     */
    private final class GalleryViewHolder {
        @Binding(name = "lib_image", description = "id")
        private ImageView thumbnail;

        @Binding(name = "lib_delete", description = "id")
        private TextView deleteButton;
    }
}
