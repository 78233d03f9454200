/*
 * Lets the user add photos from the camera or the gallery through a three-item SelectDialog and
 * collects the resulting file paths in mPhotoFiles. Launches go through the Context cast to an
 * Activity with the request codes defined here, so the host activity must forward its
 * onActivityResult calls to this object. With the cropping constructor, camera and gallery results
 * are passed on to a crop activity, and only the cropped bitmap, saved to photoAbsoluteFile, is
 * added. Otherwise camera photos are rotation-checked and rewritten in place, and gallery picks
 * are added by their resolved path.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.util.FileManager;
import com.evdavan.dota.assistant.util.ImageUtil;
import com.syvetro.ui.ToastManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择对话框
 */
public class PhotoSelect {
	/**
	 * 从相机启动
	 */
	public static final int REQUEST_CODE_LAUNCHCAMERA = 1;
	/**
	 * 从图库启动
	 */
	public static final int REQUEST_CODE_LAUNCHALBUM = 2;
	/**
	 * 图片裁剪
	 */
	public static final int REQUEST_CODE_PHOTOPICKED = 3;
	/**
	 * 保存路径
	 */
	public static final String SAVE_PHOTO_PATH = "photoPath";
	/**
	 * 保存 图片 列表
	 */
	public static final String SAVE_PHOTO_LIST = "photoList";

	private SelectDialog mSelectImageDialog;
	private Context mContext;

	/**
	 * 创建文本选择选项的字符数组
	 */
	private final String[] IMAGE_SELECT_ITEM = { "相机拍摄", "手机相册", "取消" };
	/**
	 * 是否裁剪
	 */
	private boolean mIsCropPhoto;
	/**
	 * 拍照或裁剪后图片的保存文件
	 */
	private File photoAbsoluteFile;
	/**
	 * 图片裁剪时X轴
	 */
	private int mCropX;
	/**
	 * 图片裁剪时y轴
	 */
	private int mCropY;
	/**
	 * 图片文件列表
	 */
	private ArrayList<String> mPhotoFiles = new ArrayList<String>();

	/**
	 * mCropX and mCropY keep their default 0 here; they are read only in the cropping branch,
	 * which this constructor disables.
	 */
	public PhotoSelect(Context context) {
		this.mContext = context;
		this.mIsCropPhoto = false;
		this.initSelectDialog();
	}

	public PhotoSelect(Context context, int x, int y) {
		this.mContext = context;
		this.mIsCropPhoto = true;
		this.mCropX = x;
		this.mCropY = y;
		this.initSelectDialog();
	}

