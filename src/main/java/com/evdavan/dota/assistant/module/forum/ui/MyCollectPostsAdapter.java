/*
 * Binds each collected post to a row showing its title, reply count, and author with creation
 * time. It reads the list passed in by reference, so the owner refreshes rows by changing that
 * list and calling notifyDataSetChanged. Every row is tagged with its CollectPost for the owner's
 * click and context-menu handlers.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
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
import com.evdavan.dota.assistant.module.forum.bean.CollectPost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCollectPostsAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<CollectPost> posts;
	private SimpleDateFormat simpleDateFormat;
	
	
	public MyCollectPostsAdapter(Context mContext,List<CollectPost> posts) {
		this.mContext = mContext;
		this.posts = posts;
		inflater = LayoutInflater.from(mContext);
		// The pattern uses "HH", the 24-hour clock, so 09:30 and 21:30
		// display differently.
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
			convertView = inflater.inflate(R.layout.my_collect_posts_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.postTitleTextView);
			viewHolder.createTimeAndAuthorTextView = (TextView) convertView.findViewById(R.id.postCreateTimeAndAuthorTextView);
			viewHolder.repliesTextView = (TextView) convertView.findViewById(R.id.postRepliesTextView);
			// The holder goes under a keyed tag because the plain tag is later set to the
			// CollectPost, which the activity reads back.
			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
		}
		viewHolder.titleTextView.setText(ForumListAdapter.addImage2Title(mContext, post.convertToPost()));
		SpannableString msp = new SpannableString(mContext.getResources().getString(R.string.numbersReply) + "  " + post.getReplies());
		// Both spans run from character index 3 to the end, so the text after the first three
		// characters is drawn at 16 dip and in the fixed colour.
		msp.setSpan(new AbsoluteSizeSpan(16, true), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(0xff4677fe), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.repliesTextView.setText(msp);
		// createdate is multiplied by 1000L to give the milliseconds Date expects; the long
		// literal keeps the product from overflowing int, e.g. 1700000000 becomes 1700000000000.
		viewHolder.createTimeAndAuthorTextView.setText(post.getAuthor()+"     "+simpleDateFormat.format(new Date(post.getCreatedate()*1000L)));
		convertView.setTag(post);
		return convertView;
	}
	
	private static class ViewHolder{
		TextView titleTextView;
		TextView createTimeAndAuthorTextView;
		TextView repliesTextView;
	}

}
