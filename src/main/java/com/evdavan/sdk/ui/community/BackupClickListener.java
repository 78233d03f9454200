/*
 * Save-button listener for the image preview: passes the fragment's bitmapPath to
 * ImageLoader.saveImage, with a backup subfolder of the SDK storage directory from StorageUtil as
 * the target.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;

import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.login.StorageUtil;

final class BackupClickListener implements View.OnClickListener
{
  final ImagePreviewFragment fragment;

  BackupClickListener(ImagePreviewFragment fragment) {
      this.fragment = fragment;
  }

  @Override
  public final void onClick(View v){
      ImageLoader.getInstance(fragment.mContext).saveImage(this.fragment.bitmapPath, StorageUtil.getEvdavanDir(this.fragment.mContext) + "backup/");
  }
}
