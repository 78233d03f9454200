/*
 * Loads images into ImageViews from the shared LruCache, then LocalImageStorage, then a network
 * fetch. A memory hit is shown at once. On a miss the view gets a DownloadedDrawable that weakly
 * points at a BitmapDownloaderTask, which fills the caches in doInBackground. The task applies its
 * result in onPostExecute only if the view still points at that task, which drops stale results
 * and skips duplicate requests.
 */
package com.syvetro.util.imgdownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.syvetro.os.PriorityAsyncTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ImageDownloader {
	private static final int MAX_WIDTH = 230;
	private static final int MAX_HEIGHT = 300;
	/**
	 * 604800000 ms still fits in an int; it is the time to live given to local storage for
	 * ordinary requests.
	 */
	private static final int SEVEN_DAYS = 1000 * 60 * 60 * 24 * 7;

	private LruCache<String, Bitmap> mLruCache;
	private LocalImageStorage mLocalImageStorage;
	private DownloadUrlAuthorize mAuthorize;

	public void setAuthorize(DownloadUrlAuthorize authorize) {
		mAuthorize = authorize;
	}

	private static ImageDownloader mInstance = null;

	/**
	 * The arguments are used only on the first call; later calls return the existing instance
	 * whatever context or cache dir they pass.
	 */
	public static synchronized ImageDownloader getInstance(Context context, String commonCacheDir) {
		if (mInstance == null) {
			mInstance = new ImageDownloader(commonCacheDir, context.getPackageName(), context);
		}
		return mInstance;
	}

	private ImageDownloader(String commonCacheDir, String localPackageName, Context context) {
		mLocalImageStorage = LocalImageStorage.getInstance(commonCacheDir, localPackageName);
		mLocalImageStorage.setMaxSize(MAX_WIDTH, MAX_HEIGHT);
		if (mLruCache == null){
			mLruCache = BitmapCache.getLurCache(context);
		}
	}
	
	/**
	 * Eviction runs on its own thread, and BitmapCache keeps the same LruCache object, so the next
	 * instance built by getInstance reuses it once it is emptied.
	 */
	public static void release() {
		BitmapCache.releaseLruCache();
		mInstance = null;
	}

	public void downloadImage(String url, Drawable loadingDrawable, ImageView imageView,
			Drawable errorDrawable) {
		downloadImage(url, loadingDrawable, imageView, errorDrawable, null, false);
	}

	public void downloadImage(String url, Drawable loadingDrawable, ImageView imageView,
			Drawable errorDrawable, ImageDownloaderCallback imageDownloaderCallback) {
		downloadImage(url, loadingDrawable, imageView, errorDrawable, imageDownloaderCallback,
				false);
	}

	public void downloadImage(String url, Drawable loadingDrawable, ImageView imageView,
			Drawable errorDrawable, ImageDownloaderCallback imageDownloaderCallback, boolean liveForever) {

		if (url == null || url.equals("")) {
			imageView.setImageDrawable(errorDrawable);
		} else {
			Bitmap bitmap = mLruCache.get(url);
			if (bitmap == null) {
				// Goes through this instance; a forever request passes
				// Long.MAX_VALUE, which downloadBitmap later treats as the STAY marker.
				forceDownload(url, loadingDrawable, imageView, errorDrawable, imageDownloaderCallback,
						liveForever ? Long.MAX_VALUE : SEVEN_DAYS);
			} else {
				// Cancels a pending task for another URL so it cannot overwrite this bitmap; a
				// task for the same URL is left running, but replacing the drawable unlinks it
				// from the view.
				cancelPotentialDownload(url, imageView);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	public boolean setForever(Context context, String url, boolean isForever) {
		return mLocalImageStorage.setForever(context, url, isForever);
	}

	private void forceDownload(String url, Drawable loading, ImageView imageView,
			Drawable errorDrawable, ImageDownloaderCallback imageDownloaderCallback,
			long timeToLive) {
		// A false return means this view already has a task for this URL, so no second task is
		// started.
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, errorDrawable,
					imageDownloaderCallback, timeToLive);
			// The view must point at the task before execute so that later identity checks can
			// find it; loading must be a BitmapDrawable for the cast in DownloadedDrawable.
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(loading, task);
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}

	private boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// The task's url is set only when doInBackground starts, so a task that is still
			// queued reports null here and is cancelled and replaced even for the same URL.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Runs on the task's background thread. It returns null when the image is not stored locally
	 * and either the authorizer refuses the URL or the fetch yields no bitmap. A stored result
	 * that is not cachable is returned but kept out of memory.
	 */
	BitmapResult downloadBitmap(Context context, String url, long timeToLive) {
		BitmapResult bitmapResult = mLocalImageStorage.getBitmap(context, url, timeToLive);
		// 如果本地获取不到,就去下载
		Bitmap bitmap;
		if (bitmapResult == null) {
			if (canDownloadUrl(url)) {
				bitmap = ImageFetcher.downloadBitmapFromUrl(url,
						mLocalImageStorage.getCachePath(url), MAX_WIDTH, MAX_HEIGHT);
				if (bitmap != null) {
					// 放到内存缓存中,然后存放到本地中
					mLruCache.put(url, bitmap);
					bitmapResult = new BitmapResult(bitmap, url, timeToLive == Long.MAX_VALUE);
					mLocalImageStorage.putBitmap(context, url, bitmapResult);
				}
			}
		} else {
			// 放到内存缓存中
			if (bitmapResult.isCachable()) {
				mLruCache.put(url, bitmapResult.getBitmap());
			}
		}

		return bitmapResult;
	}

	private boolean canDownloadUrl(String url) {
		return mAuthorize == null || mAuthorize.canDownloadUrl(url);
	}

	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (mLruCache.get(url) == null) {
			mLruCache.put(url, bitmap);
		}
	}

	class BitmapDownloaderTask extends PriorityAsyncTask<String, Void, BitmapResult> {
		private String url;
		private final long timeToLive;
		private final WeakReference<ImageView> imageViewReference;
		private final Drawable errorDrawable;
		private final ImageDownloaderCallback imageDownloaderCallback;

		public BitmapDownloaderTask(ImageView imageView, Drawable errorDrawable,
				ImageDownloaderCallback imageDownloaderCallback, long timeToLive) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.errorDrawable = errorDrawable;
			this.imageDownloaderCallback = imageDownloaderCallback;
			this.timeToLive = timeToLive;
		}

		@Override
		protected BitmapResult doInBackground(String... params) {
			ImageView imageView = imageViewReference.get();
			url = params[0];
			// The application context, not the view's own, goes to storage; if the view was
			// already collected, nothing is loaded and null is returned.
			return imageView != null ? downloadBitmap(imageView.getContext().getApplicationContext(), url, timeToLive) : null;
		}

		@Override
		protected void onPostExecute(BitmapResult result) {
			Bitmap bitmap = null;
			if (!isCancelled() && result != null) {
				bitmap = result.getBitmap();
			}

			if (result != null && result.isCachable()) {
				addBitmapToCache(url, bitmap);
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

				// Only the task the view still points at may set it, so a view reused for another
				// URL ignores this result; a collected view gives null here and is skipped.
				if (this == bitmapDownloaderTask) {
					// A null bitmap with no error drawable still clears the view through
					// setImageBitmap(null).
					if (bitmap == null && errorDrawable != null) {
						imageView.setImageDrawable(errorDrawable);
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

			// No callback fires for a null result, such as a refused URL, a failed fetch or a
			// collected view; an ERROR result reaches onLoadFinish with its empty URL.
			if (imageDownloaderCallback != null && result != null) {
				if (result.isNotFound()) {
					imageDownloaderCallback.onNotFound();
				} else {
					imageDownloaderCallback.onLoadFinish(result.getUrl(), bitmap);
				}
			}
		}
	}

	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(Drawable originDrawable, BitmapDownloaderTask downloaderTask) {
			super(((BitmapDrawable) originDrawable).getBitmap());
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(downloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// The wrapped stream's skip may return 0 before the end. Reading one byte tells a
			// stall from the end of the stream, and -1 stops the loop with fewer bytes skipped
			// than asked.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int data = read();
					if (data < 0) {
						break;
					}
					bytesSkipped = 1L;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	public interface ImageDownloaderCallback {
		void onLoadFinish(String url, Bitmap bitmap);
		void onNotFound();
	}
	
	public interface DownloadUrlAuthorize {
		boolean canDownloadUrl(String url);
	}
}
