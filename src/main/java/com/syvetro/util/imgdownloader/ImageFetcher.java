/*
 * Downloads an image into a given cache file and decodes it scaled down by a power of two. The
 * address goes through ServerSetting.rewrite first. Whenever no bitmap comes out, the file is
 * deleted, so a partial or non-image file never stays in the cache.
 */
package com.syvetro.util.imgdownloader;

import com.syvetro.net.ServerSetting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvetro.net.HttpConnection;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFetcher {

	/**
	 * 下载图片保存到 cacheFile，再按最大宽高缩小解码
	 * 
	 * @return 下载失败(非 200、数据不完整、IO 错误)或不是图片时返回 null，并删除 cacheFile
	 */
	public static Bitmap downloadBitmapFromUrl(String url, File cacheFile, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
			try {
				if (new HttpConnection().saveToFile(conn, cacheFile)) {
					bitmap = decodeFile(cacheFile, maxWidth, maxHeight);
				}
			} finally {
				// The connection is closed whether saving succeeded, failed or threw.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			// This also covers an IOException thrown before saving, which leaves bitmap null.
			cacheFile.delete();
		}
		return bitmap;
	}

	/**
	 * 按 2 的幂缩小解码，缩小后的宽高仍不小于最大宽高；文件不是图片时返回 null
	 */
	static Bitmap decodeFile(File file, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		// Example: a 1000x800 image with a 200x200 limit doubles from 1 to 2 to 4, because 250x200
		// still meets the limit, and stops before 8 (125x100). A zero or negative limit decodes at
		// full size.
		while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= maxWidth
				&& options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
