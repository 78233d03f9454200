/*
 * An ImageView that shows audio playback state by reacting to AudioManager.AudioPlayerListener
 * callbacks. Loading sets a refresh drawable as the background and starts a view animation on it.
 * Playing swaps in a frame-animation background and starts it. Stopping halts it and shows a still
 * frame. Both animations are loaded once in init, and every state change first clears the running
 * view animation.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.AudioManager;

public class AudioImageView extends ImageView implements AudioManager.AudioPlayerListener {

    private Context mContext;

    private AnimationDrawable mVoicePlayingAnimationDrawable;

    private Animation mLoadingAnimation;

    public AudioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public AudioImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        // The cast requires the "lib_voice_playing_volumn" anim resource to be a frame animation;
        // this single instance is reused on every playback.
        mVoicePlayingAnimationDrawable = (AnimationDrawable) getResources().getDrawable(
                ResourceUtils.getResourceId(mContext, "lib_voice_playing_volumn", "anim"));
        // Loaded once and restarted by each onLoadingAudio call.
        mLoadingAnimation = AnimationUtils.loadAnimation(mContext, ResourceUtils.getResourceId(mContext, "lib_loading_animation", "anim"));
    }

    private void startAudioPlayAnimation() {
        // Clears the loading animation from onLoadingAudio so it doesn't keep running under the
        // frame animation.
        clearAnimation();
        setBackgroundDrawable(mVoicePlayingAnimationDrawable);
        mVoicePlayingAnimationDrawable.start();
    }

    private void stopAudioPlayAnimation() {
        clearAnimation();
        mVoicePlayingAnimationDrawable.stop();
        // After the frame animation stops, the background is replaced with the still
        // "lib_voice_playing_volumn_0" image.
        setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_voice_playing_volumn_0", "drawable"));
    }

    @Override
    public void onLoadingAudio() {
        // Loading replaces the background with the refresh image and animates the whole view.
        setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_message_refresh", "drawable"));
        startAnimation(mLoadingAnimation);
    }

    @Override
    public void onPlayAudio() {
        startAudioPlayAnimation();
    }

    @Override
    public void onStopAudio() {
        stopAudioPlayAnimation();
    }

}
