/*
 * Draws an on/off switch as a knob bitmap sliding over an open or closed background. onTouch
 * records the down x and the current x, and treats movement beyond mIgnoreRegion as a drag. On
 * release it either flips the state for a tap, or for a drag picks the state by which half of the
 * view the finger ended in. onDraw places the knob under the finger while dragging, otherwise at
 * the right end when open and the left end when closed. Every state change goes through update,
 * which swaps the background and notifies the listener only when the state actually differs;
 * setStatus follows the same path for changes made from code.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdavan.sdk.common.ResourceUtils;

/**
 * 自定义控件 滑动开关
 */
public final class SlipButton extends View implements View.OnTouchListener {
    /**
     * Set once a move passes the threshold and cleared on ACTION_UP or any unhandled action;
     * onDraw follows the finger only while it is true.
     */
    private boolean mIsOnSlip = false;// 是否正在滑动
    private float mDownX, mNowX;// 按下时的x坐标、当前的x坐标
    private boolean mIsOpen;
    /**
     * Marks that the current gesture moved past mIgnoreRegion; ACTION_UP uses it to choose between
     * toggling and a position-based choice.
     */
    private boolean mIsMoveAction;
    private OnChangedListener mOnChangedListener;
    private Bitmap mSlipButton;
    /**
     * Movement threshold in pixels, set once in init as getWidth() / 10 and not recomputed.
     */
    private int mIgnoreRegion;
    private int mOnResourceId;// 开启时
    private int mOffResourceId;// 关闭时
    private int mSlipResourceId;
    private Context mContext;
    /**
     * Screen width in pixels, read only by the default branch of onTouch.
     */
    private int screenWidth;

    public SlipButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Comparing against the earlier state means a listener sees only real transitions; e.g.
     * setStatus(true) on a switch that is already open fires nothing.
     */
    private void callback(boolean preStats) {
        if (preStats != mIsOpen) {
            if (mOnChangedListener != null) {
                mOnChangedListener.onChanged(this, mIsOpen);
            }
        }
    }

