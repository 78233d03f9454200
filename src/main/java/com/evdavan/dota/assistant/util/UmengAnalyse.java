/*
 * Sends session and custom events to MobclickAgent off the calling thread. Resume and pause go
 * through LifeCycleTask, which holds the context weakly and is submitted to THREAD_POOL_EXECUTOR.
 * Custom events go to the same executor as Runnables that hold the context strongly until they
 * run. Debug mode, online config and error collection call MobclickAgent directly on the caller's
 * thread.
 */
package com.evdavan.dota.assistant.util;

import android.content.Context;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.os.ThreadPoolExecutor;
import com.evdavan.dota.assistant.common.db.App;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UmengAnalyse {

	private static final String EVENT_FRAGMENT_OPERATE = "FragmentOperate";

	private static final String EVENT_INSTALLED_APP = "InstalledApp";

	private static final int LIFE_CYCLE_RESUME = 1;

	private static final int LIFE_CYCLE_PAUSE = 2;

	/**
	 * Calls MobclickAgent.onResume or onPause for its action code; any other code does nothing.
	 */
	private static class LifeCycleTask extends
			PriorityAsyncTask<Void, Void, Void> {

		private int action;
		/**
		 * Held weakly so a queued task does not keep the context alive; if it has been collected
		 * when the task runs, the call is skipped.
		 */
		private WeakReference<Context> contextWeakReference;

		public LifeCycleTask(int action, Context context) {
			this.action = action;
			contextWeakReference = new WeakReference<Context>(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Context context = contextWeakReference.get();
			if (context != null) {
				switch (this.action) {
				case LIFE_CYCLE_RESUME:
					MobclickAgent.onResume(context);
					break;

				case LIFE_CYCLE_PAUSE:
					MobclickAgent.onPause(context);
					break;

				default:
					break;
				}
			}
			return null;
		}
	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named "UmengTask #1", "UmengTask #2" and so on, in order of creation.
			return new Thread(r, "UmengTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * Shared by every asynchronous call in this class and public to other code; its threads come
	 * from sThreadFactory.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			0, 3, 0, 500L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(),
			sThreadFactory);

	public static void umengResume(Context context) {
		// The empty Void array supplies the task's unused parameters.
		new LifeCycleTask(LIFE_CYCLE_RESUME, context).executeOnExecutor(
				THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public static void umengPause(Context context) {
		new LifeCycleTask(LIFE_CYCLE_PAUSE, context).executeOnExecutor(
				THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public static void setDebugMode(boolean enable) {
		MobclickAgent.setDebugMode(enable);
	}

	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	public static void collectAllApps(Context context, HashMap<String, App> deviceAppsMap){
		if(deviceAppsMap!=null){
			// Sends one InstalledApp event per package key; the App values are not used, and a
			// null or empty map sends nothing.
			for(String appPackage: deviceAppsMap.keySet()){
				UmengAnalyse.onEvent(context, EVENT_INSTALLED_APP,
						appPackage);
			}
		}
	}
	
	/**
	 * Fragment显示时执行相应的统计逻辑
	 */
	public static void collectOnFragmentShow(Context context, String tag) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The show and leave calls share the FragmentOperate event and differ only in the map key,
		// "showFragment" or "leaveFragment".
		map.put("showFragment",tag);
		UmengAnalyse.onEvent(context, EVENT_FRAGMENT_OPERATE,
				map);
	}

	public static void collectOnFragmentLeave(Context context, String tag) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("leaveFragment",tag);
		UmengAnalyse.onEvent(context, EVENT_FRAGMENT_OPERATE,
				map);
	}

	/**
	 * The context is captured strongly by the Runnable until it runs, unlike in LifeCycleTask.
	 */
	private static void onEvent(final Context context, final String event, final String action) {
		THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(context, event, action);
			}
		});
	}
	
	private static void onEvent(final Context context, final String event, final HashMap<String, String> map) {
		THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(context, event, map);
			}
		});
	}
	
	
	/**
	 * Runs directly on the caller's thread, not through the executor.
	 */
	public static void umengErrorCollect(Context context) {
		MobclickAgent.onError(context);
	}
	
}
