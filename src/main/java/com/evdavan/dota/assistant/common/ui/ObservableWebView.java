/*
 * Plain WebView subclass with only the layout-inflation constructor, so it can be declared in XML.
 */
package com.evdavan.dota.assistant.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 文章详情页用的 WebView，在布局中声明
 */
public class ObservableWebView extends WebView {

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
