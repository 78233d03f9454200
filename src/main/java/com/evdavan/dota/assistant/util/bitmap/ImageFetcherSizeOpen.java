/*
 * Worker that downloads an image once into the disk cache file for its url, then decodes that file
 * at the requested size; an ImageCache must have been added first. The disk file is keyed by url
 * alone, so different sizes or effects share one download.
 */
package com.evdavan.dota.assistant.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvetro.net.HttpConnection;
import com.syvetro.net.HttpRequest;
import com.evdavan.sdk.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从网络取图：先下载到磁盘缓存，再按需要的大小解码
 */
public class ImageFetcherSizeOpen extends ImageWorkerSizeOpen {
	private final HttpConnection mHttpConnection = new HttpConnection();

	public ImageFetcherSizeOpen(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(String url, int width, int height) {
		File file = mImageCache.getDiskCacheFile(url);
		if (!file.exists()) {
			byte[] data = mHttpConnection.getByteArray(HttpRequest.getRequest(mContext, url, (short) 0));
			if (data.length == 0) {
				return null;
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Removes a partial file so the next request downloads again instead of decoding
				// it.
				file.delete();
				return null;
			}
		}
		return BitmapUtil.decodeFile(file, width, height);
	}
}
