/*
 * Stores downloaded images on disk, under a file name taken from the MD5 of their URL. Ordinary
 * images sit in the common cache directory and expire by the file's modification time. Images
 * marked forever are renamed into a subdirectory named after the package and never expire.
 * ImageFetcher writes to getCachePath, and getBitmap checks the forever directory first. Decoding
 * uses the size limits set through setMaxSize, which start at zero and so decode at full size
 * until set.
 */
package com.syvetro.util.imgdownloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片的本地存储。普通图片放在公共缓存目录，按文件修改时间计算有效期；常驻(forever)的图片移到
 * 其中以本应用包名命名的子目录，不会过期。文件名是 url 的 MD5。
 */
public class LocalImageStorage {
	private static LocalImageStorage sInstance;
	private final File mCacheDir;
	private final File mForeverDir;
	private int mMaxWidth;
	private int mMaxHeight;

	private LocalImageStorage(String commonCacheDir, String localPackageName) {
		mCacheDir = new File(commonCacheDir);
		mForeverDir = new File(mCacheDir, localPackageName);
	}

	public static synchronized LocalImageStorage getInstance(String commonCacheDir, String localPackageName) {
		// Only the first call's arguments matter, and later calls return that same instance
		// whatever directories they pass.
		if (sInstance == null) {
			sInstance = new LocalImageStorage(commonCacheDir, localPackageName);
		}
		return sInstance;
	}

	/**
	 * 本地图片解码时缩小到的最大宽高
	 */
	public void setMaxSize(int maxWidth, int maxHeight) {
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
	}

	/**
	 * 下载的图片保存在这里
	 */
	public File getCachePath(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x gives 32 lowercase hex digits, zero-padded, so a digest with leading zero
			// bytes still makes a full-length name.
			return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (NoSuchAlgorithmException e) {
			throw new AssertionError(e);
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private File getForeverPath(String url) {
		return new File(mForeverDir, getCachePath(url).getName());
	}

	/**
	 * @param timeToLive 普通图片的有效期(毫秒)
	 * @return 本地没有、已过期或无法解码时返回 null
	 */
	public BitmapResult getBitmap(Context context, String url, long timeToLive) {
		File file = getForeverPath(url);
		boolean forever = file.exists();
		if (!forever) {
			file = getCachePath(url);
			// Example: with a timeToLive of 86400000 (one day), a file last modified 25 hours ago
			// is treated as missing.
			if (!file.exists() || System.currentTimeMillis() - file.lastModified() > timeToLive) {
				return null;
			}
		}
		Bitmap bitmap = ImageFetcher.decodeFile(file, mMaxWidth, mMaxHeight);
		return bitmap == null ? null : new BitmapResult(bitmap, url, forever);
	}

	/**
	 * 图片文件已由下载保存在 getCachePath(url)；常驻的结果再移到常驻目录
	 */
	public void putBitmap(Context context, String url, BitmapResult result) {
		if (result.isLiveForever()) {
			setForever(context, url, true);
		}
	}

	/**
	 * 设为常驻或取消常驻(重新开始计算有效期)
	 * 
	 * @return 本地没有处于另一状态的该图片时返回 false
	 */
	public boolean setForever(Context context, String url, boolean isForever) {
		File cache = getCachePath(url);
		File forever = getForeverPath(url);
		if (isForever) {
			// mkdirs runs first, because renameTo fails when the target directory does not exist.
			mForeverDir.mkdirs();
			// Returns false when the cached file is missing, for instance when it already moved to
			// the forever directory.
			return cache.renameTo(forever);
		}
		// The modification time is reset, so the image gets a full timeToLive from the moment it
		// stops being forever instead of expiring at once.
		return forever.renameTo(cache) && cache.setLastModified(System.currentTimeMillis());
	}
}
