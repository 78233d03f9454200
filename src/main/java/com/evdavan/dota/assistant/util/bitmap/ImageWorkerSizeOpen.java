/*
 * Asynchronous image loader for ImageViews. loadImage builds a key from url, size, type and
 * corner, and shows a memory-cache hit at once. Otherwise it puts into the view an AsyncDrawable
 * holding the placeholder and a weak link to a new BitmapWorkerTask. The task runs on the
 * two-thread pool, waits while work is paused, calls the subclass's processBitmap, applies the
 * gray or round-corner effect and caches the result. It sets the result only if the view still
 * shows its own drawable, which is the single record of which task owns the view.
 */
package com.evdavan.dota.assistant.util.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 在后台按指定大小加载图片到 ImageView：先查内存缓存，没有时显示占位图并由子类在后台取图。
 * 列表复用 ImageView 时，旧的加载任务会被取消。
 */
public abstract class ImageWorkerSizeOpen {
	/** 加载为黑白图片 */
	public static final int TYPE_GRAY = 1;
	/** 加载为圆角图片 */
	public static final int TYPE_ROUND_CORNER = 3;

	protected Context mContext;
	protected Resources mResources;
	protected ImageCache mImageCache;
	/**
	 * Placeholder shown while loading and for empty urls; null until setLoadingImage is called.
	 */
	private Bitmap mLoadingBitmap;
	private int mLoadingResId;
	private boolean mExitTasksEarly;
	/**
	 * Guarded by mPauseWorkLock; tasks wait on that lock while it is true.
	 */
	private boolean mPauseWork;
	private final Object mPauseWorkLock = new Object();

	protected ImageWorkerSizeOpen(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	/**
	 * 后台线程中取得图片
	 * 
	 * @param width 需要的宽，0 为原图大小
	 */
	protected abstract Bitmap processBitmap(String url, int width, int height);

	public void addImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * 之后加载的图片在取到之前显示的占位图
	 */
	public void setLoadingImage(int resId) {
		// Decodes only when the id changes, so repeated calls with the same id reuse the bitmap.
		if (resId != mLoadingResId) {
			mLoadingResId = resId;
			mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
		}
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, 0, 0, 0);
	}

	public void loadImage(String url, ImageView imageView, int width, int height) {
		loadImage(url, imageView, width, height, 0);
	}

	public void loadImage(String url, ImageView imageView, int width, int height, int type) {
		loadImage(url, imageView, width, height, type, 0);
	}

	/**
	 * @param width 需要的宽，0 为原图大小
	 * @param type 0 原图，{@link #TYPE_GRAY} 黑白，{@link #TYPE_ROUND_CORNER} 圆角
	 * @param cornerDip 圆角半径，dip
	 */
	public void loadImage(String url, ImageView imageView, int width, int height, int type, int cornerDip) {
		if (TextUtils.isEmpty(url)) {
			cancelWork(imageView);
			// Cancels any earlier load so it cannot overwrite the placeholder later.
			imageView.setImageBitmap(mLoadingBitmap);
			return;
		}
		// E.g. url u at 100x100, type 3, corner 8 gives "u#100x100#3#8", so the same url at
		// another size or effect is cached separately.
		String key = url + "#" + width + "x" + height + "#" + type + "#" + cornerDip;
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		// The same request is already loading into this view, so it is left running.
		if (task != null && task.key.equals(key)) {
			return;
		}
		cancelWork(imageView);
		// The corner radius goes from dip to pixels here, e.g. 8 dip at density 2.0 is 16 px.
		task = new BitmapWorkerTask(imageView, url, width, height, type, cornerDip * mResources.getDisplayMetrics().density, key);
		// Must be set before execution so the task's attachment check finds this drawable.
		imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
		task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * 列表快速滑动时暂停后台加载，停下后恢复
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				// Wakes every waiting task so queued loads continue.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * 界面不可见时为 true：正在进行的任务不再取图，也不再设置图片
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Also unpauses, so waiting tasks wake, see the flag and return without loading.
		setPauseWork(false);
	}

	public long getCacheSize() {
		return mImageCache == null ? 0 : mImageCache.getCacheSize();
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	private static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			// Passing true interrupts a task waiting on the pause lock, which then returns null.
			task.cancel(true);
		}
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		Drawable drawable = imageView == null ? null : imageView.getDrawable();
		// The task is weakly held, so this is null once the task is collected, which counts as no
		// load in progress.
		return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).taskReference.get() : null;
	}

	private static Bitmap applyType(Bitmap bitmap, int type, float corner) {
		// Draws into a new ARGB_8888 bitmap of the same size: saturation 0 gives grayscale;
		// otherwise a clamped shader fills a rounded rectangle, so pixels outside the corners stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (type == TYPE_GRAY) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		} else {
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
		}
		return output;
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final String url;
		private final int width;
		private final int height;
		private final int type;
		private final float corner;
		private final String key;

		BitmapWorkerTask(ImageView imageView, String url, int width, int height, int type, float corner, String key) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.url = url;
			this.width = width;
			this.height = height;
			this.type = type;
			this.corner = corner;
			this.key = key;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// Loops because a woken task may find that another pause has begun.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			Bitmap bitmap = null;
			// Skips the fetch when cancelled, when the view has moved on to another load, or when
			// tasks should exit early.
			if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(url, width, height);
			}
			// Only TYPE_GRAY and TYPE_ROUND_CORNER change the bitmap; other types keep it as
			// fetched.
			if (bitmap != null && (type == TYPE_GRAY || type == TYPE_ROUND_CORNER)) {
				bitmap = applyType(bitmap, type, corner);
			}
			if (bitmap != null && mImageCache != null) {
				// The cached bitmap already has the effect applied, matching the key that includes
				// the type.
				mImageCache.addBitmapToCache(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			// Not reached for cancelled tasks, since AsyncTask then calls onCancelled instead.
			if (bitmap != null && imageView != null && !mExitTasksEarly) {
				imageView.setImageBitmap(bitmap);
			}
		}

		/**
		 * ImageView 还显示本任务的占位图时返回它，已被复用给别的图片时为 null
		 */
		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			// Uses the drawable's task reference, so identity with this task is the test.
			return getBitmapWorkerTask(imageView) == this ? imageView : null;
		}
	}

	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so the drawable does not keep a finished or cancelled task alive.
		 */
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}
	}
}
