/*
 * Lets a screen get a photo from the camera or the gallery through a choice dialog, then either
 * collect it as a GalleryItem or pass it to a cropper. show() opens the dialog, and the chosen
 * item starts an activity with request code 20 for the camera or 21 for the album. That activity
 * is started from the fragment if one was given, otherwise from mContext cast to Activity. The
 * host must hand the request code and result Intent either to selectImage, which normalizes the
 * image and appends it to mPhotoFiles, or to modifyImage, which starts a 1:1, 96-pixel crop with
 * request code 22. photoAbsoluteFile is shared state: every launch overwrites it, and it serves as
 * both the camera output and the crop target.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.syvetro.io.IOUtils;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.forum.ui.SelectDialog;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.dota.assistant.util.FileManager;
import com.evdavan.dota.assistant.util.ImageUtil;
import com.syvetro.util.LogUtils;
import com.evdavan.dota.assistant.util.StringUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.sdk.util.avatar.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoSelect {

	private static final String TAG = "PhotoSelect";
    /**
     * The item order sets the positions the listener maps: 0 starts the camera, 1 the album, and
     * any other position does nothing.
     */
    private final String[] IMAGE_SELECT_ITEM = { "相机拍摄", "手机相册", "取消" };
	
    private Context mContext;
    /**
     * May be null; in that case activities are started through mContext, which must then be an
     * Activity or the cast throws.
     */
    private BaseFragment mFragment;
    private SelectDialog mSelectImageDialog;
    
    /**
     * Must still point at the intended file when the result arrives, because camera results and
     * both crop methods read it.
     */
    private File photoAbsoluteFile;
    /**
     * Only grows here; getPhotoFiles hands out this same list, so the caller decides when to clear
     * it.
     */
    private ArrayList<GalleryItem> mPhotoFiles = new ArrayList<GalleryItem>();

    public PhotoSelect(Context context) {
		mContext = context;

		initSelectDialog();
	}
    
    public PhotoSelect(Context context, BaseFragment baseFragment) {
		mContext = context;
		mFragment = baseFragment;

		initSelectDialog();
	}
    
	private void initSelectDialog() {
		mSelectImageDialog = new SelectDialog(mContext, IMAGE_SELECT_ITEM);
		// Touching outside does not dismiss the dialog, so the user has to pick one of the items.
		mSelectImageDialog.setCanceledOnTouchOutside(false);
		mSelectImageDialog
				.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {

					@Override
					public void onItemSelected(int position) {
						switch (position) {
						case 0:
							launchCamera();
							break;
						case 1:
							launchAlbum();
							break;
						default:
							break;
						}
					}
				});
	}
	
	public ArrayList<GalleryItem> getPhotoFiles() {
        return mPhotoFiles;
    }
	
	public File getPhotoAbsoluteFile() {
        return photoAbsoluteFile;
    }

	public void show() {
		mSelectImageDialog.show();
	}

	public void launchCamera() {
		// Because EXTRA_OUTPUT is set, the camera writes the picture to this file, which is why
		// selectImage reads the file rather than the result Intent for request 20.
		photoAbsoluteFile = new File(createImagePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photoUri = Uri.fromFile(photoAbsoluteFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		if (mFragment == null) {
			((Activity) mContext).startActivityForResult(intent, 20);
		} else {
			mFragment.startActivityForResult(intent, 20);
		}
	}

	private String createImagePath() {
        // Uses whole seconds, so 12345678 ms gives "12345.jpg", and calls within the same second
        // return the same path.
        String imageName = System.currentTimeMillis() / 1000 + ".jpg";
        return FileManager.CACHE_PHOTO_PATH + imageName;
    }

	public void launchAlbum() {
		// The picker does not write here; the path is kept as the save target for a later crop
		// started by modifyImage.
		photoAbsoluteFile = new File(createImagePath());
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.setType("image/*");
		if (mFragment == null) {
			((Activity) mContext).startActivityForResult(intent, 21);
        } else {
            mFragment.startActivityForResult(intent, 21);
		}
	}

	public void doCropPhoto(Uri uri) {
		try {
			// If no app handles this crop action, startActivityForResult throws
			// ActivityNotFoundException, which the catch below turns into a toast.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，1：1
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", 96);
			intent.putExtra("outputY", 96);
			// With return-data false, the cropped image is written to photoAbsoluteFile instead of
			// being returned inside the result Intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoAbsoluteFile));
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true); // no face detection
			if (mFragment == null) {
				((Activity) mContext).startActivityForResult(intent, 22);
			} else {
				mFragment.startActivityForResult(intent, 22);
			}
		} catch (Exception e) {
			ToastManager.getInstance(mContext).makeToast("图片裁剪出错！", false);
		}
	}
	
	/**
	 * Same 1:1, 96x96 crop, but done by the bundled CropImage activity, which takes plain file
	 * paths; the source Uri is converted with StringUtil.uriToFilePath. If photoAbsoluteFile is
	 * null, the dereference throws and ends in the catch.
	 */
	public void doCropPhoto2(Uri uri) {
	    try {
            Intent intent = new Intent(mContext, CropImage.class);
            intent.putExtra("scale", true);
            intent.putExtra("save-path", photoAbsoluteFile.getAbsolutePath());
         // 裁剪框的比例，1：1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪后输出图片的尺寸大小
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            intent.putExtra("image-path", StringUtil.uriToFilePath(uri));
            if (mFragment == null) {
                ((Activity) mContext).startActivityForResult(intent, 22);
            } else {
                mFragment.startActivityForResult(intent, 22);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage() + "\n" + e.getCause());
            ToastManager.getInstance(mContext).makeToast("图片裁剪出错！", false);
        }
	}

	public void selectImage(int requestCode, Intent data) {
		switch (requestCode) {
		case 20:
		    if (photoAbsoluteFile != null) {
                // The camera file is rotated or downscaled in place (createNewFile false), and
                // then the same path is added to the list.
                checkPhotoData(photoAbsoluteFile.getAbsolutePath(), false);
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.setFilePath(photoAbsoluteFile.getAbsolutePath());
                mPhotoFiles.add(galleryItem);
			}
			break;
		case 21:
			if (data == null) {
				ToastManager.getInstance(mContext).makeToast("获取图片路径失败！", false);
			} else {
			    Uri uri = data.getData();
			    if (uri != null) {
    			    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        LogUtils.d(TAG, "get image from album, path:" + path);
                        // There are three routes. File Uris are read directly. Document-provider
                        // content Uris have no usable file path, so they are copied. Any other
                        // content Uri is resolved through the MediaStore DATA column.
                        if (isFilePath(uri)) {
                            String filePath = uri.getPath();
                            addImageFromFile(filePath);
                        } else if (isFromDocument(uri)) {
                            addImageFromDocument(uri);
                        } else {
                            String filePath = getPhotoPath(uri);
                            addImageFromFile(filePath);
                        }
                    }
			    }
			}
			break;
		default:
			break;
		}
	}

    private void addImageFromDocument(Uri uri) {
        // The copied document is added as is, without the rotation and scaling that
        // addImageFromFile applies.
        String imageFilePath = copyImageToTempFile(uri);
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.setFilePath(imageFilePath);
        mPhotoFiles.add(galleryItem);
    }

    private String copyImageToTempFile(Uri uri) {
        String targetPath = null;
        try {
            targetPath = createImagePath();
            File targetFile = new File(targetPath);
            InputStream inputStream = mContext.getContentResolver().openInputStream(uri);
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            IOUtils.copy(inputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetPath;
    }

    private void addImageFromFile(String filePath) {
        // createNewFile true makes the rotated or scaled result go to a new cache file, so the
        // gallery original is not overwritten; an empty or null path means the check failed and
        // nothing is added.
        String newFilePath = checkPhotoData(filePath, true);
        if (!TextUtils.isEmpty(newFilePath)) {
            GalleryItem galleryItem = new GalleryItem();
            galleryItem.setFilePath(newFilePath);
            mPhotoFiles.add(galleryItem);
        }
    }

    private boolean isFilePath(Uri uri) {
        // Any non-empty match of this pattern, which must start with "file:", counts as a file
        // Uri.
        String findString = StringUtil.findString("file:.*\\.[jpg|png|jpeg|gif]", uri.toString(), true);
        return !TextUtils.isEmpty(findString);
    }

    private boolean isFromDocument(Uri uri) {
        String host = uri.getHost();
        String uriString = uri.toString();
        return host.endsWith(".documents") && uriString.startsWith("content:");
    }

    private boolean isFromAlbum(Uri uri) {
        String host = uri.getHost();
        String uriString = uri.toString();
        return host.equals("media") && uriString.startsWith("content:");
    }
	
	/**
	 * Only starts the crop; the cropped file comes back under request code 22, which selectImage
	 * does not handle, so the caller handles it. Request 21 expects a non-null data Intent.
	 */
	public void modifyImage(int requestCode, Intent data) {
		switch (requestCode) {
		case 20:
			if (photoAbsoluteFile != null) {
				doCropPhoto2(Uri.fromFile(photoAbsoluteFile));
			}
			break;
		case 21:
		    Uri uri = data.getData();
		    LogUtils.d(TAG, "get image from album, path:" + uri);
		    // Paths starting with "storage:" or "file:" are first checked for existence, and
		    // nothing is cropped if the file is missing; any other Uri goes straight to the
		    // cropper.
		    if (uri.getPath().startsWith("storage:") || uri.getPath().startsWith("file:")) {
                if (checkPhotoData(uri.getPath())) {
                    doCropPhoto2(uri);
                }
            } else {
                doCropPhoto2(data.getData());
            }
			break;
		default:
			break;
		}
	}

	private String getPhotoPath(Uri uri) {
		String filePath = null;
		if (uri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// Returns null when the cursor is null or has no rows.
			Cursor actualimagecursor = mContext.getContentResolver().query(uri, proj, null, null, null);
			if (null != actualimagecursor) {
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (actualimagecursor.moveToFirst()) {
					filePath = actualimagecursor.getString(actual_image_column_index);
				}
			}
		}
		return filePath;
	}

	/**
	 * Only checks that the file exists, showing a toast on failure; unlike the overload below, it
	 * neither decodes nor rewrites the image.
	 */
	private boolean checkPhotoData(String filePath) {
		boolean checkValue = false;
		if (TextUtils.isEmpty(filePath)) {
			ToastManager.getInstance(mContext).makeToast("获取图片路径失败！", false);
		} else {
		    final File file = new File(filePath);
		    if (file.exists()) {
                checkValue = true;
            } else {
                ToastManager.getInstance(mContext).makeToast("选择图片不存在，请选择其他图片！", false);
            }
		}
		return checkValue;
	}
	
	/**
	 * Returns "" for an empty path, null when the file is missing or cannot be decoded, and
	 * otherwise the path written.
	 */
	private String checkPhotoData(String filePath, boolean createNewFile) {
		String newFilePath = null;
		if (TextUtils.isEmpty(filePath)) {
			ToastManager.getInstance(mContext).makeToast("获取图片路径失败！", false);
			newFilePath = "";
		} else {
		    final File file = new File(filePath);
		    if (file.exists()) {
		        int degree = ImageUtil.readPictureDegree(filePath);
		        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		        // The screen width and height are passed as the size bound for decoding, so very
		        // large photos are not loaded at full resolution.
		        Bitmap bitmap = ImageUtil.getBitmapFromFile(file, dm.widthPixels, dm.heightPixels);
		        if (bitmap != null) {
		            // The degree comes from ImageUtil.readPictureDegree; 0 means no rotation, so
		            // the bitmap is saved unchanged apart from scaling.
		            if (degree > 0) {
                        bitmap = ImageUtil.rotateImageView(degree, bitmap);
                    }

		            if (createNewFile) {
                        newFilePath = createImagePath();
                    } else {
                        newFilePath = filePath;
                    }
		            ImageUtil.saveBitmapToFile(bitmap, newFilePath);

		            // Recycling after the save frees the pixel memory at once; the bitmap must not
		            // be used after this.
		            if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else {
		            ToastManager.getInstance(mContext).makeToast("选择图片失败！", false);
                }
            } else {
                ToastManager.getInstance(mContext).makeToast("选择图片不存在，请选择其他图片！", false);
            }
		}
        return newFilePath;
	}
}
