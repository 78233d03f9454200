package com.syvetro.os;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each started Intent as its own task on a pool, so Intents are handled concurrently. Each
 * running Intent is tracked in mTasks until it is handled or cancelled.
 */
public abstract class ConcurrentIntentService extends Service {
	public static final String TAG = "ConcurrentIntentService";
	public static final String TASK_PRIORITY = "taskpriority";
	public static final String THREAD_PRIORITY = "threadpriority";

	private ConcurrentHashMap<Intent, MyPriorityAsyncTask> mTasks;
	private AtomicInteger mTaskSerialNo = new AtomicInteger(0);
	private boolean mStopSelf;
	private Executor THREAD_POOL_EXECUTOR;
	protected String mName;
	private boolean mRedelivery;

	public ConcurrentIntentService(String serviceName) {
		this(serviceName, true);
	}

	public ConcurrentIntentService(String serviceName, boolean stopSelf) {
		mStopSelf = stopSelf;
		mTasks = new ConcurrentHashMap<Intent, MyPriorityAsyncTask>(32);
		mName = serviceName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The executor is created here, before any onStartCommand call, so a subclass can replace
		// the pool by overriding onCreateThreadPool.
		THREAD_POOL_EXECUTOR = onCreateThreadPool();
	}

	protected Executor onCreateThreadPool() {
		return PriorityAsyncTask.THREAD_POOL_EXECUTOR;
	}

	protected boolean onPreHandleIntent(Intent intent) {
		return true;
	}

	/**
	 * This method is invoked on a worker thread with a request to process.
	 * Several Intents may be processed at the same time, each on its own
	 * task of the thread pool.
	 * <p>
	 * This method should be implemented as thread safe, and should
	 * wrap unhandled exceptions to prevent destroying the process.
	 * <p>
	 * If the service was created with stopSelf enabled, it stops itself once
	 * no tasks remain.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(Intent)}
	 *            .
	 */
	protected abstract void onHandleIntent(Intent intent);

	public void cancel() {
		Log.d(TAG, "size[onCancel]:" + mTasks.size());
		for (MyPriorityAsyncTask task : mTasks.values()) {
			task.cancel(true);
		}
		// Clearing the map means that once the cancelled tasks reach onCancelled, stop() finds it
		// empty and can shut the service down.
		mTasks.clear();
	}

	public void cancel(Predicate<Intent> predicate) {
		for (Enumeration<Intent> itor = mTasks.keys(); itor.hasMoreElements();) {
			Intent intent = itor.nextElement();
			if (predicate.apply(intent)) {
				MyPriorityAsyncTask task = mTasks.get(intent);
				if (task != null) {
					task.cancel(true);
				}
				// The task is removed only after cancel(true), so the service cannot stop while
				// this task still counts as pending.
				mTasks.remove(intent);
			}
		}
	}

	/**
	 * If enabled, the Intent last delivered will be redelivered if the
	 * service is killed while it is handling it.
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);

		// A rejected Intent stops the service only if stopSelf is enabled and no other task is
		// still pending.
		if (!onPreHandleIntent(intent)) {
			stop();
			return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
		}
		// An Intent equal to one still in progress is dropped rather than run twice. The same
		// start flag is still returned.
		if (mTasks.containsKey(intent)) {
			return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
		}

		// Without the extra, each start gets a value one lower than the one before it: 0, then -1,
		// then -2.
		int taskPriority = intent.getIntExtra(TASK_PRIORITY, mTaskSerialNo.getAndDecrement());
		int threadPriority = intent.getIntExtra(THREAD_PRIORITY, Process.THREAD_PRIORITY_BACKGROUND);
		MyPriorityAsyncTask task = new MyPriorityAsyncTask(taskPriority, threadPriority);
		mTasks.put(intent, task);
		task.executeOnExecutor(THREAD_POOL_EXECUTOR, intent);
		Log.d(TAG, "size[onStart]:" + mTasks.size());
		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void stop() {
		if (mStopSelf && mTasks.isEmpty()) {
			stopSelf();
			Log.d(TAG, mName + " shuts down automatically");
		}
	}

	private class MyPriorityAsyncTask extends PriorityAsyncTask<Intent, Void, Void> {

		public MyPriorityAsyncTask(int taskPriority, int threadPriority) {
			super(taskPriority, threadPriority);
		}

		@Override
		protected Void doInBackground(Intent... params) {
			Intent intent = params[0];
			onHandleIntent(intent);
			// Removed before onPostExecute runs stop(), so the emptiness check there already sees
			// this task as finished.
			mTasks.remove(intent);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stop();
		}

		@Override
		protected void onCancelled() {
			stop();
		}

	}
}
