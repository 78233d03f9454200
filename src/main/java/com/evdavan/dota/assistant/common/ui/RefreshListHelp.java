/*
 * Builds the pull-to-refresh header used with RefreshListView. getRefreshHeader returns a
 * RefreshHeader bound to the header layout id. The list inflates that layout, calls onInit once,
 * and then calls one of the four state callbacks each time the header state changes. An arrow
 * turns half a turn when the pull passes the release threshold and turns back when the pull drops
 * below it, and a progress bar replaces the arrow while refreshing.
 */
package com.evdavan.dota.assistant.common.ui;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdavan.dota.assistant.R;

public class RefreshListHelp {

    /**
     * setView is called here because RefreshPull.init throws when no layout id has been set.
     */
    public static RefreshListView.RefreshPull getRefreshHeader() {
        RefreshHeader refreshHeader = new RefreshHeader();
        refreshHeader.setView(R.layout.refresh_listview_refresh_header);
        return refreshHeader;
    }

    private static class RefreshHeader extends RefreshListView.RefreshPull {

        private ImageView arrowImageView;

        private ProgressBar progressBar;

        private TextView tipsTextView;

        private RotateAnimation arrowUpAnimation;

        private RotateAnimation arrowDownAnimation;

        @Override
        public void onInit(View view) {
            arrowImageView = (ImageView) view.findViewById(R.id.head_arrowImageView);
            progressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
            tipsTextView = (TextView) view.findViewById(R.id.head_tipsTextView);

            // The rotation is about the arrow's centre and lasts 200 ms; fillAfter keeps the arrow
            // at its end angle after the animation stops.
            arrowUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            arrowUpAnimation.setInterpolator(new LinearInterpolator());
            arrowUpAnimation.setDuration(200);
            arrowUpAnimation.setFillAfter(true);
            arrowDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            arrowDownAnimation.setInterpolator(new LinearInterpolator());
            arrowDownAnimation.setDuration(200);
            arrowDownAnimation.setFillAfter(true);
        }

        /**
         * Runs on entering the pull state, from idle or when the pull falls back below the
         * threshold; it turns the arrow from 180 back to 0 degrees.
         */
        @Override
        public void onPull(View view) {
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);

            arrowImageView.clearAnimation();
            arrowImageView.startAnimation(arrowDownAnimation);
            tipsTextView.setText(R.string.pull_to_refresh_pull_label);
        }

        /**
         * Runs once the pull passes the release threshold; it turns the arrow to 180 degrees and
         * shows the release label.
         */
        @Override
        public void onRefresh(View view) {
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);

            arrowImageView.clearAnimation();
            arrowImageView.startAnimation(arrowUpAnimation);
            tipsTextView.setText(R.string.pull_to_refresh_release_label);
        }

        /**
         * clearAnimation drops the held rotation before the arrow is hidden behind the progress
         * bar.
         */
        @Override
        public void onRefreing(View view) {
            progressBar.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.GONE);
            tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
        }

        /**
         * The arrow is shown again unrotated, ready for the next pull.
         */
        @Override
        public void onDone(View view) {
            progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);
            tipsTextView.setText(R.string.pull_to_refresh_pull_label);
        }
    }
}
