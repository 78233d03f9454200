/*
 * Two-level image cache, and init must run first to create the size-bounded memory map and the
 * disk folder. Memory entries are keyed by any string, while disk files are named by hashing the
 * url through HashUtils. clearCache empties both levels; close empties only memory.
 */
package com.evdavan.dota.assistant.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.evdavan.sdk.util.HashUtils;

import java.io.File;

/**
 * 图片缓存：内存中的 LruCache 和磁盘目录（每个 url 一个文件）
 */
public class ImageCache {
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public void init(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entry cost in KB to match memCacheSize, e.g. a 100x100 ARGB_8888 bitmap costs
				// 400 x 100 / 1024 = 39; integer division makes bitmaps under 1 KB cost 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * url 对应的磁盘缓存文件（可能还不存在）
	 */
	public File getDiskCacheFile(String url) {
		// Recreates the folder if it was removed after init, so a write to the returned file can
		// succeed.
		mDiskCacheDir.mkdirs();
		return new File(mDiskCacheDir, HashUtils.hash(url));
	}

	/**
	 * 磁盘缓存的字节数
	 */
	public long getCacheSize() {
		long size = 0;
		// Counts only files directly in the folder; listFiles is null when the folder is missing,
		// which gives 0.
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void close() {
		mMemoryCache.evictAll();
	}

	public static class ImageCacheParams {
		/** 内存缓存大小，KB */
		public int memCacheSize = 5 * 1024;
		public File diskCacheDir;

		/**
		 * @param diskCacheDirectoryName 磁盘缓存目录：有存储卡时在卡上，否则在应用的缓存目录下
		 */
		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			File root = FileUtil.isSdCardOK() ? Environment.getExternalStorageDirectory() : context.getCacheDir();
			diskCacheDir = new File(root, diskCacheDirectoryName);
		}

		/**
		 * 内存缓存占应用最大可用内存的比例
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Bytes to KB, e.g. 0.25 of a 64 MB limit gives 16384.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
