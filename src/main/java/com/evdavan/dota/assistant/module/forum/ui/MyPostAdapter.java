/*
 * Fills the rows of a list of posts from a list of Post beans held by reference, showing the
 * title, the reply count, and the author with a time text from TimeUtil. When built with
 * isHasRedDot true, posts marked as having new replies get a red-dot drawable to the left of their
 * title. Rows are reused through a ViewHolder kept under a keyed tag, while the plain tag carries
 * the row's Post.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.util.TimeUtil;

import java.util.List;

public class MyPostAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;
    private List<Post> posts;
    private boolean isHasRedDot;

    public MyPostAdapter(Context context, LayoutInflater inflater, List<Post> posts, boolean isHasRedDot) {
        this.mContext = context;
        this.inflater = inflater;
        this.posts = posts;
        this.isHasRedDot = isHasRedDot;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_posts_list_item, null);
            viewHolder.postTitleTextView = (TextView) convertView.findViewById(R.id.postsTitle);
            viewHolder.postReplyTimeUserTextView = (TextView) convertView.findViewById(R.id.timeAndReplyUserName);
            viewHolder.postReplyNumbersTextView = (TextView) convertView.findViewById(R.id.replyNumbers);
            // A keyed tag keeps the holder apart from the plain tag, which is set to the Post on
            // each binding.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }
        Post post = posts.get(position);
        // The tag is reset on every call, so a recycled row always carries the post it now shows.
        convertView.setTag(post);
        if (isHasRedDot) {
            if (post.isHasNewReply()) {
                Drawable NewReplyDrawable = mContext.getResources().getDrawable(R.drawable.game_reddot);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without this the dot would have empty bounds and not
                // appear.
                NewReplyDrawable.setBounds(0, 0, NewReplyDrawable.getMinimumWidth(), NewReplyDrawable.getMinimumHeight());
                viewHolder.postTitleTextView.setCompoundDrawables(NewReplyDrawable, null, null, null);
            }else {
                // Clearing is needed because rows are recycled: a view that last showed a post
                // with new replies would otherwise keep the dot.
                viewHolder.postTitleTextView.setCompoundDrawables(null, null, null, null);
            }
        }
        viewHolder.postTitleTextView.setText(post.getTitle());
        SpannableString msp = new SpannableString(mContext.getResources().getString(R.string.numbersReply) + "  " + post.getCommentNum());
        // The spans run from index 3 to the end, enlarging and colouring everything after the
        // first three characters.
        msp.setSpan(new AbsoluteSizeSpan(16, true), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(0xff4677fe), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.postReplyNumbersTextView.setText(msp);
        // The current time is passed along with the post's time, so TimeUtil can format the text
        // shown after the author.
        viewHolder.postReplyTimeUserTextView.setText(post.getAuthor() + "     " + TimeUtil.getFormatTime(System.currentTimeMillis(), post.getTime()));
        return convertView;
    }

    static class ViewHolder{
        TextView postTitleTextView;
        TextView postReplyTimeUserTextView;
        TextView postReplyNumbersTextView;
    }
}
