package com.syvetro.os;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose worker threads run every task at the given thread priority (a value of
 * {@link android.os.Process}, e.g. THREAD_PRIORITY_BACKGROUND; 0 is the default priority).
 */
public class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {
	/**
	 * A Linux nice value; lower values run more eagerly.
	 */
	private final int mThreadPriority;

	public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, int threadPriority,
			long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		mThreadPriority = threadPriority;
	}

	/**
	 * Runs on worker thread t itself just before r, so the one-argument setThreadPriority, which
	 * acts on the calling thread, is enough.
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// A task may have changed its thread's priority; each task starts again at the pool's.
		Process.setThreadPriority(mThreadPriority);
	}
}
