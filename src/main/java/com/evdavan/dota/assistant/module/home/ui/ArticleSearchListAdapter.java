/*
 * Renders search results as rows with a title and an optional bracketed tag, reusing row views
 * through a ViewHolder. It reads the list it was given rather than a copy, so changes to that list
 * appear after notifyDataSetChanged.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;

import java.util.List;

public class ArticleSearchListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleModel> informations;
	private LayoutInflater inflater;

	public ArticleSearchListAdapter(Context context,
			List<ArticleModel> informations) {
		this.mContext = context;
		this.informations = informations;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return informations.size();
	}

	@Override
	public Object getItem(int position) {
		return informations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleModel information = informations.get(position);
		View view = getNoImageTypeView(position, convertView, parent,
					information);
		// The article URL goes in the row's plain tag, apart from the keyed holder tag.
		view.setTag(information.url);
		return view;
	}

	private View getNoImageTypeView(int position, View convertView,
			ViewGroup parent, ArticleModel information) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.dialog_article_search_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.information_title);
			viewHolder.tagTextView = (TextView) convertView
					.findViewById(R.id.information_tag);
			// Storing the holder under a key leaves the plain tag free for the URL set in getView.
			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag(R.id.key_viewHolder);
		}

		// An empty tag clears the text, so a recycled row does not show the tag of an
		// earlier article.
		if (!StringUtil.isNullOrEmpty(information.getTag())) {
			// Example: the tag Guide is shown as 【Guide】.
			viewHolder.tagTextView
					.setText("【" + information.getTag() + "】");
		} else {
			viewHolder.tagTextView.setText("");
		}
		// The title is set on every call, so a reused row always shows the current article.
		viewHolder.titleTextView.setText(information.title);
		return convertView;
	}

	static class ViewHolder {
		TextView titleTextView;
		TextView tagTextView;
	}
}
