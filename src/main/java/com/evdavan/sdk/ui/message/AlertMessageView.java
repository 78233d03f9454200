/*
 * Shows one alert-style entry in the message list: the constructor inflates the alert layout
 * straight into this RelativeLayout and wires the annotated text field, and bind copies the
 * message text in.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 消息"提醒"item
 */
public final class AlertMessageView extends RelativeLayout implements MessageItem {
	private Context context;
	
	@Binding(name="lib_message_alert_info", description="id")
	private TextView alertInfoView;
	
	public AlertMessageView(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(ResourceUtils.getResourceId(this.context,"lib_item_message_alert", "layout"), this);
		// Injection has to follow inflation, because the annotated field is looked up in the
		// inflated tree.
		ViewInjector.inject(this, view);
	}
	
	@Override
	public final void bind(Session session, Message message, boolean hasPrevious, BaseAdapter baseAdapter) {
		// The session, previous-message flag and adapter play no part for alerts.
		alertInfoView.setText(message.getMessage());
	}
}
