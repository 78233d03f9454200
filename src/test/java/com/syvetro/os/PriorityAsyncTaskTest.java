/*
 * Checks PriorityAsyncTask's threading. Task records its callbacks in events, and latches let the
 * test hold doInBackground on the worker until it is released. onPreExecute runs inside execute,
 * while onPostExecute and onCancelled must run on the main looper thread. A task cancelled while
 * its work is blocked must report cancelled instead of a result.
 */
package com.syvetro.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PriorityAsyncTaskTest {
	private final List<String> events = new ArrayList<String>();
	private final CountDownLatch started = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);
	private final CountDownLatch finished = new CountDownLatch(1);
	/**
	 * Declared volatile because it is written on the worker thread and read on the test thread.
	 */
	private volatile Thread backgroundThread;
	private final Thread mainThread = Looper.getMainLooper().getThread();

	private class Task extends PriorityAsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute(String... params) {
			events.add("pre:" + params[0]);
		}

		@Override
		protected String doInBackground(String... params) {
			backgroundThread = Thread.currentThread();
			started.countDown();
			try {
				// Waits at most 5 seconds for the test to release it. An interrupt is ignored, so
				// finished is still counted down and the method returns.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			finished.countDown();
			return params[0].toUpperCase();
		}

		@Override
		protected void onPostExecute(String result) {
			assertSame(mainThread, Thread.currentThread());
			events.add("post:" + result);
		}

		@Override
		protected void onCancelled() {
			assertSame(mainThread, Thread.currentThread());
			events.add("cancelled");
		}
	}

	private void awaitMain(int size) throws InterruptedException {
		// Polls up to 500 times at 10 ms each, about 5 seconds, idling the main looper each time
		// so posted callbacks run. It returns quietly on timeout and leaves the failure to the
		// assertion that follows.
		for (int i = 0; i < 500 && events.size() < size; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void resultIsHandedToMainThreadAfterBackgroundWork() throws Exception {
		new Task().execute("abc");
		// Only pre has run at this point because the worker is held on release.
		assertEquals("[pre:abc]", events.toString());
		release.countDown();
		awaitMain(2);
		assertEquals("[pre:abc, post:ABC]", events.toString());
		assertNotSame(mainThread, backgroundThread);
	}

	@Test
	public void cancelledTaskGetsOnCancelledInsteadOfOnPostExecute() throws Exception {
		Task task = new Task();
		task.execute("abc");
		// Cancelling only after the worker is inside doInBackground makes the cancel land while
		// the background work is running.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertTrue(task.cancel(false));
		release.countDown();
		assertTrue(finished.await(5, TimeUnit.SECONDS));
		awaitMain(2);
		// A further wait and idle give any late onPostExecute a chance to appear and fail the
		// exact list check.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
		assertEquals("[pre:abc, cancelled]", events.toString());
	}
}
