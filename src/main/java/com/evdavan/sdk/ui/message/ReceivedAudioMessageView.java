/*
 * Draws a received voice message and lets the user play it. initView inflates the incoming-audio
 * layout and makes the message bubble start playback through the shared AudioManager. bind records
 * the current message and adapter and sets the playing icon, and the listener callbacks update the
 * icon and refresh the list.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.AudioManager;
import com.evdavan.sdk.ui.view.AudioImageView;
import com.evdavan.sdk.util.ViewInjector;

/**
 *对方发声音消息的item
 */
public final class ReceivedAudioMessageView extends ReceivedMessageView implements AudioManager.AudioPlayerListener {
	//声音播放状态图片的imageview
	@Binding(name="lib_voice_palying_volumn_imageview", description="id")
	protected AudioImageView audioImage;
	private Message message;
	private BaseAdapter adapter;

	@Override
	protected final void initView() {
		View audioView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context,"lib_item_message_audio_other_to_me", "layout"), this);
		ViewInjector.injectAll(this, audioView);

		// The tap reads the message field at that moment, so a recycled row plays whatever message
		// was last bound to it.
		messageLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//点击播放声音消息
				AudioManager.getInstance().playAudio(context, message, ReceivedAudioMessageView.this);
			}
		});
	}
	public ReceivedAudioMessageView(Context context, boolean isGroup) {
		super(context,isGroup);
	}
	/**
	 * 绑定视图元素
	 */
	@Override
	public final void bind(Session session, Message message, boolean hasPrevious, BaseAdapter baseAdapter) {
		super.bind(session, message, hasPrevious, baseAdapter);
		this.message = message;
		this.adapter = baseAdapter;
		// The label is the audio length, a double-quote mark and 语音, so a length of 5 shows as
		// 5"语音.
		contentText.setText(message.getAudioLength()+"\"语音");
		//判断当前是否正在播放该消息
		Message playingMessage = AudioManager.getInstance().getPlayingMessage();
		// The comparison is by identity, so only the very Message object being played shows the
		// playing icon and rows rebound to other messages reset.
		if(playingMessage != null && playingMessage == this.message)
			audioImage.onPlayAudio();
		else
			audioImage.onStopAudio();
	}

	@Override
	public void onLoadingAudio() {
		audioImage.onLoadingAudio();
	}
	@Override
	public void onPlayAudio() {
		audioImage.onPlayAudio();
		// Refreshing the list rebinds the visible rows, so a row that was playing earlier goes
		// back to the stopped icon.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onStopAudio() {
		audioImage.onStopAudio();
		adapter.notifyDataSetChanged();
	} 
}
