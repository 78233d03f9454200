/*
 * Decodes image files and streams into downsampled bitmaps, reads a file's EXIF rotation, clips a
 * bitmap to rounded corners and writes a bitmap out as JPEG. Both decode paths first read only the
 * image bounds. They pass those bounds to calculateInSampleSize, which picks a power-of-two or
 * multiple-of-eight factor, and then decode the pixels with that factor. Decode and file errors
 * are printed and become a null bitmap, a zero angle or no file, rather than being thrown.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public final class BitmapUtil {

	/**
	 * Combines two limits. maxMemorySampleSize is the smallest factor that brings width*height
	 * down to maxSize pixels. minReqSampleSize is the largest factor that keeps the shorter side
	 * at least reqSize. A value of -1 disables either limit. Example: 4000x3000 with reqSize 300
	 * and maxSize 90000 gives a memory factor of ceil(sqrt(133.3))=12 and a requested factor of
	 * min(13,10)=10. Since 10 is below 12, 12 is kept and then rounded up to 16.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqSize,
			int maxSize) {
		final double width = options.outWidth;
		final double height = options.outHeight;
		int maxMemorySampleSize = 1;
		int sampleSize = 1;
		if (maxSize == -1) {
			maxMemorySampleSize = 1;
		} else {
			maxMemorySampleSize = (int) Math.ceil(Math.sqrt(width * height / maxSize));
		}
		int minReqSampleSize = 1;
		if (reqSize == -1) {
			// With no requested size, the nested check below never changes the result: the memory
			// factor is kept, or 1 is used when maxSize is also -1.
			minReqSampleSize = 128;
		} else {
			minReqSampleSize = (int) Math.min(Math.floor(width / reqSize), Math.floor(height / reqSize));
		}
		int initialSize = maxMemorySampleSize;
		if (minReqSampleSize >= maxMemorySampleSize) {
			if (maxSize == -1 && reqSize == -1) {
				initialSize = 1;
			} else if (reqSize != -1) {
				initialSize = minReqSampleSize;
			}
		}
		// 不超过 8 时取 2 的幂，否则取 8 的倍数
		if (initialSize <= 8) {
			// Doubles until it reaches initialSize, so 5 becomes 1, 2, 4, then 8.
			while (sampleSize < initialSize) {
				sampleSize <<= 1;
			}
		} else {
			// Integer ceiling to the next multiple of 8, so 9 becomes 16 and 16 stays 16.
			sampleSize = ((initialSize + 7) / 8) * 8;
		}
		return sampleSize;
	}

	/**
	 * 获取图片旋转角度
	 *
	 * @param filename 文件路径
	 * @return 角度
	 */
	public static int readDegree(String filename) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(filename);
			// A missing tag reads as 1 and falls to the default case; flipped or transposed
			// orientations also give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					rotation = 0;
					break;
			}
		} catch (IOException e) {
			// An unreadable file leaves rotation at 0.
			e.printStackTrace();
		}

		return rotation;
	}

	/**
	 * 图片圆角
	 */
	public static Bitmap processBitmap(Context context,Bitmap bitmap) {
		// The result is a new transparent ARGB_8888 bitmap of the same size; the source is only
		// read.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// The corner radius is 4dp in pixels.
		final float roundPx = DensityUtil.dipToPx(context,4);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle acts as a mask: only its alpha matters, because SRC_IN below keeps
		// source pixels only where this shape was drawn.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 获取缩略图
	 */
	public static Bitmap decodeFile(File file, int frameWidth,
			int frameHeight) {
		Bitmap mSmallBitmap = null;
		// A null or missing file returns null.
		if (file != null && file.exists()) {
			BitmapFactory.Options mOptions = null;
			// Without a positive frame size, mOptions stays null and the image is decoded at full
			// size.
			if (frameWidth > 0 && frameHeight > 0) {
				mOptions = new BitmapFactory.Options();
				mOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call only fills outWidth and outHeight.
				BitmapFactory.decodeFile(file.getPath(), mOptions);
				// The shorter frame side is the size to keep and the frame area is the pixel
				// budget, so a 300x200 frame gives reqSize 200 and maxSize 60000.
				mOptions.inSampleSize = calculateInSampleSize(mOptions, Math.min(frameWidth, frameHeight),
						frameWidth * frameHeight);
				mOptions.inJustDecodeBounds = false;
				mOptions.inInputShareable = true;
				mOptions.inPurgeable = true;
			}
			try {
				mSmallBitmap = BitmapFactory.decodeFile(file.getPath(),
						mOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return mSmallBitmap;
	}

	public static Bitmap decodeStream(InputStream input){
		Bitmap mSmallBitmap = null;
		if (input != null) {
			BufferedInputStream stream;
			BitmapFactory.Options mOptions = null;
			// bufferSize is always 150, the target side; together with the 150*150 budget it sizes
			// a thumbnail.
			int bufferSize=Math.min(150, 150);  //这里为最大宽度
			stream=new BufferedInputStream(input);
			// The bounds pass consumes the stream, so this mark with an unlimited read limit lets
			// reset rewind for the real decode. The buffer may grow to hold the whole image.
			stream.mark(Integer.MAX_VALUE);  //mark当前位置以便reset
			mOptions=new BitmapFactory.Options();
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, mOptions);
			mOptions.inSampleSize = calculateInSampleSize(mOptions, bufferSize,
				150 * 150);
			mOptions.inJustDecodeBounds = false;
			mOptions.inInputShareable = true;
			mOptions.inPurgeable = true;
			try {
				stream.reset();
				mSmallBitmap = BitmapFactory.decodeStream(stream, null,
						mOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return mSmallBitmap;
	}

	public static Bitmap decodeBitmap(String file, int frameWidth,
			int frameHeight) {
		File f = new File(file);
		return decodeFile(f, frameWidth, frameHeight);
	}

	/**
     * 保存图片到指定路径
     * @param bmp 要保存的图片
     * @param imagePathOnSD 保存图片的地址和名字
     */
    public static void saveBitmap(final Bitmap bmp, String imagePathOnSD){
        if(bmp==null){
            return;
        }
        //创建文件
        File imageOnSd = new File(imagePathOnSD);
        BufferedOutputStream bos =null;
		try {
			// FileOutputStream creates or truncates the file; a missing parent directory throws
			// FileNotFoundException, which is only printed.
			bos = new BufferedOutputStream(new FileOutputStream(imageOnSd));

            /*
             * 参数一：图片格式
             * 参数二：图片质量，0-100. 0 意味着压缩包尺寸小，但损坏严重；100意味着压缩包尺寸大，但质量好。
             * 参数三：输出流
             */

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            //刷新此缓冲的输出流
            bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
            // bos stays null if opening failed, so close runs only on a stream that was opened.
            if(bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
