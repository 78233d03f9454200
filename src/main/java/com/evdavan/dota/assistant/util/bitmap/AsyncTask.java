/*
 * Subclass of the platform AsyncTask adding a shared two-thread pool, so tasks run on it never
 * exceed two at once.
 */
package com.evdavan.dota.assistant.util.bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台任务基类，另提供图片加载用的双线程执行器
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

	public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
