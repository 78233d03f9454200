/*
 * Wraps one action on a view of an activity as an object: subclasses supply the names and
 * OnExecute, and Execute runs the pre, main and post hooks in turn with the context, sender and
 * action given at construction. Subclasses can record string pairs that callers read back through
 * getCommandInfo.
 */
package com.syvetro.app;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

public abstract class Command<Param> {

	public enum Action{
		Tap
	}

	private Activity mContext;
	private View mSender;
	private Action mAction;

	private HashMap<String, String> mInfo;

	public Command(Activity context, View sender, Action action){
		mContext = context;
		mSender = sender;
		mAction = action;
		mInfo = new HashMap<String, String>();
	}

	abstract public String getDisplayName();
	abstract public String getName();

	protected abstract void OnExecute(Activity context, View sender, Action action, Param... params);

	protected boolean OnPreExecute(Activity context, View sender, Action action, Param... params){
		return true;
	}

	protected void OnPostExecute(Activity context, View sender, Action action, Param... params){
	}

	/**
	 * OnExecute and OnPostExecute run only when OnPreExecute returns true, but the context and
	 * sender are cleared either way, so a second call would hand null to the hooks.
	 */
	protected final void Execute(Param... params){
		if (OnPreExecute(mContext, mSender, mAction, params)){
			OnExecute(mContext, mSender, mAction, params);
			OnPostExecute(mContext, mSender, mAction, params);
		}
		mContext = null;
		mSender = null;
	}

	protected final void addCommandInfo(String key, String value){
		if (!TextUtils.isEmpty(key)){
			mInfo.put(key, value);
		}
	}

	public final HashMap<String, String> getCommandInfo(){
		return mInfo;
	}
}