	private void initSelectDialog() {
		this.mSelectImageDialog = new SelectDialog(this.mContext,
				this.IMAGE_SELECT_ITEM);
		this.mSelectImageDialog
				.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {

					@Override
					public void onItemSelected(int which) {

						// which is an index into IMAGE_SELECT_ITEM; index 2, the cancel entry,
						// falls through to default.
						switch (which) {
						case 0: // 相机拍摄
							
							PhotoSelect.this.launchCamera();
							break;
						case 1: // 从相册选择
							PhotoSelect.this.launchAlbum();
							break;
						default:
							break;
						}
					}
				});
	}

	public void show() {
		this.mSelectImageDialog.show();
	}

	/**
	 * 图片返回的时候处理，图片是存在cache目录下面。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The mode is fixed by the constructor that was used.
		if (this.mIsCropPhoto) {
			switch (requestCode) {
			case REQUEST_CODE_LAUNCHCAMERA: // 返回的相机的图片是路径
				// The camera wrote its photo to photoAbsoluteFile through EXTRA_OUTPUT, so that
				// file becomes the crop source.
				this.doCropPhoto(Uri.fromFile(this.photoAbsoluteFile));
				break;
			case REQUEST_CODE_LAUNCHALBUM: // 返回的相册的图片是uri
				this.doCropPhoto(data.getData());
				break;
			case REQUEST_CODE_PHOTOPICKED: // 裁剪后的图片
				// The crop was requested with return-data true, so the bitmap arrives in the
				// "data" extra; it is written to photoAbsoluteFile, which for a gallery pick is
				// the fresh path reserved in launchAlbum.
				Bitmap bitmap = data.getParcelableExtra("data");
				ImageUtil.bitmap2File(bitmap, this.photoAbsoluteFile
						.getAbsolutePath());
				this.mPhotoFiles.add(this.photoAbsoluteFile.getAbsolutePath());
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
			case REQUEST_CODE_LAUNCHCAMERA:
				if (this.photoAbsoluteFile != null) {
					// false keeps the corrected image at the same path, so the path added next
					// points to the rewritten file.
					this.checkPhotoDegree(this.photoAbsoluteFile
							.getAbsolutePath(), false);
					this.mPhotoFiles.add(this.photoAbsoluteFile
							.getAbsolutePath());
				}
				break;
			case REQUEST_CODE_LAUNCHALBUM:
				Uri uri = data.getData();
				if (uri != null) {
					// 若是以file开头的文件，则直接返回地址即可
					String filePath = StringUtil.findString(
							"file:.*\\.[jpg|png|jpeg|gif]", uri.toString(),
							true);
					// A file URI matched by the pattern is used by its path directly, with no
					// database lookup.
					if (!TextUtils.isEmpty(filePath)) {
						this.mPhotoFiles.add(uri.getPath());
						break;
					}
					// 若是以content开头的图片uri，则需要查询数据库，获取到地址再返回逻辑处理
					String[] proj = { MediaStore.Images.Media.DATA };
					// Content URIs are resolved through the MediaStore DATA column, reading the
					// first row.
					Cursor cursor = ((Activity) this.mContext).managedQuery(
							uri, proj, null, null, null);
					int columnIndex = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					this.mPhotoFiles.add(cursor.getString(columnIndex));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 启动照相机
	 */
	private void launchCamera() {
		// A new time-based path is reserved on each launch; onActivityResult reads it when the
		// camera returns.
		this.photoAbsoluteFile = new File(this.createImagePath());
		// 创建意图
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 创建跟系统相机交互的uri
		Uri photoUri = Uri.fromFile(this.photoAbsoluteFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		((Activity) this.mContext).startActivityForResult(intent,
				REQUEST_CODE_LAUNCHCAMERA);
	}

	/**
	 * 从图库启动
	 */
	private void launchAlbum() {
		// In crop mode this path becomes the output file for the cropped gallery image.
		this.photoAbsoluteFile = new File(this.createImagePath());
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		((Activity) this.mContext).startActivityForResult(intent,
				REQUEST_CODE_LAUNCHALBUM);
	}

	/**
	 * 根据Uri裁剪返回的图片
	 */
	public void doCropPhoto(Uri uri) {
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", this.mCropX); // 输出图片X大小
			intent.putExtra("outputY", this.mCropY);
			// return-data asks the crop activity to put the bitmap in its result intent, which is
			// read under REQUEST_CODE_PHOTOPICKED.
			intent.putExtra("return-data", true);
			((Activity) this.mContext).startActivityForResult(intent,
					REQUEST_CODE_PHOTOPICKED);

		} catch (Exception e) {
			// Reached when starting the crop activity throws, for example when no activity handles
			// the crop action.
			ToastManager.getInstance(this.mContext).makeToast("图片裁剪出错！", false);
		}
	}

	/**
	 * 进行读取当前图片旋转角度，如果有的话
	 */
	private String checkPhotoDegree(String filePath, boolean isNeedCreateFile) {
		// Decodes the image at half the screen size and rewrites it, rotated when the stored
		// degree is positive; with isNeedCreateFile set and a rotation, it writes to a new path
		// and returns that one. A missing file only shows a toast and returns the path unchanged.
		File file = new File(filePath);
		if (file.exists()) {
			int degree = ImageUtil.readPictureDegree(filePath);
			DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
			Bitmap bitmap = ImageUtil.getBitmap(filePath, dm.widthPixels / 2,
					dm.heightPixels / 2);
			if (degree > 0) {
				bitmap = ImageUtil.rotateImageView(degree, bitmap);
				if (isNeedCreateFile) {
					filePath = this.createImagePath();
				}
			}
			ImageUtil.bitmap2File(bitmap, filePath);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} else {
			ToastManager.getInstance(this.mContext).makeToast(this.mContext
					.getString(R.string.image_noexist), false);
		}
		return filePath;
	}

	/**
	 * 生成缓存目录下以当前时间命名的图片路径，类似“xxx.jpg”
	 */
	private String createImagePath() {
		// Names are whole seconds since the epoch, so two launches within the same second map to
		// the same file.
		String createTime = (System.currentTimeMillis() / 1000) + ".jpg";
		return FileManager.CACHE_PHOTO_PATH + createTime;
	}

	/**
	 * 有无SD卡
	 */
	public static boolean isHasSdcard() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 设置图片文件
	 */
	public void setPhotoFiles(ArrayList<String> photoFiles) {
		// Replaces the list reference, so later additions go straight into the caller's list.
		this.mPhotoFiles = photoFiles;
	}

	/**
	 * 获取图片文件
	 */
	public ArrayList<String> getPhotoFiles() {
		return this.mPhotoFiles;
	}

	public void setPhotoAbsoluteFile(String photoAbsoluteFile) {
		// Lets a host restore the pending output file so a result that arrives after the activity
		// was recreated still finds it.
		this.photoAbsoluteFile = new File(photoAbsoluteFile);
	}

	public String getPhotoAbsolutePath() {
		return this.photoAbsoluteFile == null ? null : this.photoAbsoluteFile
				.getAbsolutePath();
	}

}
