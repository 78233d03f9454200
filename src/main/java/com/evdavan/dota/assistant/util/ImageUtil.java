/*
 * Thin static wrappers around BitmapUtil for decoding, reading rotation and saving, plus a
 * rotation done here with a Matrix.
 */
package com.evdavan.dota.assistant.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evdavan.sdk.util.BitmapUtil;

import java.io.File;

/**
 * 发帖、头像用的本地图片处理，解码、旋转角度和保存由 SDK 的 BitmapUtil 完成
 */
public class ImageUtil {

	/**
	 * 按宽高缩小解码，文件不存在或内存不足时为 null
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		return BitmapUtil.decodeBitmap(path, width, height);
	}

	public static Bitmap getBitmapFromFile(File file, int width, int height) {
		return BitmapUtil.decodeFile(file, width, height);
	}

	/**
	 * 照片 EXIF 中记录的旋转角度：0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		return BitmapUtil.readDegree(path);
	}

	/**
	 * 顺时针旋转 degree 度，返回新的图片
	 */
	public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotating by 90 or 270 swaps width and height; the filter flag smooths resampled pixels,
		// and the input bitmap is left as it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 以 JPEG 保存，已有的文件被覆盖
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		BitmapUtil.saveBitmap(bitmap, path);
	}

	/**
	 * Same call as saveBitmapToFile.
	 */
	public static void bitmap2File(Bitmap bitmap, String path) {
		BitmapUtil.saveBitmap(bitmap, path);
	}
}
