/*
 * Holds one process-wide LruCache of bitmaps measured in bytes and sized from the app's memory
 * class. The first caller's Context fixes that size, and every later call returns the same object.
 */
package com.syvetro.util.imgdownloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.syvetro.util.LogUtils;

public class BitmapCache {
	private static LruCache<String, Bitmap> mLruCache;

	public static LruCache<String, Bitmap> getLurCache(Context context) {
		if (mLruCache == null){
			synchronized (LruCache.class) {
				if (mLruCache == null) {
					// 缓存用内存的1/10
					int memClass = ((ActivityManager)context.getSystemService(
							Context.ACTIVITY_SERVICE)).getMemoryClass();
					// getMemoryClass is in megabytes, so a class of 64 gives 1024*1024*64/10 =
					// 6710886 bytes of budget.
					int cacheSize = 1024 * 1024 * memClass / 10;

					LogUtils.i("BitmapCache", "LruCache.init, size=" + cacheSize + ", app Total Size=" + memClass);
					mLruCache = new LruCache<String, Bitmap>(cacheSize) {
						@Override
						protected int sizeOf(String key, Bitmap value) {
							// getByteCount exists only from API 12, so older versions compute row
							// bytes times height.
							if (Build.VERSION.SDK_INT >= 12) {
								return value.getByteCount();
							} else {
								return value.getRowBytes() * value.getHeight();
							}
						}
					};
				}
			}
		}

		return mLruCache;
	}
	
	public static void releaseLruCache(){
		if (mLruCache != null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					mLruCache.evictAll();
				}
			}).start();
		}
	}
}
