/*
 * Game page chrome client; fragment.super() binds it to the fragment as the enclosing instance of
 * BaseWebChromeClient.
 */
package com.evdavan.sdk.ui.game;

import com.evdavan.sdk.ui.BaseWebFragment;

final class GameChromeClient extends BaseWebFragment.BaseWebChromeClient
{
  final GameWebFragment fragment;

  GameChromeClient(GameWebFragment fragment)
  {
    fragment.super();
    this.fragment = fragment;
  }
}
