/*
 * Declares a single argument-free callback that is run when an image is touched.
 */
package com.evdavan.dota.assistant.module.article.ui;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
