/*
 * Shows a one-to-one or group chat conversation, loads its history and sends text and voice
 * messages. Setup runs onInitData, then onInitRequest, which fetches messages from the server,
 * stores them through ChatDataManager and rebuilds the list from the local database. Sends build
 * an ApiRequest, and SendCallback moves the message through its send states and writes the result
 * back. One main-thread Handler carries both keyboard-resize messages (what 0 and 1) and the
 * voice-recording commands. The session, the message lists and the recording fields are shared by
 * all of these paths.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.login.AudioManager;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.view.ChatListView;
import com.evdavan.sdk.ui.view.CustomVoiceMessageView;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageFragment extends BaseFragment2 implements ResizeLayout.OnResizeListener{
	
	static final String TAG = MessageFragment.class.getSimpleName();
	
	/**
	 * Filled by ViewInjector.inject in onInitView from the layout's ids, so these views are null
	 * until then.
	 */
	@Binding(name = "lib_message_listview", description = "id")
	private ChatListView listView;
	@Binding(name = "lib_no_content_layout", description = "id")
	private View emptyView;
	@Binding(name = "lib_message_send", description = "id")
	Button sendButton;
	@Binding(name = "lib_reply_edit", description = "id")
	EditText inputEdit;
	@Binding(name = "lib_voice_to_keyboard_textview", description = "id")
	TextView voiceToKeyboardText;
	@Binding(name = "lib_keyboard_to_voice_textview", description = "id")
	TextView keyboardToVoiceText;
	@Binding(name = "lib_send_voice_message_button", description = "id")
	Button voiceButton;
	
	/**
	 * 录音动画
	 */
	private CustomVoiceMessageView voiceView;
	
	MessageActionListener adapter;
	String toUserId;
	private String toUserName;
	Session session;
	/**
	 * 携带会话进入
	 */
	public static final int COMEFROM_OTHERS = 0;
	/**
	 * Older messages read from the database; loadMessages rebuilds messages as this list followed
	 * by the session's own messages.
	 */
	List<Message> historyMessages = new ArrayList<Message>();
	List<Message> messages = new ArrayList<Message>();
	/**
	 * Becomes false after the first empty older-page fetch and never turns true again.
	 */
	boolean hasMore = true;
	/**
	 * Server id of the newest fetched message written by another user; saved for the session in
	 * onDestroy only when above zero.
	 */
	private long lastOtherMessageId;
	
	/**
	 * Defaults to 0, which equals COMEFROM_OTHERS, so a fragment with no arguments takes the
	 * session path with a null session.
	 */
	int comeFrom = 0;
	
	/**
	 * 录音文件的文件路径
	 */
	private String voiceFilePath;
	
	@Override
	protected void onInitData() {
		
		// Added to the window's decor view so the recording animation floats over the whole screen
		// rather than inside the list layout.
		voiceView = new CustomVoiceMessageView(mContext);
		((ViewGroup)getActivity().getWindow().getDecorView()).addView(voiceView);
		voiceView.setVisibility(View.INVISIBLE);
		
		if(getArguments() != null) {
			comeFrom = getArguments().getInt("comeFrom");
			
			// With COMEFROM_OTHERS the session arrives ready; otherwise only the target user is
			// known and the session is looked up or created later.
			if(comeFrom == COMEFROM_OTHERS) {
				session = getArguments().getParcelable("session");
			} else {
				toUserId = getArguments().getString("toUserId");
				toUserName = getArguments().getString("toUserName");
			}
		}
		
		setIsSameLayoutBetweenLandAndPort(false);
		
		adapter = new MessageActionListener(mContext, messages);
		voiceFilePath = StorageUtil.getEvdavanDir(mContext) + "evdavan_sdk_message_voice";
	}
	
	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		
		// The 10 ms timer fires on a Timer thread, so the work is posted to the main-thread
		// handler before touching views.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Shows what the database already holds before the network result arrives.
						loadMessages(true, 0);
						final Account account = mCorePlatform.getAccount(mContext);
						if(account != null) {
							ApiRequest request = new ApiRequest.Builder()
								.setUrl(getResString("MessageDetailFragment_3"))
								.setCallback(new LoadCallback())
								.setOperation(new RequestExecutor.NetworkOperation() {
									
									@Override
									public StandardBaseResult onExecuteEvdavanNetworkInterface() {
										ApiClient client = new ApiClient(mContext);
										StandardBaseResult result = null;
										// Without a session it is first fetched by user id; a
										// non-zero code returns that result instead of fetching
										// messages.
										if(comeFrom != COMEFROM_OTHERS){
											result = client.getSessionByUids(account, toUserId);
											if(result.getCode() != 0) {
												return result;
											}
											session = (Session)result.getResult();
										}
										
										// Fetches 300 messages when the session has no unread
										// messages and 50 when it does.
										if(!ChatDataManager.getInstance(mContext).hasUnreadMessages(account, session)) {
											result = client.getMessages(account, session.getSessionId(), 300);
										} else {
											result = client.getMessages(account, session.getSessionId(), 50);
										}
										
										return result;
									}
								})
							.build();
							
							RequestExecutor.getInstance().sendRequest(mContext, request);
						}
					}
				});
			}
		}, 10);
	}
	
	@Override
	protected void onInitTitle(boolean useWhiteTitle) {
		super.onInitTitle(true);
		
		mTitleLayout.setReturnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_chatmessage_selector"));
		
		updateTitle();
	}

	@Override
	protected View onInitView(View vMainView) {
		mFragmentRootView.setOnResizeListener(this);
		
		View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_message_list"), null);
		ViewInjector.inject(this, view);
		
		listView.setRefreshEnable(false);
		
		adapter.setActionListener(new MessageActionListener.ActionCallback() {
			@Override
			public void onMessageClick(final Message message) {
				// Only failed messages (send state 1) are resent, and only while the network is
				// connected; type 1 is voice, type 0 is text.
				if(message != null && message.getSendState() == 1 &&
					NetworkUtil2.getInstance(mContext).isConnected()) {
					if(message.getMessageType() == 1) {
						Account account = mCorePlatform.getAccount(mContext);
						if(account != null) {
							sendVoiceMessage(mContext, account, message);
						}
					} else if(message.getMessageType() == 0) {
						sendTextMessage(message);
					}
				}
			}
			
			@Override
			public void onMessageLongClick(final Message message) {
				// Long press on a failed message offers deletion from both the list and the
				// database.
				if(message != null && message.getSendState() == 1) {
					showConfirmDialog(getResString("MessageDetailFragment_1"), new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	messages.remove(message);
	                    	ChatDataManager.getInstance(mContext).deleteMessage(
	                    			mCorePlatform.getAccount(mContext), message);
	                    	finishLoad(false, 0);
	                    	adapter.notifyDataSetChanged();
	                    }
	                });
				}
			}
		});
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
		listView.setHasMore(hasMore);
		listView.setSelection(messages.size());
		listView.setOnRefreshListener(new ChatListView.RefreshListener() {
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void more() {
				// The first list entry is the oldest, so its id anchors the query for older
				// messages; 0 is passed when the list is empty.
				long messageId = 0;
				if(!messages.isEmpty()) {
					messageId = messages.get(0).getMessageId();
				}
				List<Message> moreMessages = ChatDataManager.getInstance(mContext).getMessages(
						mCorePlatform.getAccount(mContext), session, messageId);
				if(moreMessages == null || moreMessages.isEmpty()) {
					if(hasMore) {
						hasMore = false;
						ToastUtil.show(mContext, getResString("MessageDetailFragment_no_more_message"));
						finishLoad(false, 0);
					}
					return ;
				}
				// Keeps the view near where the reader was: with 20 older messages prepended,
				// selection 19 lands on the last of them, just above the previous top.
				int selection = moreMessages.size() - 1;
				historyMessages.addAll(0, moreMessages);
				loadMessages(false, selection);
			}
		});
		listView.setScrollListener(new ChatListView.IScrollListener() {
			@Override
			public void onScroll() {
				hiddenInputKeyboard();
			}
		});
		
		keyboardToVoiceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendButton.setVisibility(View.VISIBLE);
				voiceToKeyboardText.setVisibility(View.VISIBLE);
				keyboardToVoiceText.setVisibility(View.GONE);
				voiceButton.setVisibility(View.GONE);
				inputEdit.setVisibility(View.VISIBLE);
			}
		});
		
		voiceToKeyboardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenInputKeyboard();
				sendButton.setVisibility(View.GONE);
				voiceToKeyboardText.setVisibility(View.GONE);
				keyboardToVoiceText.setVisibility(View.VISIBLE);
				voiceButton.setVisibility(View.VISIBLE);
				inputEdit.setVisibility(View.GONE);
			}
		});
		
		voiceButton.setOnClickListener(null);
		// Touches are passed to the handler as recording commands: down starts, up stops and
		// sends, cancel or any other action stops without sending, move is ignored.
		voiceButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.debug(TAG, "event1:" + (event.getAction()&MotionEvent.ACTION_MASK));
				// While a finished recording is still being saved, every touch is consumed so a
				// new recording cannot start.
				if(savingToCache) {
					Logger.debug(TAG, "event2:" + (event.getAction()&MotionEvent.ACTION_MASK));
					return true;
				}
				
				Logger.debug(TAG, "event3:" + (event.getAction()&MotionEvent.ACTION_MASK));
				switch(event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					handler.sendEmptyMessage(START_VOICE_RECORDING);
					break;
				case MotionEvent.ACTION_UP:
					handler.sendEmptyMessage(STOP_VOICE_RECORDING);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
					handler.sendEmptyMessage(FINAL_STOP_VOICE_RECORDING);
					break;
				default:
					handler.sendEmptyMessage(FINAL_STOP_VOICE_RECORDING);
					break;
				}
				return false;
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Account account = mCorePlatform.getAccount(mContext);
				// Accounts whose platform is -1 may not send messages.
				if(account != null && account.getPlatform() == -1){
					ToastUtil.show(mContext, getResString("function_temp_account_limit"));
					return;
				}
				final String content = inputEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(mContext, getResString("MessageDetailFragment_2"));
					return ;
				}
				// The limit is checked on the trimmed text, so 1000 characters plus surrounding
				// spaces still passes.
				if (content.length() > 1000) {
					ToastUtil.show(mContext, getResString("MessageDetailFragment_length_limit"));
					return ;
				}
				
				if(account != null) {
					inputEdit.setText("");
					final Message message = createMessage(account);
					message.setMessage(content);
					
					sendTextMessage(message);
				}
			}
		});
		
		// Restores the draft saved by onBackPressed for this session.
		if (session != null) {
			String content = PreferenceStore.getInstance().getMessageStore().getDraft(mContext, session.getSessionId());
			if (!TextUtils.isEmpty(content)) {
				inputEdit.setText(content);
			}
		}
		
		updateEmptyView();
		return view;
	}
	
	private Message createMessage(Account account) {
		final Message message = new Message();
		if(session != null) {
			message.setSessionId(session.getSessionId());
		}
		// A negative id from the clock marks a local, not yet confirmed message; applySendResult
		// replaces it with the server id.
		message.setMessageId(-System.currentTimeMillis());
		message.setNickname(account.getNick());
		message.setAuthorId(account.getUserId());
		message.setHeadImg(account.getAvatar());
		// Send states as used here: -1 just created, 2 in flight, 0 sent, 1 failed.
		message.setSendState(-1);
		message.setCreateTime(System.currentTimeMillis());
		
		return message;
	}
	
	final void sendVoiceMessage(final Context context, final Account account, final Message message) {
		ApiRequest request = new ApiRequest.Builder()
			.setCallback(new SendCallback(message))
			.setOperation(new RequestExecutor.NetworkOperation() {
				@Override
				public StandardBaseResult onExecuteEvdavanNetworkInterface() {
					ApiClient apiClient = new ApiClient(context);
					// The recording is looked up in the audio cache by the message's id, where
					// saveAudioAsync stored it.
					String filePath = CacheManager.getInstance(mContext).getAudioCache()
							.getFilePath("audio", String.valueOf(message.getMessageId()));
					// With no session yet, the first voice message goes through
					// sendMessageToSession with the target user id.
					if(session == null) {
						return apiClient.sendMessageToSession(account, toUserId, 
								filePath, message);
					} else {
						return apiClient.sendVoiceMessage(account, session.getSessionId(), 
								filePath, message.getAudioLength());
					}
				}
			})
			.build();
		RequestExecutor.getInstance().sendRequest(context, request);
	}
	
	private void sendTextMessage(final Message message) {
		ApiRequest request = new ApiRequest.Builder()
			.setCallback(new SendCallback(message))
			.setOperation(new RequestExecutor.NetworkOperation() {
				@Override
				public StandardBaseResult onExecuteEvdavanNetworkInterface() {
					ApiClient apiClient = new ApiClient(mContext);
					// With no session yet, the first text message creates the session on the
					// server.
					if(session == null) {
						return apiClient.createSessionWithMessage(mCorePlatform.getAccount(mContext), toUserId, 
								message.getMessage());
					} else {
						return apiClient.sendTextMessage(mCorePlatform.getAccount(mContext), session.getSessionId(), 
								message.getMessage());
					}
				}
			})
		.build();
		RequestExecutor.getInstance().sendRequest(mContext, request);
	}
	
	/**
	 * 更新消息的发送状态并刷新列表
	 */
	private void updateSendState(int state, Message message) {
		message.setSendState(state);
		// Without a session nothing is written to the database; only the in-memory list and the
		// views change.
		if(session != null) {
			ChatDataManager.getInstance(mContext).updateSession(mCorePlatform.getAccount(mContext), session);
			// Failed and sent messages are stored, so failed ones survive to be resent or deleted;
			// in-flight ones are not.
			if(state == 0 || state == 1) {
				ChatDataManager.getInstance(mContext).saveMessage(mCorePlatform.getAccount(mContext), message);
			}
			if(state == 0) {
				session.setLastMessage(message);
				ChatDataManager.getInstance(mContext).saveLastMessage(
						mCorePlatform.getAccount(mContext), session, message);
			}
		}
		// The same Message object passes through several states, so it is added only the first
		// time.
		if(!messages.contains(message)) {
			messages.add(message);
		}
		refreshAdapter();
		// Resetting the adapter and scrolling to messages.size() keeps the newest message in view.
		listView.setAdapter(adapter);
		listView.setSelection(messages.size());
		updateEmptyView();
		updateTitle();
		hiddenInputKeyboard();
	}
	
	/**
	 * 用服务器返回的消息更新本地临时消息
	 */
	private void applySendResult(StandardBaseResult result, Message message) {
		Message lastMessage;
		// A first message to a user returns a Session whose last message is the one just sent;
		// adopting it routes later sends through the session.
		if(session == null) {
			session = (Session)result.getResult();
			lastMessage = session.getLastMessage();
		} else {
			lastMessage = (Message)result.getResult();
		}
		if(lastMessage != null) {
			// Removes the locally stored copy kept under the temporary negative id before the
			// server id is applied.
			if(message.getMessageId() < 0) {
				ChatDataManager.getInstance(mContext).deleteMessage(
						mCorePlatform.getAccount(mContext), message);
			}
			message.setMessageId(lastMessage.getMessageId());
			message.setSessionId(session.getSessionId());
			// Keeps the local text when the server returns an empty one.
			if(!TextUtils.isEmpty(lastMessage.getMessage())) {
				message.setMessage(lastMessage.getMessage());
			}
			message.setCreateTime(lastMessage.getCreateTime());
			message.setMessageType(lastMessage.getMessageType());
		}
	}

	final void loadMessages(boolean startLoad, int selection) {
		Account account = mCorePlatform.getAccount(mContext);
		// Does nothing until a session exists, so a new conversation shows only what is sent from
		// it.
		if(account == null || session == null) {
			return ;
		}
		
		// The list object itself is kept because the adapter was built around it; only its
		// contents are replaced.
		messages.clear();
		if(startLoad) {
			// On a start load the history restarts from the newest page (anchor 0); otherwise
			// pages prepended by more() are kept.
			historyMessages = ChatDataManager.getInstance(mContext).getMessages(
					account, session, 0);
		}
		if(historyMessages != null) {
			messages.addAll(historyMessages);
		}
		
		List<Message> sessionMessages = ChatDataManager.getInstance(mContext).getSessionMessages(
				account, session);
		if(sessionMessages != null) {
			messages.addAll(sessionMessages);
		}
		
		refreshAdapter();
		listView.setAdapter(adapter);
		finishLoad(startLoad, selection);
		
		updateTitle();
	}
	
	private void updateTitle() {
		if(session != null) {
			mTitleLayout.setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
		            args.putParcelable("session", session);
		            switchFragment(GroupChatInfoFragment.class, args);
				}
			});
			// Session type 2 shows the subject as title, any other type the other user's name.
			if(session.getSessionType() == 2) {
	            mTitleLayout.setTitle(session.getSubject());
	        } else {
	        	mTitleLayout.setTitle(session.getToUserName());
	        }
		} else if(!TextUtils.isEmpty(toUserName)) {
			mTitleLayout.setTitle(toUserName);
		}
	}

	final void finishLoad(boolean startLoad, int selection) {
		listView.setHasMore(hasMore);
		if (startLoad) {
			listView.onRefreshComplete();
			listView.setSelection(messages.size());
		} else {
			listView.onGetMoreComplete();
			// A selection of 0 leaves the scroll position untouched.
			if (selection != 0) {
				listView.setSelection(selection);
			}
		}
		updateEmptyView();
	}
	
	private void refreshAdapter() {
		if(session != null) {
			adapter.setSession(session);
			adapter.setHasNewMessage(session.isHasNewMessage());
		}
	}
	
	private void updateEmptyView() {
		if(messages!= null && !messages.isEmpty()){
			emptyView.setVisibility(View.INVISIBLE);
		}
		else {
			emptyView.setVisibility(View.VISIBLE);	
		}
	}
	
	private void startVoiceRecording() {
		voiceButton.setText("松开结束");
        // Hidden while recording so it does not show behind the recording animation;
        // finishVoiceRecording restores it.
        emptyView.setVisibility(View.INVISIBLE);
        
        speakStartTime = System.currentTimeMillis();
        //开始录制语音
        AudioManager.getInstance().startRecording(mContext, voiceFilePath, adapter);
        // Baseline for updateVoiceRunnable, which treats a length that has not grown since the
        // last poll as missing permission.
        speakingTimeLength = AudioManager.getInstance().getFileLength();
        
        voiceView.playAudioAnimation();
		
		// Starts polling length and volume every 300 ms.
		handler.postDelayed(updateVoiceRunnable, 300);
	}
	
	/**
	 * 结束录音，send 为 true 时保存并发送录音
	 */
	private void finishVoiceRecording(boolean send) {
		voiceButton.setText("按住说话");
        updateEmptyView();
		
		stopVoiceRecording();
		
		// Whole seconds since the press; for example 2.5 s gives 2.
		long interval = (System.currentTimeMillis() - speakStartTime)/1000;
        
        final Account account = mCorePlatform.getAccount(mContext);
		// A recording is sent only when it lasted at least one second by the clock and its
		// reported length is at least 1000; for example length 2400 gives an audio length of 2.
		if(send && account != null && interval >= 1 
				&& speakingTimeLength >= 1000) {
			if(account.getPlatform() == -1) {
				ToastUtil.show(mContext, getResString("function_temp_account_limit"));
				return ;
			}
			
			// Set before the async save so onTouch ignores new presses until onSaved clears it.
			savingToCache = true;
			
			Logger.debug(TAG, "isOnSavingToCache:" + savingToCache + ", mSpeakingTimeLength:" + speakingTimeLength);
			
			final Message message = createMessage(account);
			message.setMessageType(1);
            message.setAudioLength(speakingTimeLength / 1000);
            
            AudioManager.getInstance().saveAudioAsync(mContext, voiceFilePath, message, new AudioManager.AudioSaveCallback() {
				@Override
				public void onSaved() {
					savingToCache = false;
	            	Logger.debug(TAG, "isOnSavingToCache:" + savingToCache + ", mSpeakingTimeLength:" + speakingTimeLength);
	            	sendVoiceMessage(mContext, account, message);
				}
			});
		}
		// Cleared in every case so the next recording's permission check starts from 0.
		speakingTimeLength = 0;
	}
	
	private void stopVoiceRecording() {
		AudioManager.getInstance().stopCurrent();
		voiceView.stopAudioAnimation();
		
		handler.removeCallbacks(null);
		// Drops pending polls and queued recording commands, so no late STOP message sends a
		// recording after it was stopped.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		String content = inputEdit.getText().toString().trim();
		// A draft is kept only for a known session and non-empty text.
		if (!TextUtils.isEmpty(content) && session != null) {
			PreferenceStore.getInstance().getMessageStore().saveDraft(
					mContext, session.getSessionId(), content);
		}
		goBack();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Called from onPause and onConfigurationChanged as well, so recording never continues
		// after the screen leaves or rotates.
		stopVoiceRecording();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(session != null && lastOtherMessageId > 0) {
			PreferenceStore.getInstance().getMessageStore().saveLastMessageId(
					mContext, session.getSessionId(), lastOtherMessageId);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		stopVoiceRecording();
	}
	
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		//横竖屏切换会导致宽度和高度均发生改变
		if(w == oldw){
			android.os.Message msg = new android.os.Message();
			if(h < oldh){
				msg.what = 0;
				msg.arg1 = (oldh - h);
			}else{
				msg.what = 1;
				msg.arg1 = 0;
			}
			
			handler.sendMessage(msg);
		}
		
		//横竖屏切换会导致宽度和高度均发生改变
		if(h == oldh){
			android.os.Message msg = new android.os.Message();
			if(w < oldw){
				msg.what = 0;
				msg.arg1 = (oldw - w);
			}else{
				msg.what = 1;
				msg.arg1 = 0;
			}
			
			handler.sendMessage(msg);
		}
	}
	
	private final class SendCallback extends RequestExecutor.DefaultResultCallback {
		
		private Message message;
		
		private SendCallback(Message message) {
			this.message = message;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// State 2 adds the message to the list as in flight before the request runs.
			updateSendState(2, message);
		}
		
		@Override
		public void onSuccess(StandardBaseResult result) {
			super.onSuccess(result);
			ToastUtil.show(mContext, getResString("MessageDetailFragment_4"));
			// The path is taken under the temporary id before applySendResult changes it, so it
			// names the audio cached for the unsent message.
			String filePath = CacheManager.getInstance(mContext).getAudioCache()
					.getFilePath("audio", String.valueOf(message.getMessageId()));
			applySendResult(result, message);
			if(message.getMessageType() == 1) {
				AudioManager.getInstance().saveAudioAsync(mContext, filePath, message, null);
			}
			updateSendState(0, message);
		}
		
		@Override
		public void onFail(StandardBaseResult result) {
			super.onFail(result);
			updateSendState(1, message);
		}
		
		@Override
		public void onNetworkError() {
			super.onNetworkError();
			updateSendState(1, message);
		}
		
		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			updateSendState(1, message);
		}
		
		@Override
		public void onStopLoading() {
			super.onStopLoading();
			// A stopped request counts as a failure so the message can be resent.
			updateSendState(1, message);
		}
	}
	
	private final class LoadCallback extends RequestExecutor.DefaultResultCallback {
		
		@Override
		public void onStart() {
			super.onStart();
			// Hides the empty view so it does not flash while messages load.
			emptyView.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onSuccess(final StandardBaseResult result) {
			super.onSuccess(result);
			
			ChatDataManager.getInstance(mContext).updateSession(
					mCorePlatform.getAccount(mContext), session);
			
			new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                	processLoadResult(result);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                	super.onPostExecute(result);
                	loadMessages(true, 0);
                	
                	// Clears the new-message flag after the list shows the fetched messages, both
                	// in the database and on the session object.
                	if(session.isHasNewMessage()) {
                		ChatDataManager.getInstance(mContext).clearSessionNewMessage(
                				mCorePlatform.getAccount(mContext), session);
                		session.setHasNewMessage(false);
                	}
                }
            }.execute();
		}
		
		/**
		 * This runs on the AsyncTask background thread. It is synchronized on the callback, and it
		 * stores the fetched messages before loadMessages reloads them from the database.
		 */
		private synchronized void processLoadResult(StandardBaseResult result) {
			historyMessages.clear();
			// This local list holds the fetched messages and hides the fragment's messages field.
			List<Message> messages = (List<Message>)result.getResult();
			if(messages == null || messages.isEmpty()) {
				return ;
			}
			ChatDataManager.getInstance(mContext).saveMessages(
					mCorePlatform.getAccount(mContext), messages);
			
			long messageId = 0;
			// Walks from the end to find the newest message written by someone else; stays 0 if
			// every message is the user's own.
			for(int i = messages.size() - 1;i >= 0;i--){
				Message message = messages.get(i);
				if(message.getAuthorId() != mCorePlatform.getAccount(mContext).getUserId()) {
					messageId = message.getMessageId();
					break;
				}
			}
			lastOtherMessageId = messageId;
		}
		
		@Override
		public void onNoNetwork() {
			super.onNoNetwork();
			scheduleRetry();
		}
		
		@Override
		public void onNetworkError() {
			super.onNetworkError();
			scheduleRetry();
		}
		
		@Override
		public void onFail(StandardBaseResult result) {
			// Code 11101 only ends the loading state; other failures go through scheduleRetry.
			if(result.getCode() == 11101) {
				finishLoad(true, 0);
			} else {
				scheduleRetry();
			}
		}
		
		@Override
		public void onStopLoading() {
			super.onStopLoading();
			scheduleRetry();
		}
		
		@Override
		public boolean isShowError(StandardBaseResult result) {
			// For 11101 the base class decides; any other failure always shows its error.
			if(result.getCode() == 11101) {
				return super.isShowError(result);
			}
			return true;
		}
		
		private void scheduleRetry() {
			// Without a session there is nothing to display, so the fragment closes after 500 ms;
			// with one, loading just ends.
			if(session == null) {
				timer.schedule(goBackTask, 500);
			} else {
				finishLoad(true, 0);
			}
		}
	}
	
	private Timer timer = new Timer();
	private TimerTask goBackTask = new TimerTask() { 
		@Override
		public void run() {
			// The TimerTask runs off the main thread, so goBack is posted to the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					goBack();
				}
			});
		}
	};

	/**
	 * Recording length as reported by AudioManager.getFileLength; compared with 1000 and 60000 and
	 * divided by 1000, so it is treated as milliseconds.
	 */
	int speakingTimeLength;
	boolean savingToCache;
	private long speakStartTime = 0;
	private static final int START_VOICE_RECORDING = 100;
	private static final int STOP_VOICE_RECORDING = 101;
	private static final int FINAL_STOP_VOICE_RECORDING = 104;
	/**
	 * 最大录音限制
	 */
	private static final int OVER_RECORDING = 102;
	/**
	 * 未获得录音权限
	 */
	private static final int NO_PERMISSION_VOICE = 103;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			switch(msg.what) {
			case 0:
				// The list height becomes the screen height minus the space the keyboard took;
				// what 1 passes 0, restoring the full height.
				params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
				listView.setLayoutParams(params);
				
				listView.setSelection(messages.size());
				break;
			case 1:
				params.height = mContext.getResources().getDisplayMetrics().heightPixels - msg.arg1;
				listView.setLayoutParams(params);
				break;
			case START_VOICE_RECORDING:
				startVoiceRecording();
				break;
			// Shows the toast, then falls through to stop the recording without sending.
			case NO_PERMISSION_VOICE:
                ToastUtil.show(mContext, "请检查录音权限！");
			case FINAL_STOP_VOICE_RECORDING:
				finishVoiceRecording(false);
				break;
			case STOP_VOICE_RECORDING:
				finishVoiceRecording(true);
				break;
			case OVER_RECORDING:
				ToastUtil.show(mContext, "语音信息最长60秒！");
				// At the limit the recording is stopped and still sent.
				finishVoiceRecording(true);
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable updateVoiceRunnable = new Runnable(){
		@Override
		public void run() {
			// The volume is taken as an absolute value and scaled down by 10 for the animation.
			int movableRange = Math.abs(AudioManager.getInstance().getVolume());
			
			int volume = movableRange;
			int runTime = AudioManager.getInstance().getFileLength();
			// An unchanged length since the last poll is taken as the recorder getting no input,
			// which is reported as missing permission and ends the recording.
			if(speakingTimeLength == runTime) {
				handler.sendEmptyMessage(NO_PERMISSION_VOICE);
			} else {
				speakingTimeLength = runTime;
				
				// The polling ends here, because OVER_RECORDING stops the recording; for example
				// 60200 triggers it.
				if(runTime >= 60000) {
					handler.sendEmptyMessage(OVER_RECORDING);
					return;
				}
				
				voiceView.setVoiceMessageData(runTime / 1000, volume / 10);
				
				handler.postDelayed(updateVoiceRunnable, 300);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes the title and right button, since the session may have changed while another
		// fragment was shown.
		updateTitle();
	}
}
