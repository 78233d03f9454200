/*
 * Feeds a list of system notices to a list view. Each row shows the title, body, formatted
 * creation time and an unread marker taken from one SystemMessage, and row views are recycled
 * through a holder.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

public final class SystemMessageAdapter extends BaseAdapter {
	private List<SystemMessage> messages;
	private Context context;
	/**
	 * One formatter per adapter, giving year-month-day and 24-hour time down to the second.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SystemMessageAdapter(Context context, List<SystemMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null here, and getView skips filling the row in that case.
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Holder fields are injected once per inflated view and kept in its tag for later reuse.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context,"lib_item_system_message", "layout"),null);
			vh = new ViewHolder();
			ViewInjector.inject(vh, convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		SystemMessage message = (SystemMessage) getItem(position);
		// When there is no message, a recycled row keeps its previous contents.
		if(message != null){
			vh.titleView.setText(message.getTitle());
			vh.contentView.setText(message.getMessage());
			vh.timeView.setText(dateFormat.format(message.getCreateTime()));
			// The marker shows only for unread notices; hiding it in the other branch matters
			// because rows are recycled.
			if(!message.getReadState()){
				vh.tipsView.setVisibility(View.VISIBLE);
			}else{
				vh.tipsView.setVisibility(View.GONE);
			}
		}
			
		return convertView;
	}
	private final class ViewHolder{
		@Binding(name="lib_system_message_title", description="id")
		private TextView titleView;
		@Binding(name="lib_system_message_content", description="id")
		private TextView contentView;
		@Binding(name="lib_system_message_time", description="id")
		private TextView timeView;
		@Binding(name="tips_view", description="id")
		private ImageView tipsView;
	}
}
