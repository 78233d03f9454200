package com.evdavan.sdk.ui.community;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
  final ImagePreviewFragment fragment;

  BackClickListener(ImagePreviewFragment fragment) {
      this.fragment = fragment;
  }

  @Override
  public final void onClick(View v){
	  // Close returns through the fragment's own back handling.
	  fragment.goBack();
  }
}
