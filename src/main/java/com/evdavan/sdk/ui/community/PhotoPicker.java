/*
 * Lets the user add images from the camera or the gallery and collects them as GalleryItem file
 * paths, read through getSelectedItems. The SelectDialog or launchSource starts the camera
 * (request 8) or a GET_CONTENT picker (request 9) from the hosting Activity, which must pass the
 * returned code and Intent to handleResult, or to handleCropResult for the 96x96 square crop flow
 * (request 10). Both launchers first point photoFile at a fresh path under the image directory;
 * the camera writes there and the crop saves its output there. Gallery results are resolved to a
 * file path according to the URI's shape, then rotated upright and saved before being added.
 */
package com.evdavan.sdk.ui.community;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evdavan.pay.util.Logger;
import com.evdavan.sdk.bean.GalleryItem;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.ui.view.SelectDialog;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.IoUtils;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.avatar.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class PhotoPicker {

    private Context context;
    private SelectDialog dialog;
    private String[] options;
    private File photoFile;
    private ArrayList<GalleryItem> selectedItems = new ArrayList<GalleryItem>();

    /**
     * context must be an Activity, because the launchers and cropImage cast it to call
     * startActivityForResult.
     */
    public PhotoPicker(Context context) {
        this.context = context;
        options = new String[] { ResourceUtils.getString3(context, "PhotoSelect_1"),
                ResourceUtils.getString3(context, "PhotoSelect_2"), ResourceUtils.getString3(context, "PhotoSelect_3") };
        dialog = new SelectDialog(context, options);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {

            @Override
            public void onItemSelected(int which) {
                // Indexes follow options: 0 is the camera and 1 the album; the third option does
                // nothing here.
                switch (which) {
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

    public static enum PhotoSource {
        LAUNCH_CAMERA, LAUNCH_ALBUM
    }

    public void launchSource(PhotoSource source) {
        // Refuses, with a toast, when exactly seven items are already selected.
        if (selectedItems.size() == 7) {
            ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_max_photo_limit"));
            return;
        }
        if (source == PhotoSource.LAUNCH_CAMERA) {
            launchCamera();
        } else if (source == PhotoSource.LAUNCH_ALBUM) {
            launchAlbum();
        }
    }

    public void showDialog() {
        dialog.show();
    }

    /**
     * Request 8 crops the camera file in photoFile. Request 9 crops the picked URI directly unless
     * its path begins with "storage:" or "file:", in which case that path must name an existing
     * file first. The crop output goes to photoFile, and nothing is added to selectedItems here.
     */
    public void handleCropResult(int requestCode, Intent data) {
        boolean status = false;
        switch (requestCode) {
        case 8:
            if (photoFile != null) {
                cropImage(Uri.fromFile(photoFile));
            }
            break;
        case 9:
            Uri uri = data.getData();
            Logger.info("PhotoSelect", "get image from album, path:" + uri);
            if (!uri.getPath().startsWith("storage:") && !uri.getPath().startsWith("file:")) {
                cropImage(data.getData());
            } else {
                String imgPath = uri.getPath();
                if (TextUtils.isEmpty(imgPath)) {
                    ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_5"));
                } else if (new File(imgPath).exists()) {
                    status = true;
                } else {
                    ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_6"));
                }

                if (status)
                    cropImage(uri);
            }
            break;
        }
    }

    public void handleResult(int requestCode, Intent data) {
        switch (requestCode) {
        case 8:
            if (photoFile != null) {
                // The camera file is rotated and re-saved in place (needCopy false); the item is
                // added even if that step returns null.
                prepareImage(photoFile.getAbsolutePath(), false);
                GalleryItem item = new GalleryItem();
                item.setFilePath(photoFile.getAbsolutePath());
                selectedItems.add(item);
            }
            break;
        case 9:
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    Logger.info("PhotoSelect", "get image from album, path:" + uri.getPath());
                    // A non-empty match of this pattern against the whole URI string is taken as a
                    // file URI whose path can be read directly.
                    boolean match = !TextUtils.isEmpty(StringUtil2.extractGroup("file:.*\\.[jpg|png|jpeg|gif]", uri.toString(), true));
                    if (match) {
                        addImagePath(uri.getPath());
                    } else {
                        // Content URIs from a host ending in ".documents" are streamed into a new
                        // file instead of resolved to a path; that copy is added as it is, without
                        // rotation.
                        match = uri.getHost().endsWith(".documents") && uri.toString().startsWith("content:");
                        if (match) {
                            String path = copyUriToFile(uri);
                            GalleryItem item = new GalleryItem();
                            item.setFilePath(path);
                            selectedItems.add(item);
                        } else {
                            String path = null;
                            if (uri != null) {
                                // Otherwise the MediaStore DATA column gives the path; if the
                                // query returns no cursor or no row, path stays null and
                                // addImagePath shows PhotoSelect_5.
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                                if (cursor != null) {
                                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                    if (cursor.moveToFirst()) {
                                        path = cursor.getString(column_index);
                                    }
                                }
                            }
                            addImagePath(path);
                        }
                    }
                } else {
                    ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_5"));
                }
            } else {
                ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_5"));
            }
            break;
        }
    }

    public void launchCamera() {
        try {
            // photoFile is set before the intent starts, so the result handlers know where the
            // camera wrote.
            photoFile = new File(newImagePath());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            ((Activity) context).startActivityForResult(intent, 8);
        } catch (ActivityNotFoundException e) {
            // 没有系统自带相机程序
            ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_no_camera"));
        }
    }

    public void launchAlbum() {
        try {
            // The album flow also gets a fresh photoFile, which serves as the crop output path.
            photoFile = new File(newImagePath());
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            // 没有系统自带相册程序
            ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_no_album"));
        }
    }

    /**
     * Starts CropImage with a 1:1 frame and a 96x96 output saved to photoFile, passing the source
     * as a path from uriToPath; its result returns as request 10. Any exception, including one
     * from a null photoFile, is logged and shown as PhotoSelect_4.
     */
    private void cropImage(Uri uri) {
        try {
            Intent intent = new Intent(context, CropImage.class);
            // 开启剪切功能
            intent.putExtra("scale", true);
            // 保存路径
            intent.putExtra("save-path", photoFile.getAbsolutePath());
            // 裁剪框比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 96);
            intent.putExtra("outputY", 96);
            intent.putExtra("return-data", false);
            intent.putExtra("image-path", StringUtil2.uriToPath(uri));
            ((Activity) context).startActivityForResult(intent, 10);
        } catch (Exception e) {
            Logger.error("PhotoSelect", e.getMessage() + "\n" + e.getCause());
            ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_4"));
        }
    }

    private void addImagePath(String path) {
        // needCopy true writes the upright image to a new file and leaves the picked original
        // untouched; an empty or null result adds nothing.
        String filePath = prepareImage(path, true);
        if (!TextUtils.isEmpty(filePath)) {
            GalleryItem item = new GalleryItem();
            item.setFilePath(filePath);
            selectedItems.add(item);
        }
    }

    /**
     * Returns "" for an empty input, null when the file is missing or cannot be decoded, and
     * otherwise the path written: the input path itself, or a new path when needCopy is true. The
     * image is decoded through BitmapUtil with the screen's pixel width and height, rotated by its
     * stored degree when that is above 0 (90, for example, turns a sideways shot upright), saved,
     * and then its bitmap is recycled.
     */
    private String prepareImage(String imagePath, boolean needCopy) {
        String path = null;
        boolean imageExist = true;
        if (TextUtils.isEmpty(imagePath)) {
            imageExist = false;
            ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_5"));
            path = "";
        } else {
            File file = new File(imagePath);
            if (!file.exists()) {
                imageExist = false;
                ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_6"));
            }

            if (imageExist) {
                path = imagePath;
                Logger.log("filePath:" + path);
                int degree = BitmapUtil.readDegree(path);
                Logger.log("degree:" + degree);
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                Bitmap bitmap = BitmapUtil.decodeFile(file, dm.widthPixels, dm.heightPixels);
                Logger.log("bitmap:" + bitmap);
                if (bitmap != null) {
                    // 按照片的旋转角度把图片转正
                    if (degree > 0) {
                        Matrix m = new Matrix();
                        m.postRotate(degree);
                        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                        // The source bitmap is recycled once the rotated copy exists, so only one
                        // full bitmap is held.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = rotateBitmap;
                    }
                    Logger.log("bitmap:" + bitmap);
                    if (needCopy) {
                        path = newImagePath();
                    }
                    BitmapUtil.saveBitmap(bitmap, path);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else {
                    path = null;
                    ToastUtil.show(context, ResourceUtils.getString3(context, "PhotoSelect_5"));
                }
            }
        }
        return path;
    }

    private String newImagePath() {
        // Names use whole seconds: 12345678 ms gives "12345.jpg", so calls within the same second
        // share a name.
        String filePath = (System.currentTimeMillis() / 1000) + ".jpg";
        return StorageUtil.getImageDir(context) + filePath;
    }

    /**
     * The path is returned whether or not the copy succeeded; exceptions are only printed.
     */
    private String copyUriToFile(Uri uri) {
        String filePath = null;
        try {
            filePath = newImagePath();
            File file = new File(filePath);
            IoUtils.copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and can change it.
     */
    public ArrayList<GalleryItem> getSelectedItems() {
        return selectedItems;
    }
}
