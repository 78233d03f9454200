/*
 * Shows a recording overlay with the elapsed seconds and a five-bar volume meter. The caller feeds
 * the current values through setVoiceMessageData. playAudioAnimation makes the overlay visible and
 * starts a loop in which mRunnable sends the values every 300 ms as arg1 and arg2 of a Message.
 * mAudioAnimationHandler draws them on the thread that built the view. stopAudioAnimation hides
 * the overlay, zeroes both values and clears the handler's queue, which ends the loop.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.ViewInjector;

public class CustomVoiceMessageView extends RelativeLayout {

    // recording time length
    private int mSpeakingTimeLength;
    @Binding(name = "lib_speaking_time_textview", description = "id")
    private TextView mSpeakingTimeLengthTextView;

    // Recording time is too short
    @Binding(name = "lib_speaking_time_too_short_imageview", description = "id")
    private ImageView mSpeakingTimeTooShortImageView;

    // Volume metering
    @Binding(name = "lib_voice_volume_layout", description = "id")
    private LinearLayout mVoiceVolumeLayout;
    @Binding(name = "lib_voice_volume_imageview_1", description = "id")
    private ImageView mImageView1;
    @Binding(name = "lib_voice_volume_imageview_2", description = "id")
    private ImageView mImageView2;
    @Binding(name = "lib_voice_volume_imageview_3", description = "id")
    private ImageView mImageView3;
    @Binding(name = "lib_voice_volume_imageview_4", description = "id")
    private ImageView mImageView4;
    @Binding(name = "lib_voice_volume_imageview_5", description = "id")
    private ImageView mImageView5;
    /**
     * Bar order matters: the first arg2 entries are the ones lit, so index 0 is the lowest bar.
     */
    private ImageView[] mImageViewArray;

    // Animation view
    @Binding(name = "lib_speaking_imageview", description = "id")
    private ImageView mSpeakingImageView;

    // Volume level
    private int mVolume;

    private Context mContext;

    public CustomVoiceMessageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CustomVoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CustomVoiceMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * Initialize the view and data
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View totalView = inflater.inflate(ResourceUtils.getResourceId(mContext, "lib_voice_message_layout", "layout"), this, true);
        ViewInjector.inject(this, totalView);
        // The array is built after injection so that it holds the bound views; building it earlier
        // would store nulls.
        mImageViewArray = new ImageView[]{mImageView1, mImageView2, mImageView3, mImageView4, mImageView5};
    }

    private void sendMessageToHandler() {
        Message message = Message.obtain();
        // The message holds a copy of both values at send time, so a later setVoiceMessageData
        // call doesn't change a message already queued.
        message.arg1 = mSpeakingTimeLength;
        message.arg2 = mVolume;
        mAudioAnimationHandler.sendMessage(message);
    }

    /**
     * Get the recording length
     */
    public int getSpeakingTimeLength() {
        return mSpeakingTimeLength;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, so touches on the overlay never reach the views beneath it.
        return true;
    }

    /**
     * Start animation
     */
    public void playAudioAnimation() {
        setVisibility(View.VISIBLE);
        sendMessageToHandler();
        // The first frame is sent at once; mRunnable then sends one frame every 300 ms.
        mAudioAnimationHandler.postDelayed(mRunnable, 300);
    }

    /**
     * Set the recording length and volume
     */
    public void setVoiceMessageData(int speakingTimeLength, int volume) {
        mSpeakingTimeLength = speakingTimeLength;
        // Only the values are stored; the display changes on the next 300 ms tick.
        mVolume = volume;
    }

    /**
     * End the animation
     */
    public void stopAudioAnimation() {
        setVisibility(View.INVISIBLE);
        mVolume = 0;
        mSpeakingTimeLength = 0;
        mAudioAnimationHandler.removeCallbacks(null);
        // A null token removes every pending callback and message, including the queued mRunnable,
        // which stops the repeating loop.
        mAudioAnimationHandler.removeCallbacksAndMessages(null);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendMessageToHandler();
            // The Runnable posts itself again, so it repeats until the handler's queue is cleared.
            mAudioAnimationHandler.postDelayed(mRunnable, 300);
        }
    };

    private Handler mAudioAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Zero or negative seconds shows the fixed too-short prompt and its image and hides
            // the meter and the speaking animation; one second or more shows the elapsed seconds.
            if (msg.arg1 <= 0) {
                mSpeakingTimeLengthTextView.setText("请录制1秒以上");
                mVoiceVolumeLayout.setVisibility(View.INVISIBLE);
                mSpeakingImageView.setVisibility(View.GONE);
                mSpeakingTimeTooShortImageView.setVisibility(View.VISIBLE);
            } else {
                mSpeakingTimeLengthTextView.setText(msg.arg1 + "秒");
                mVoiceVolumeLayout.setVisibility(View.VISIBLE);
                mSpeakingImageView.setVisibility(View.VISIBLE);
                mSpeakingTimeTooShortImageView.setVisibility(View.GONE);
            }

            // All bars are turned off first, so a lower volume clears the bars that an earlier,
            // higher volume had lit.
            for (int index = 0; index < mImageViewArray.length; index++) {
                mImageViewArray[index].setVisibility(View.INVISIBLE);
            }

            // The first arg2 bars are lit, capped at the array length: volume 3 lights bars 1 to
            // 3, volume 8 lights all five, and 0 or below lights none.
            for (int index = 0; (index < msg.arg2) && (index < mImageViewArray.length); index++) {
                mImageViewArray[index].setVisibility(View.VISIBLE);
            }
        }
    };
}
