/*
 * Hosts one fragment chosen by the launching intent. The static builders store the fragment class
 * under "fragmentClazz", and parseIntent reads it back; for the chat fragment it also copies the
 * chat extras into the fragment arguments. initFragment then shows that fragment.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class MessageActivity extends BaseActivity {
	/**
	 * 打开会话列表页面的Intent（以新任务启动）
	 * @param context Context
	 * @return Intent
	 */
	public static Intent newSystemMessageIntent(Context context){
		Intent intent = newFragmentIntent(context, SessionListFragment.class);
		// The new-task flag lets this intent be started from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	/**
	 * 根据Fragment跳转到该页面的Intent
	 * @param context Context
	 * @param cls Class
	 * @return Intent
	 */
	private static Intent newFragmentIntent(Context context, Class<? extends Fragment> cls){
		Intent intent = new Intent(context, MessageActivity.class);
		// A Class is Serializable, so it travels as a serializable extra and is read back with
		// getSerializableExtra.
		intent.putExtra("fragmentClazz", cls);
		return intent;
	}
	
	/**
	 * 跳转到聊天页面的Intent
	 * @param context Context
	 * @param toUserId 当前聊天对象的Id
	 * @param toUserName 当前聊天对象的昵称
	 * @return Intent
	 */
	public static Intent newChatIntent(Context context, String toUserId, String toUserName){
		Intent intent = newFragmentIntent(context, MessageFragment.class);
		intent.putExtra("comeFrom", 1);
		intent.putExtra("toUserId", toUserId);
		intent.putExtra("toUserName", toUserName);
		return intent;
	}
	
	@Override
	protected final void initFragment() {
		showFragment(fragmentClass, fragmentArgs);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		super.parseIntent(intent);
		fragmentClass = (Class) intent.getSerializableExtra("fragmentClazz");
		if(MessageFragment.class == fragmentClass){//显示聊天页面
			// comeFrom falls back to 0 when absent, while newChatIntent sets it to 1.
			fragmentArgs.putInt("comeFrom", intent.getIntExtra("comeFrom", 0));
			fragmentArgs.putString("toUserId", intent.getStringExtra("toUserId"));
			fragmentArgs.putString("toUserName", intent.getStringExtra("toUserName"));
		}
	}
}
