/*
 * Builds the pull-to-refresh header for GameRefreshListView: a RefreshPull whose callbacks swap an
 * outside score text view for a spinning progress view. The caller supplies those two views. The
 * header's root and image layout ids are set here, so they are ready when setRefreshPull inflates
 * them.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.evdavan.dota.assistant.R;

public class GameRefreshListHelp {
	public static GameRefreshListView.RefreshPull getRefreshHeader(int headViewid,int ImageViewId,
			View gameScoreTextView,View progressBar) {
		GameRefreshListView.RefreshPull h = new RefreshHeader(gameScoreTextView,progressBar);
		h.setRefreshRootView(R.layout.fragment_game_listview_header);
		h.setRefreshImageView(R.layout.game_listview_refresh_imageview);
		return h;
	}

	private static class RefreshHeader extends GameRefreshListView.RefreshPull {
		private View mGameScoreTextView;
		private View mProgressBar;

		private RotateAnimation mRotateAnimation ;
		public RefreshHeader(View gameScoreTextView,View progressBar) {
			this.mGameScoreTextView = gameScoreTextView;
			this.mProgressBar = progressBar;
			// Turns from 360 to 0 degrees about the view centre, so it runs counter-clockwise. It
			// makes one turn every 2000 ms at constant speed and repeats until clearAnimation is
			// called.
			mRotateAnimation = new RotateAnimation(360f,0f,
					RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
			mRotateAnimation.setDuration(2000);
			mRotateAnimation.setRepeatCount( Animation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
		}

		@Override
		public void onInit(View view) {

		}

		/**
		 * The hooks ignore the header view they receive and act only on the two views given to the
		 * constructor. onPull and onRefresh both show the progress view, and onRefresh also stops
		 * any spin.
		 */
		@Override
		public void onPull(View view) {
			mGameScoreTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRefresh(View view) {
			mGameScoreTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.clearAnimation();

		}

		@Override
		public void onRefreing(View view) {
			mGameScoreTextView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.startAnimation(mRotateAnimation);
		}

		@Override
		public void onDone(View view) {
			mGameScoreTextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.clearAnimation();

		}
	}
}
