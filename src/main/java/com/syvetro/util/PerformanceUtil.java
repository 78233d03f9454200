/*
 * Profiles tasks and writes the results to the Android log instead of returning them.
 * measureMemory and measureTime run the task on the calling thread, catch any Exception it throws,
 * log it, and still log an [end] line. measureAsyncTime starts taskNum threads that wait on one
 * latch so they begin together, and blocks the caller until each thread has finished.
 */
package com.syvetro.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * 简单性能评测工具，提供秒表和内存消耗2个功能
 */
public final class PerformanceUtil {

    private static final String TAG_STOPWATCH = "StopWatch";
    private static final String TAG_MEMORY = "Memory";

    /**
     * 测试方法使用的内存
     */
    public static void measureMemory(Runnable task) {
        try {
            Log.d(TAG_MEMORY, "[start]");
            long total = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            // Used heap is total minus free; the difference after the task is only approximate,
            // since garbage collection can run in between and even make it negative.
            long start = total - free;
            task.run();
            total = Runtime.getRuntime().totalMemory();
            free = Runtime.getRuntime().freeMemory();
            long end = total - free;
            Log.d(TAG_MEMORY, "memory used:" + (end - start) + "bytes");
        } catch (Exception e) {
            Log.e(TAG_MEMORY, "[error]" + e.getMessage());
        } finally {
            Log.d(TAG_MEMORY, "[end]");
        }
    }

    public static void measureTime(Runnable task) {
        measureTime(task, 1);
    }


    /**
     * Adds up the wall-clock milliseconds of each run and leaves out the loop's own overhead; e.g.
     * runs of 4, 5 and 6 ms log 15, the total rather than an average.
     */
    public static void measureTime(Runnable task, int loopTimes) {
        if (loopTimes <= 0) {
            throw new IllegalArgumentException();
        }
        try {
            long start = 0, end = 0, elapsed = 0;
            Log.d(TAG_STOPWATCH, "[start]" + " loop-" + loopTimes + "times");
            for (int i = 0; i < loopTimes; ++i) {
                start = SystemClock.elapsedRealtime();
                task.run();
                end = SystemClock.elapsedRealtime();
                elapsed += (end - start);
            }
            Log.d(TAG_STOPWATCH, "time elapsed:" + elapsed);
        } catch (Exception e) {
            Log.e(TAG_STOPWATCH, "[error]" + e.getMessage());
        } finally {
            Log.d(TAG_STOPWATCH, "[end]");
        }
    }


    /**
     * 并发测试任务，测试完成之前阻塞当前线程
     *
     * @param task    测试任务
     * @param taskNum 任务数量
     * @throws InterruptedException 中断异常
     */
    public static void measureAsyncTime(final Runnable task, int taskNum) throws InterruptedException {
        if (taskNum <= 0) {
            throw new IllegalArgumentException();
        }
        // startLatch holds every worker back until all threads exist, which keeps thread creation
        // out of the measured time; overLatch starts at taskNum and drops by one as each worker
        // ends.
        final CountDownLatch startLatch = new CountDownLatch(1);
        final CountDownLatch overLatch = new CountDownLatch(taskNum);
        for (int i = 0; i < taskNum; i++) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        startLatch.await();
                        task.run();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag; the task is then skipped, but the finally
                        // block still counts down.
                        Thread.currentThread().interrupt();
                    } finally {
                        // Runs even when the task throws, so overLatch reaches zero once all
                        // taskNum workers end and the caller is not left blocked.
                        overLatch.countDown();
                    }
                }
            }).start();
        }
        Log.d(TAG_STOPWATCH, "[start]" + " task number:" + taskNum);
        // The clock starts just before the workers are released, so the logged time spans from
        // their release until the last countDown.
        long start = SystemClock.elapsedRealtime();
        startLatch.countDown();
        overLatch.await();
        Log.d(TAG_STOPWATCH, "time elapsed:" + (SystemClock.elapsedRealtime() - start));
    }


}