    private void init() {
        mOnResourceId = ResourceUtils.getResourceId(mContext, "lib_background_slip_open", "drawable");
        mOffResourceId = ResourceUtils.getResourceId(mContext, "lib_background_slip_closed", "drawable");
        mSlipResourceId = ResourceUtils.getResourceId(mContext, "lib_button_slip", "drawable");
        // The knob bitmap's size drives both onMeasure and the clamping in onDraw.
        mSlipButton = BitmapFactory.decodeResource(getResources(), mSlipResourceId);
        this.setBackgroundResource(mOffResourceId);
        this.setOnTouchListener(this);
        mIgnoreRegion = getWidth() / 10;
        screenWidth = mContext.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    private void setBackground() {
        if (mIsOpen) {
            this.setBackgroundResource(mOnResourceId);
        } else {
            this.setBackgroundResource(mOffResourceId);
        }
    }

    /**
     * The background is set first and the callback second, so a listener already sees the new
     * background.
     */
    private void update(boolean preStats) {
        setBackground();
        callback(preStats);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        float leftPosX;
        Rect srcRectINRect = new Rect(0, 0, mSlipButton.getWidth(), mSlipButton.getHeight());
        // Its left edge, view width minus knob width, is the knob's open position.
        Rect dstRectINRect = new Rect(getWidth() - mSlipButton.getWidth(), 0, getWidth(), mSlipButton.getHeight());
        Paint paint = new Paint();
        // While dragging, the knob is centered on the finger; e.g. with a 40 px knob and mNowX =
        // 100, leftPosX is 80.
        if (mIsOnSlip) {
            if (mNowX >= this.getWidth()) {
                leftPosX = getWidth() - mSlipButton.getWidth() / 2;// 当滑动的位置已经大于view时的处理
            } else {
                leftPosX = mNowX - mSlipButton.getWidth() / 2;
            }
        } else {
            // When idle, the knob snaps to one end and mNowX is reset to match.
            if (mIsOpen) {
                leftPosX = dstRectINRect.left;
                mNowX = leftPosX;
            } else {
                leftPosX = srcRectINRect.left;
                mNowX = leftPosX;
            }
        }
        // The clamp keeps the whole knob inside the view; e.g. with width 80 and a 40 px knob, 55
        // becomes 40 and -10 becomes 0.
        if (leftPosX < 0) {
            leftPosX = 0;
        } else if (leftPosX > getWidth() - mSlipButton.getWidth()) {
            leftPosX = getWidth() - mSlipButton.getWidth();
        }
        canvas.drawBitmap(mSlipButton, leftPosX, 0, paint);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; a 40x30 knob always gives an 80x32 view.
        setMeasuredDimension(mSlipButton.getWidth() * 2, mSlipButton.getHeight() + 2);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index, so extra fingers going down or up arrive as their own
        // action codes and fall into the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                mNowX = event.getX();
                // The distance is measured from the down point; once both flags are set, they stay
                // set until the gesture ends.
                if (Math.abs(mNowX - mDownX) > mIgnoreRegion) {
                    mIsMoveAction = true;
                    mIsOnSlip = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning false leaves this down event unhandled by the listener and skips the
                // invalidate below.
                if (event.getX() > this.getWidth() || event.getY() > this.getHeight()) {
                    return false;
                }
                mDownX = event.getX();
                mNowX = mDownX;
                mIsMoveAction = false;
                break;
            case MotionEvent.ACTION_UP:
                mNowX = event.getX();
                mIsOnSlip = false;
                boolean preStats = mIsOpen;
                // A tap flips the state. A drag opens the switch when released at or past the
                // middle; e.g. with width 80 the middle is 40, so a release at x = 45 opens it and
                // x = 30 closes it.
                if (!mIsMoveAction) {
                    mIsOpen = !mIsOpen;
                } else {
                    if (mNowX >= (this.getWidth() / 2)) {
                        mIsOpen = true;
                    } else {
                        mIsOpen = false;
                    }
                }
                update(preStats);
                break;
            // Any other action, such as ACTION_CANCEL or a second pointer, ends the slide and sets
            // the state by comparing the event x with screenWidth - 30 - getWidth() / 2.
            default:
                mIsOnSlip = false;
                preStats = mIsOpen;
                if (event.getX() < screenWidth - 30 - getWidth() / 2) {
                    mIsOpen = false;
                } else {
                    mIsOpen = true;
                }
                update(preStats);
                break;
        }
        // Every event that reaches here redraws the knob.
        invalidate();
        return true;
    }

    /**
     * 设置开关样式图片
     * 
     * @param resourceOn
     * @param resourceOff
     * @param resourceSlip
     */
    public final void setBitmap(int resourceOn, int resourceOff, int resourceSlip, int resourceIgnore) {
        // Replaces the three resource ids, reloads the knob, then reapplies the background that
        // matches the current state.
        mOnResourceId = resourceOn;
        mOffResourceId = resourceOff;
        mSlipResourceId = resourceSlip;
        mSlipButton = BitmapFactory.decodeResource(getResources(), mSlipResourceId);
        setBackground();
    }

    /**
     * 监听者。用于获取开关状态
     * 
     * @param paramOnChangedListener
     */
    public final void setOnChangedListener(OnChangedListener paramOnChangedListener) {
        mOnChangedListener = paramOnChangedListener;
    }

    /**
     * 设置开关状态
     * 
     * @param openState true开 false关
     */
    public final void setStatus(boolean openState) {
        // mNowX is moved to one end, though onDraw recomputes it from mIsOpen whenever no drag is
        // in progress.
        boolean preStats = mIsOpen;
        mIsOpen = openState;
        if (mIsOpen) {
            mNowX = getWidth();
        } else {
            mNowX = 0;
        }
        update(preStats);
        invalidate();
    }

    /**
     * Receives this view and its new open state after each real change.
     */
    public interface OnChangedListener {
        public void onChanged(View skinImageView, boolean checkState);
    }
}
