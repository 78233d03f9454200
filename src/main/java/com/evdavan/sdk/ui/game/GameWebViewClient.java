/*
 * WebView client for game pages: links ending in .apk are handed to the system, and any SSL error
 * stops the load.
 */
package com.evdavan.sdk.ui.game;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebFragment;

final class GameWebViewClient extends BaseWebFragment.BaseWebViewClient {
	final GameWebFragment fragment;

	GameWebViewClient(GameWebFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	// apk 链接交给系统打开
	@Override
	public final boolean onUrlLoading(WebView webview, String url) {
		// Returns true only after handing an .apk link to an ACTION_VIEW intent; other URLs return
		// false.
		boolean bool = false;
		if (url.endsWith(".apk")) {
			bool = true;
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			this.fragment.startActivity(intent);
		}
		return bool;
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// cancel() rejects the page instead of proceeding past the certificate error.
		handler.cancel();
	}
}
