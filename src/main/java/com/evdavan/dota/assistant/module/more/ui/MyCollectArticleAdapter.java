/*
 * Renders collected articles as rows showing title, digest and formatted post time. It reads from
 * the list the caller passes in, so changes to that list show after notifyDataSetChanged. Each row
 * view caches its TextViews in a ViewHolder under the key R.id.key_viewHolder and carries its
 * model as its plain tag, which the activity reads for clicks and context menus.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.more.bean.CollectArticleModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCollectArticleAdapter extends BaseAdapter {
    private List<CollectArticleModel> posts;
    private Context mContext;
    private LayoutInflater inflater;
    private SimpleDateFormat simpleDateFormat;

    public MyCollectArticleAdapter(Context context, List<CollectArticleModel> posts) {
        this.mContext = context;
        this.posts = posts;
        inflater = LayoutInflater.from(mContext);
        // Formats times to the minute in the device's default time zone.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0; the activity takes each model from the row view's tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectArticleModel post = posts.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_collect_article_item, null);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.postTitleTextView);
            viewHolder.createTimeAndAuthorTextView = (TextView) convertView
                    .findViewById(R.id.postCreateTimeAndAuthorTextView);
            viewHolder.repliesTextView = (TextView) convertView
                    .findViewById(R.id.postRepliesTextView);

            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }

        viewHolder.titleTextView.setText(post.getTitle());

        // The post time is in seconds, and multiplying by 1000L does the arithmetic in long
        // milliseconds; for example, 1000000000 s becomes 1000000000000 ms.
        viewHolder.repliesTextView.setText(simpleDateFormat.format(new Date(post.getPostTime()*1000L)));

        // The digest goes into the view named for time and author.
        viewHolder.createTimeAndAuthorTextView.setText(post.getDigest());

        // The keyed tag and the plain tag are separate slots, so storing the model here leaves the
        // cached holder intact.
        convertView.setTag(post);

        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView createTimeAndAuthorTextView;
        TextView repliesTextView;
    }
}
