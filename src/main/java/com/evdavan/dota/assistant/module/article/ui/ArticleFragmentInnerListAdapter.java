/*
 * Adapter that renders a shared list of ArticleModel rows in two layouts, one with a picture and
 * one with text only, chosen per row by isWithImageType. The picture size is worked out once in
 * the constructor from the screen width and dimension resources, then used for every image
 * request. Each layout keeps its views in a ViewHolder stored as a tag, so recycled rows skip the
 * lookups. The list is read live, so changes made by its owner appear after notifyDataSetChanged.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.util.TimeUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageWorkerSizeOpen;

import java.util.List;

public class ArticleFragmentInnerListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Image and text widths and the image height are set once by initImageItemParams and stay 0
	 * when the available width is not positive.
	 */
	private int withImageItemImageViewWidth;
	private int withImageItemImageViewHeight;
	private int withImageItemTextViewWidth;
	/**
	 * If the infomation has image
	 */
	private final static int TYPE_WITH_IMAGE = 0;
	/**
	 * If the infomation has no image
	 */
	private final static int TYPE_NO_IMAGE = 1;
	private ImageWorkerSizeOpen imageFetcher;
	private List<ArticleModel> informations;

	public ArticleFragmentInnerListAdapter(Context context,
			List<ArticleModel> informations, ImageWorkerSizeOpen imageFetcher,
			int screenWidth) {
		super();
		this.mContext = context;
		this.informations = informations;
		this.imageFetcher = imageFetcher;
		inflater = LayoutInflater.from(mContext);
		initImageItemParams(context, screenWidth);
	}

	private void initImageItemParams(Context context, int screenWidth) {
		// 可用宽度
		int localWidth = (int) (screenWidth
				- context
						.getResources()
						.getDimension(R.dimen.information_list_left_padding)
				* 2 - context.getResources().getDimension(
				R.dimen.information_list_item_padding)
				* 2);
		if (localWidth > 0) {
			// 图片宽度占可用宽度的14/31
			withImageItemImageViewWidth = (int) (localWidth * 1f * 14 / 31);
			// 文字宽度
			withImageItemTextViewWidth = localWidth - withImageItemImageViewWidth;
		}

		if (withImageItemImageViewWidth > 0) {
			// 图片的高宽比为4:7
			withImageItemImageViewHeight = (int) (withImageItemImageViewWidth
					* 1f * 4 / 7);
		}
	}

	@Override
	public int getCount() {
		// Reads the shared list each time, so rows added by its owner are counted once the list is
		// notified.
		return informations.size();
	}

	@Override
	public Object getItem(int position) {
		return informations.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids are not stable when rows are replaced.
		return position;
	}

	/**
	 * 条目类型总数
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE constants, since ListView keeps one recycle pool per value
		// returned by getItemViewType.
		return 2;
	}

	/**
	 * 按先后顺序，从0开始 Item的viewType， 对于有图片的资讯 布局就显示两列,
	 * 如果没有图片就直接显示1列
	 * 
	 */
	@Override
	public int getItemViewType(int position) {
		ArticleModel infomation = informations.get(position);
		// ListView hands getView only views of the same type for recycling, so each layout's
		// holder always matches the view it came from.
		if (infomation.isWithImageType()) {
			return TYPE_WITH_IMAGE;
		} else {
			return TYPE_NO_IMAGE;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前要显示的类型
		int currentType = this.getItemViewType(position);
		final ArticleModel infomation = informations.get(position);
		if (currentType == ArticleFragmentInnerListAdapter.TYPE_NO_IMAGE) {
			return getNoImageTypeView(position, convertView, parent, infomation);
		} else {
			return getWithImageTypeView(position, convertView, parent, infomation);
		}

	}

	private View getWithImageTypeView(int position, View convertView,
            ViewGroup parent, ArticleModel information) {
		ViewHolder viewHolder;
		// A new view gets its child views looked up once and stored under R.id.key_viewHolder; a
		// recycled view reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_article_inner_list_image_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.information_title);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.information_content);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.information_time);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.information_image);

			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
		}
		viewHolder.titleTextView.setText(information.title);
		
		// The digest is hidden when it is empty or only whitespace, and made visible again
		// otherwise, because a recycled view may have hidden it for an earlier row.
		if (TextUtils.isEmpty(information.digest.trim())) {
			viewHolder.contentTextView.setVisibility(View.GONE);
		} else {
			viewHolder.contentTextView.setVisibility(View.VISIBLE);
			viewHolder.contentTextView.setText(information.digest);
		}
		// Passes the current time together with postTime, so the shown text is fixed when the row
		// is bound.
		viewHolder.timeTextView.setText(TimeUtil.getFormatTime(System.currentTimeMillis(), information.postTime));
		// The text starts with two spaces; the ImageSpan replaces the first with the comment icon
		// and the second separates the icon from the count.
		SpannableStringBuilder commentstyle = new SpannableStringBuilder("  " + information.comment_count + "评论");
		
		ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.comment_icon);
		commentstyle.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.comment_count.setText(commentstyle);
		// The blank placeholder is shown in the ImageView until the picture arrives; the request
		// is sized to the width and height worked out in the constructor.
		imageFetcher.setLoadingImage(R.drawable.image_blank_large);
		imageFetcher.loadImage(
				information.picUrl, viewHolder.imageView,
				withImageItemImageViewWidth, withImageItemImageViewHeight);

		return convertView;
	
	}

    private View getNoImageTypeView(int position, View convertView,
            ViewGroup parent, ArticleModel information) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// The text-only layout has no picture, so the holder's imageView stays unset and no
			// image is requested.
			convertView = inflater.inflate(R.layout.fragment_article_inner_list_text_item, null);
			viewHolder = new ViewHolder();
			viewHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.information_title);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.information_content);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.information_time);
			convertView.setTag(R.id.key_viewHolder, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
		}

		viewHolder.titleTextView.setText(information.title);
		if (TextUtils.isEmpty(information.digest.trim())) {
			viewHolder.contentTextView.setVisibility(View.GONE);
		} else {
			viewHolder.contentTextView.setVisibility(View.VISIBLE);
			viewHolder.contentTextView.setText(information.digest);
		}
		viewHolder.timeTextView.setText(TimeUtil.getFormatTime(System.currentTimeMillis(), information.postTime));
		SpannableStringBuilder commentstyle = new SpannableStringBuilder("  " + information.comment_count + "评论");
		ImageSpan imageSpan = new ImageSpan(mContext, R.drawable.comment_icon);
		commentstyle.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		viewHolder.comment_count.setText(commentstyle);

		return convertView;
	}

	/**
	 * ArticleFragmentInnerListAdapter条目信息,静态类，优化listview减少内存
	 */
	static class ViewHolder {

		ImageView imageView;
		TextView titleTextView;
		TextView timeTextView;
		TextView contentTextView;
		TextView comment_count;
	}

}
