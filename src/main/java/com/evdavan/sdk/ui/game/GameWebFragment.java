/*
 * Shows one game's web page. onInitData takes the Game from the extraGame argument, onInitTitle
 * uses its name as the title, and initWebView attaches the game clients and loads its URL.
 */
package com.evdavan.sdk.ui.game;

import android.view.View;
import android.webkit.WebView;

import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.ui.BaseWebFragment;

public class GameWebFragment extends BaseWebFragment {
	private Game game;

	@Override
	protected final void initWebView() {
		this.progressView.setVisibility(View.GONE);
		this.webView.setWebViewClient(new GameWebViewClient(this));
		this.webView.setWebChromeClient(new GameChromeClient(this));
		WebView webView = this.webView;
		String url = "";
		// Without a game, an empty URL is loaded.
		if (this.game != null) {
			url = this.game.getUrl();
		}
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		if ((getArguments() != null)) {
			this.game = ((Game) getArguments().getParcelable("extraGame"));
		}
	}

	@Override
	protected void onInitTitle(boolean flag) {
		// The flag is ignored; true is always passed up.
		super.onInitTitle(true);
		String title = "";
		if (this.game != null){
			title = this.game.getName();
		}
		this.mTitleLayout.setTitle(title);
	}
}
