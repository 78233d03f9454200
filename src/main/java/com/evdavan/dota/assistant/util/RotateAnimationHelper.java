/*
 * Spins one View endlessly around its centre, one turn every two seconds, and reuses a single
 * RotateAnimation built on first start. startAnimation needs a non-null view, stopAnimation clears
 * it from the view, and destory drops both references, so a later startAnimation throws.
 */
package com.evdavan.dota.assistant.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 为指定View提供循环旋转动画
 */
public class RotateAnimationHelper {

    /**
     * 旋转一周的时长(毫秒)
     */
    private static final int ANIMATION_TIME = 2000;

    private View currentView;
    private RotateAnimation rotateAnimation;

    public RotateAnimationHelper(View view) {
        currentView = view;
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        if (currentView == null) {
            throw new IllegalArgumentException();
        }
        if (rotateAnimation == null) {
            // Goes from 360° down to 0°, so the turn is counter-clockwise; both pivots are 0.5 of
            // the view's own size, i.e. its centre.
            rotateAnimation = new RotateAnimation(0f + 360f, 0f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(ANIMATION_TIME);
            // -1 equals Animation.INFINITE; with RESTART and a linear interpolator each turn
            // begins again at constant speed.
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }

        currentView.startAnimation(rotateAnimation);
    }

    public void stopAnimation() {
        if (currentView != null) {
            currentView.clearAnimation();
        }
    }

    public void destory() {
        this.rotateAnimation = null;
        this.currentView = null;
    }
}
