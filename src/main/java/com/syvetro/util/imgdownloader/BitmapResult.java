/*
 * Carries a loaded bitmap with its URL and a status that tells callers whether it may go into the
 * memory cache, should be kept forever, or stands for a missing or failed image.
 */
package com.syvetro.util.imgdownloader;

import android.graphics.Bitmap;

public class BitmapResult {
	private final static long MAX_BITMAP_SIZE = 800000; //大于800kb的图片无法放入内存缓存

	private final Bitmap bitmap;
	private final String url;
	private final Status status;

	private static enum Status {
		CACHE, STAY, NOT_FOUND, ERROR	
	}
	
	static BitmapResult createNotFound() {
		return new BitmapResult(null, "", Status.NOT_FOUND);
	}
	
	static BitmapResult createError() {
		return new BitmapResult(null, "", Status.ERROR);
	}

	BitmapResult(Bitmap bitmap, String url, boolean liveForever) {
		this.bitmap = bitmap;
		this.url = url;
		this.status = liveForever ? Status.STAY : Status.CACHE;
	}
	
	BitmapResult(Bitmap bitmap, String url, Status status) {
		this.bitmap = bitmap;
		this.url = url;
		this.status = status;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	public String getUrl() {
		return url;
	}

	boolean isLiveForever() {
		return status == Status.STAY;
	}

	boolean isCachable() {
		if (bitmap != null) {
			// A 230x300 ARGB_8888 bitmap has 920 row bytes and 276000 bytes in total, which is
			// under the limit, so it is cachable; null bitmaps and ERROR results never are.
			final long size = bitmap.getRowBytes() * bitmap.getHeight();
			return status != Status.ERROR && size < MAX_BITMAP_SIZE;
		} else {
			return false;
		}
	}
	
	boolean isNotFound() {
		return status == Status.NOT_FOUND;
	}

}
