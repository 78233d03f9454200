/*
 * Binds each Post to a list row showing its title, author, reply count and posting time, with an
 * icon before titles of quality or pinned posts. The constructor stores the caller's list
 * reference as it is, so the caller changes that list and then calls notifyDataSetChanged. Rows
 * are recycled through a ViewHolder kept in each view's tag. addImage2Title is static and needs
 * only a Context and a Post.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ForumListAdapter extends BaseAdapter {

    private List<Post> mPostList;
    private Context mContext;
    private LayoutInflater mInflater;

    public ForumListAdapter(Context context, List<Post> PostList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mPostList = PostList;
    }

    @Override
    public int getCount() {
        return mPostList.size();
    }

    @Override
    public long getItemId(int position) {
        // Always 0. ForumFragment reads posts from its own list by position rather than through
        // this adapter.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a holder tag is not reused, and a fresh row is inflated in its
        // place.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.fragment_forum_list_item, null);
            viewHolder = new ViewHolder();
            ViewMappingUtil.mapView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(addImage2Title(mContext, mPostList.get(position)));
        viewHolder.author.setText(mPostList.get(position).getAuthor());
        viewHolder.replyNumber.setText(mPostList.get(position).getCommentNum() + "条回复");
        // getTime is in seconds. Multiplying by 1000L makes the product a long, so large values do
        // not overflow int: 1,700,000,000 s becomes 1,700,000,000,000 ms. The format uses the
        // default time zone.
        viewHolder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mPostList.get(position).getTime() * 1000L)));
        return convertView;
    }

    class ViewHolder {
        @ViewMapping(id = R.id.forum_title)
        private TextView title;
        @ViewMapping(id = R.id.forum_author)
        private TextView author;
        @ViewMapping(id = R.id.forum_number)
        private TextView replyNumber;
        @ViewMapping(id = R.id.forum_time)
        private TextView time;
    }

    /**
     * 添加图标到title textview当中
     *
     * @param post
     */
    public static SpannableStringBuilder addImage2Title(Context context, Post post) {
        SpannableStringBuilder spanS;
        // Checked in this order so a post with both flags gets the single combined icon. Two
        // leading spaces are added: the ImageSpan replaces the first, and the second is the gap
        // before the title.
        if (post.isQuality() && post.isTopPost()) {                   // 精帖,置顶
            spanS = new SpannableStringBuilder("  " + post.getTitle());
            ImageSpan span = new ImageSpan(context, R.drawable.label_quality_top);
            spanS.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (post.isQuality()) {                                  // 精帖
            spanS = new SpannableStringBuilder("  " + post.getTitle());
            ImageSpan span = new ImageSpan(context, R.drawable.label_quality);
            spanS.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (post.isTopPost()) {                                  // 置顶
            spanS = new SpannableStringBuilder("  " + post.getTitle());
            ImageSpan span = new ImageSpan(context, R.drawable.label_top);
            spanS.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spanS = new SpannableStringBuilder(post.getTitle());
        }
        return spanS;
    }

}
