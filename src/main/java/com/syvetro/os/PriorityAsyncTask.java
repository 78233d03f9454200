package com.syvetro.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An AsyncTask with a task priority: on {@link #THREAD_POOL_EXECUTOR} waiting tasks run by
 * priority, higher first, and in creation order among equals. onPreExecute(Params...) runs on
 * the calling thread, doInBackground on a pool thread at the task's thread priority, and
 * onPostExecute, or onCancelled once the task is cancelled, on the main thread.
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> {
	/**
	 * One more thread than there are cores, e.g. 5 on a 4-core device.
	 */
	private static final int POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
	private static final AtomicLong sSerialNo = new AtomicLong();
	/**
	 * Bound to the main looper, so onPostExecute and onCancelled run on the main thread whichever
	 * thread finishes the task.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static final Executor THREAD_POOL_EXECUTOR;
	static {
		// The priority queue is unbounded, so the pool never grows past its core size; idle
		// threads end after a second.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
				Process.THREAD_PRIORITY_BACKGROUND, 1, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(), Executors.defaultThreadFactory());
		pool.allowCoreThreadTimeOut(true);
		THREAD_POOL_EXECUTOR = pool;
	}

	private final int mThreadPriority;
	private final PriorityFutureTask mFuture;
	/**
	 * Volatile because executeOnExecutor writes it on the caller's thread and call() reads it on a
	 * pool thread.
	 */
	private volatile Params[] mParams;

	public PriorityAsyncTask() {
		this(0, Process.THREAD_PRIORITY_BACKGROUND);
	}

	public PriorityAsyncTask(int taskPriority, int threadPriority) {
		mThreadPriority = threadPriority;
		mFuture = new PriorityFutureTask(new Callable<Result>() {
			@Override
			public Result call() {
				// Set on every run because pool threads are shared. The pool's beforeExecute has
				// already applied its own priority, and this overrides it for this task.
				Process.setThreadPriority(mThreadPriority);
				return doInBackground(mParams);
			}
		}, taskPriority);
	}

	protected abstract Result doInBackground(Params... params);

	/**
	 * Runs on the thread that calls execute, before doInBackground, with the same params.
	 */
	protected void onPreExecute(Params... params) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * A task cancelled before it finishes gets onCancelled instead of onPostExecute; with
	 * mayInterruptIfRunning a running doInBackground is interrupted.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final PriorityAsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
	}

	public final PriorityAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
			Params... params) {
		// Runs before the params are stored and the task is queued, so it always finishes before
		// doInBackground can start.
		onPreExecute(params);
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	private final class PriorityFutureTask extends FutureTask<Result> implements
			Comparable<PriorityFutureTask> {
		private final int mPriority;
		/**
		 * Taken at construction, so tasks of equal priority run in creation order, not execute
		 * order.
		 */
		private final long mSerialNo = sSerialNo.getAndIncrement();

		PriorityFutureTask(Callable<Result> callable, int priority) {
			super(callable);
			mPriority = priority;
		}

		@Override
		public int compareTo(PriorityFutureTask another) {
			// Reversed arguments put the higher priority at the head of the queue, e.g. 5 before
			// 0. Integer.compare avoids the overflow a subtraction would risk.
			return mPriority != another.mPriority ? Integer.compare(another.mPriority, mPriority)
					: Long.compare(mSerialNo, another.mSerialNo);
		}

		/**
		 * Called once, when doInBackground returns or throws, or on cancel (even before the task
		 * ran); the outcome is handed to the main thread.
		 */
		@Override
		protected void done() {
			// Stays null when the task was cancelled or interrupted.
			Result result = null;
			try {
				// Does not block: done() runs only after the future has completed.
				result = get();
			} catch (CancellationException e) {
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
				// Rethrown on the pool thread with doInBackground's own exception as cause; no
				// callback is posted in that case.
				throw new RuntimeException("An error occured while executing doInBackground()",
						e.getCause());
			}
			final Result finalResult = result;
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// A completed future can no longer be cancelled, so this agrees with how get()
					// ended above.
					if (isCancelled()) {
						onCancelled();
					} else {
						onPostExecute(finalResult);
					}
				}
			});
		}
	}
}
