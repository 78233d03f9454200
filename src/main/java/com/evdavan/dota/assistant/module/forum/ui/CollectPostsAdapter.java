/*
 * Renders each CollectPost as a row with its title, creation time with author, and reply count. It
 * reads straight from the list it was given, so items the owner adds appear after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept under a keyed tag, which
 * leaves the plain tag free to carry the row's CollectPost for click handlers.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.forum.bean.CollectPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CollectPostsAdapter extends BaseAdapter {

    private static class ViewHolder{
        TextView titleTextView;
        TextView createTimeAndAuthorTextView;
        TextView repliesTextView;
    }
    
    private Context mContext;
    private LayoutInflater inflater;
    private List<CollectPost> posts;
    private SimpleDateFormat simpleDateFormat;

    public CollectPostsAdapter(Context context, List<CollectPost> posts){
        mContext = context;
        this.posts = posts;
        inflater = LayoutInflater.from(context);
        // One formatter is reused for all rows; getView runs on the UI thread, so calls never
        // overlap.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        return posts.size();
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
        CollectPost post = posts.get(position);
        ViewHolder viewHolder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.person_center_collect_posts_item, null);
            viewHolder = new ViewHolder();
            
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.postTitleTextView);
            viewHolder.createTimeAndAuthorTextView = (TextView) convertView.findViewById(R.id.postCreateTimeAndAuthorTextView);
            viewHolder.repliesTextView = (TextView) convertView.findViewById(R.id.postRepliesTextView);
            
            // Stored under a key rather than the plain tag, because the plain tag is overwritten
            // with the post further down.
            convertView.setTag(R.id.key_viewHolder, viewHolder);  
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        
        viewHolder.titleTextView.setText(ForumListAdapter.addImage2Title(mContext,
                post.convertToPost()));
        
        viewHolder.repliesTextView.setText(post.getReplies() + "条回复");
        // createdate is treated as seconds and multiplied by 1000 to get the milliseconds Date
        // expects; for example, 1,000 becomes 1,000,000 ms.
        viewHolder.createTimeAndAuthorTextView.setText(
                simpleDateFormat.format(new Date(post.getCreatedate() * 1000)) + 
                "  " + post.getAuthor());
        
        // The activity reads this tag on item click and long-press to find the row's post, so it
        // must be set on every call, including recycled views.
        convertView.setTag(post);
        
        return convertView;
    }
}
