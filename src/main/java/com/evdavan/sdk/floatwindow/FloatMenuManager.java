/*
 * Builds and drives the overlay windows of a floating menu: a root view holding three background
 * halo views, a left and a right spread panel, and a left and a right message bubble, each added
 * to the WindowManager as a non-focusable TYPE_PHONE window. The constructor adds the four side
 * windows at once, but the root is added only by addFloatRoot. Panels and bubbles are shown by
 * expandSpread and showMessage and are placed at rootParams.y so they line up with the floating
 * button. Animation callbacks report back through the expanded flag, pendingAnimCount, FloatView's
 * state and FloatView's handler. The remove methods take the windows off the screen again.
 */
package com.evdavan.sdk.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.FriendListFragment;
import com.evdavan.sdk.ui.lbs.ActivityAroundUser;
import com.evdavan.sdk.ui.lbs.ChooseSexFragment;
import com.evdavan.sdk.ui.lbs.NearbyLocateFragment;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class FloatMenuManager {
    /**
     * Static, so it is measured once and shared by every instance. It is read from
     * spreadLeftView's width on the first expandSpread while it is still 0, and it is the offset
     * the padding animations hide the panel content behind.
     */
    private static int spreadWidth;
    /**
     * Set true when a message bubble's show animation ends and false when any hide animation ends.
     * FloatStateController reads it to decide whether an open bubble must be dismissed first.
     */
    boolean expanded;
    /**
     * View of bg 1
     */
    private View bgViewOne;
    /**
     * View of bg 2
     */
    private View bgViewTwo;
    /**
     * View of bg 3
     */
    private View bgViewThree;
    /**
     * The three halo sets of the current startBgAnimation run. The list is cancelled and cleared
     * once all three have ended.
     */
    private List<AnimatorSet> bgAnimators = new ArrayList<AnimatorSet>();
    /**
     * Looping pulse sets started by startPulseAnimation. They are cancelled only by
     * stopPulseAnimation.
     */
    private List<AnimatorSet> messageAnimators = new ArrayList<AnimatorSet>();
    /**
     * Content of whichever spread panel showSpread revealed last, and the target of the padding
     * animations. It stays null until showSpread has run.
     */
    private SpreadLinearLayout spreadContent;
    /**
     * Counts how many halo sets have ended in the current run. It is reset to 0 when the count
     * reaches 3.
     */
    private AtomicInteger pendingAnimCount = new AtomicInteger();
    /**
     * Position of the floating button. Its y value is copied into the spread and message windows
     * so they open at the button's height.
     */
    private WindowManager.LayoutParams rootParams;
    private RelativeLayout floatRoot;
    private ViewGroup spreadLeftView;
    private ViewGroup spreadRightView;
    private WindowManager.LayoutParams spreadParams;
    private WindowManager.LayoutParams messageParams;
    private ViewGroup messageLeftView;
    private ViewGroup messageRightView;
    private View messageView;
    private int screenWidth;
    private int screenHeight;
    private WindowManager windowManager;
    private Context appContext;
    private FloatView floatView;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructed
     * the manager.
     */
    private final Handler dismissHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks in showMessage can cancel an earlier pending
     * dismissal.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissCurrentMessage();
        }
    };

    public FloatMenuManager(FloatView floatView, Context context, WindowManager windowManager, FloatView.Direction direction, float position) {
        this.floatView = floatView;
        this.appContext = context.getApplicationContext();
        this.windowManager = windowManager;
        // Screen size is read only here and is not refreshed later.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        floatRoot = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "lib_view_floatview", "layout"), null);
        bgViewOne = floatRoot.findViewById(ResourceUtils.getResourceId(context, "floatViewBg1", "id"));
        bgViewTwo = floatRoot.findViewById(ResourceUtils.getResourceId(context, "floatViewBg2", "id"));
        bgViewThree = floatRoot.findViewById(ResourceUtils.getResourceId(context, "floatViewBg3", "id"));
        rootParams = new WindowManager.LayoutParams();
        rootParams.format = PixelFormat.RGBA_8888;
        rootParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        rootParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        rootParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The window uses LEFT|TOP gravity, so x is measured from the left edge: RIGHT puts the
        // root's left edge at the screen width, and LEFT puts it at 0.
        rootParams.x = direction == FloatView.Direction.RIGHT ? screenWidth : 0;
        // position is a fraction of the screen height. For example, with a height of 1920, a
        // position of 0.5 gives y = 960, while 0 or 1.5 falls back to y = 0 at the top.
        if (position <= 0 || position > 1) {
            rootParams.y = 0;
        } else {
            rootParams.y = (int) (screenHeight * position);
        }
        rootParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Both spread windows share these params. Their gravity, x and y are only filled in by
        // showSpread.
        spreadParams = new WindowManager.LayoutParams();
        spreadParams.format = PixelFormat.RGBA_8888;
        spreadParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        spreadParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        spreadParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        spreadParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        spreadRightView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "lib_view_floatview_spread_right", "layout"), null);
        // Both panels are attached here, and showSpread later picks which one to lay out and make
        // visible.
        this.windowManager.addView(spreadRightView, spreadParams);
        spreadLeftView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "lib_view_floatview_spread_left", "layout"), null);
        this.windowManager.addView(spreadLeftView, spreadParams);

        messageParams = new WindowManager.LayoutParams();
        messageParams.format = PixelFormat.RGBA_8888;
        messageParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        messageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The bubble window has a fixed size of 215 by 50 dp, converted to pixels for the current
        // density.
        messageParams.width = DensityUtil.dipToPx(context, 215);
        messageParams.height = DensityUtil.dipToPx(context, 50);
        messageLeftView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "lib_view_floatview_messagelayout_left", "layout"), null);
        this.windowManager.addView(messageLeftView, messageParams);
        messageRightView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtils.getResourceId(context, "lib_view_floatview_messagelayout_right", "layout"), null);
        this.windowManager.addView(messageRightView, messageParams);

        // Queues message 4 on FloatView's handler once all side windows exist. showMessage drops
        // any pending message 4 if laying out a bubble fails.
        this.floatView.getHandler().sendMessage(this.floatView.getHandler().obtainMessage(4));
    }

    /**
     * Fades and shrinks the view, then hides its parent.
     */
    private Animator buildHideAnimator(View view) {
        // The set is started here and also returned, and none of the callers use the returned
        // value.
        AnimatorSet hidePlayer = new AnimatorSet();
        final View showView = view;
        ObjectAnimator goneViewAnim = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.0f});

        // With a single target value, ObjectAnimator starts from the view's current scale, so a
        // bubble at 1.0 shrinks to 0.1 over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.1f});

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.1f});
        hidePlayer.play(goneViewAnim).with(anim).with(anim2);
        hidePlayer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((View) showView.getParent()).setVisibility(View.GONE);
                expanded = false;
            }
        });
        hidePlayer.setDuration(300);
        hidePlayer.start();
        return hidePlayer;
    }

    /**
     * Builds but does not start the set. After the delay, the view grows from 1.0 to 1.7 and its
     * alpha goes 0 → alpha → 0.8. No duration is set, so the ObjectAnimator default of 300 ms
     * applies.
     */
    private AnimatorSet buildShowAnimator(View view, float alpha, int delay) {

        AnimatorSet showPlayer = new AnimatorSet();
        ObjectAnimator anim_scale1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.7f});

        ObjectAnimator anim_scale2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.7f});

        ObjectAnimator anim_alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, alpha, 0.8f});
        playWithDelay(anim_scale1, delay);
        playWithDelay(anim_scale2, delay);
        playWithDelay(anim_alpha, delay);
        showPlayer.playTogether(anim_scale1, anim_scale2, anim_alpha);
        showPlayer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // once all three background animations have ended, stop them and hide the backgrounds
                pendingAnimCount.incrementAndGet();
                // The counter only reaches 3 when exactly three sets are in flight, which is what
                // startBgAnimation creates. Resetting it to 0 lets the next run start counting
                // from zero.
                if (pendingAnimCount.get() == 3) {
                    pendingAnimCount.set(0);
                    for (AnimatorSet item : bgAnimators) {
                        item.removeAllListeners();
                        item.cancel();
                    }
                    bgAnimators.clear();
                    bgViewOne.setVisibility(View.GONE);
                    bgViewTwo.setVisibility(View.GONE);
                    bgViewThree.setVisibility(View.GONE);
                }
                super.onAnimationEnd(animation);
            }
        });
        return showPlayer;
    }

    /**
     * Repeats forever, restarting from the first keyframe, at 1 s per cycle. Only a cancel stops
     * it.
     */
    private static void setupLoopAnimator(ObjectAnimator animator) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1000);
    }

    /**
     * Only sets the start delay. The enclosing AnimatorSet starts the animator.
     */
    private static void playWithDelay(ObjectAnimator animator, int delay) {
        animator.setStartDelay(delay);
    }

    /**
     * Chooses the panel by direction and anchors it to the same screen side with x = 0 and y equal
     * to the root's y. It then lays out the panel and the root again and caches that panel's
     * content and message view.
     */
    private void showSpread(FloatView.Direction direction) {
        ViewGroup spreadView = direction == FloatView.Direction.RIGHT ? spreadRightView : spreadLeftView;
        spreadView.setVisibility(View.VISIBLE);
        spreadParams.gravity = direction == FloatView.Direction.RIGHT ? Gravity.RIGHT
                | Gravity.TOP : Gravity.LEFT | Gravity.TOP;
        spreadParams.x = 0;
        spreadParams.y = rootParams.y;

        windowManager.updateViewLayout(spreadView, spreadParams);
        // updateViewLayout throws if the view is not attached, so addFloatRoot must have run
        // before any spread is shown.
        windowManager.updateViewLayout(floatRoot, rootParams);
        spreadContent = (SpreadLinearLayout) spreadView
                .findViewById(ResourceUtils.getResourceId(appContext, "spread_content", "id"));

        messageView = spreadContent.getMessageView();
    }

    /**
     * The list holds only messageView, so each call starts one looping set and adds it to
     * messageAnimators. showSpread must have run first, or messageView is still null. Each cycle
     * scales through 1 → 1.2 → 1 → 2.02 → 1.
     */
    public final void startPulseAnimation() {
        final List<View> views = new ArrayList<View>(2);
        views.add(messageView);
        messageView.setVisibility(View.VISIBLE);
        for (View view : views) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});
            setupLoopAnimator(scaleX);
            setupLoopAnimator(scaleY);
            set.play(scaleX).with(scaleY);
            set.start();
            messageAnimators.add(set);
        }
    }

    /**
     * The values are stored even when the root has been removed. Spread panels and bubbles opened
     * later still use this y.
     */
    public final void setPosition(int x, int y) {
        rootParams.x = x;
        rootParams.y = y;
        if (floatRoot != null) {
            windowManager.updateViewLayout(floatRoot, rootParams);
        }
    }

    /**
     * Both directions use the left panel's width. If that panel has not been laid out yet, the
     * width is 0, there is no visible slide, and the width is read again on the next call.
     */
    public final void expandSpread(FloatView.Direction direction) {
        if (spreadWidth == 0) {
            spreadWidth = spreadLeftView.getWidth();
        }
        // showSpread runs before the animation so that spreadContent points at the panel just
        // shown. Padding goes from -spreadWidth to 0 over 500 ms. For example, with spreadWidth
        // 300 the LEFT case moves paddingRight from -300 to 0, sliding the content in.
        if (direction == FloatView.Direction.LEFT) {
            showSpread(direction);
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingRight", new int[]{-spreadWidth, 0});
            animator.setDuration(500);
            animator.start();
        } else {
            showSpread(direction);
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingLeft", new int[]{-spreadWidth, 0});
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Does nothing at all unless FloatView is in INACTIVE_STATE: no bubble appears and no
     * dismissal is scheduled. Direction picks the bubble window, its content layout and the screen
     * side it is anchored to.
     */
    public final void showMessage(FloatView.Direction direction, String title, String content, final int type) {
        if (FloatView.state == FloatView.MenuState.INACTIVE_STATE) {
            final RelativeLayout messageLayout;
            final ViewGroup messageParentView = direction == FloatView.Direction.RIGHT ? messageRightView
                    : messageLeftView;

            final RelativeLayout contentLayout = direction == FloatView.Direction.RIGHT ? (RelativeLayout) messageRightView
                    .findViewById(ResourceUtils.getResourceId(appContext, "right_message_content", "id"))
                    : (RelativeLayout) messageLeftView.findViewById(ResourceUtils.getResourceId(appContext,
                    "left_message_content", "id"));
            // Both listeners are replaced on every call, so clicks act on this call's content
            // layout and type.
            messageParentView.findViewById(ResourceUtils.getResourceId(appContext, "delete", "id"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buildHideAnimator(contentLayout);
                        }
                    });

            // A click hides the bubble and then routes by type. Type 0 opens the nearby-users
            // screen, or the sex chooser when the account has no sex set, and opens nothing if
            // there is no account. Type 1 opens the friend list. Types 2 and 3 open system
            // messages. Any other type only hides the bubble.
            messageParentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildHideAnimator(contentLayout);
                    switch (type) {
                        case 0:
                            Account account = SdkCore.getInstance().getAccount(appContext);
                            if (account != null) {
                                if (account.getSex() == null) {
                                    // getFloatRoot is null after removeFloatRoot, so these
                                    // launches depend on the root still being present.
                                    getFloatRoot()
                                            .getContext()
                                            .startActivity(
                                                    ActivityAroundUser.createIntent(
                                                            appContext,
                                                            ChooseSexFragment.class
                                                    )
                                            );
                                } else {
                                    getFloatRoot()
                                            .getContext()
                                            .startActivity(
                                                    ActivityAroundUser.createIntent(
                                                            appContext,
                                                            NearbyLocateFragment.class
                                                    )
                                            );
                                }
                            }
                            break;
                        case 1:
                            getFloatRoot()
                                    .getContext()
                                    .startActivity(
                                            ActivityFriend.newIntent(
                                                    appContext,
                                                    FriendListFragment.class
                                            )
                                    );
                            break;
                        case 2:
                        case 3:
                            getFloatRoot().getContext().startActivity(MessageActivity.newSystemMessageIntent(appContext));
                            break;
                    }
                }
            });

            ((TextView) messageParentView.findViewById(
                    ResourceUtils.getResourceId(appContext, "title", "id"))).setText(title);
            // Only type 2 sets the title colour. No other branch here changes it.
            if (type == 2) {
                ((TextView) messageParentView.findViewById(
                        ResourceUtils.getResourceId(appContext, "title", "id"))).setTextColor(Color.parseColor("#D45C51"));
            }
            ((TextView) messageParentView.findViewById(
                    ResourceUtils.getResourceId(appContext, "content", "id"))).setText(content);

            messageParentView.setVisibility(View.VISIBLE);
            messageLayout = contentLayout;
            messageParams.gravity = direction == FloatView.Direction.RIGHT ? Gravity.RIGHT
                    | Gravity.TOP : Gravity.LEFT | Gravity.TOP;

            // Offsets the bubble 47 dp inward from the anchored side, at the same height as the
            // root.
            messageParams.x = DensityUtil.dipToPx(appContext, 47);
            messageParams.y = rootParams.y;

            AnimatorSet show_set = new AnimatorSet();
            // A single target makes the alpha animate from its current value, which may be 0 after
            // a hide, up to 1, while the bubble scales from 0 to full size over 200 ms.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(messageLayout, "alpha", new float[]{1.0f});
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(messageLayout, "scaleX", new float[]{0.0f, 1f});
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(messageLayout, "scaleY", new float[]{0.0f, 1f});

            show_set.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
            show_set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((View) messageLayout.getParent()).setVisibility(View.VISIBLE);
                    expanded = true;
                }
            });
            show_set.setDuration(200);
            show_set.start();
            // Each call replaces any pending dismissal with a new one after 8 s.
            dismissHandler.removeCallbacks(dismissRunnable);
            dismissHandler.postDelayed(dismissRunnable, 8000);
            // updateViewLayout throws IllegalArgumentException for a detached window, for example
            // after removeMessageViews. The exception is caught here, and the animation and 8 s
            // timer are already running by that point.
            try {
                windowManager.updateViewLayout(messageParentView, messageParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                floatView.getHandler().removeMessages(4);
            }
        }
    }

    /**
     * Cancelled sets stop at whatever scale they had reached, and the view is then hidden. Like
     * startPulseAnimation, it needs messageView to be set.
     */
    public final void stopPulseAnimation() {
        for (AnimatorSet item : messageAnimators) {
            item.cancel();
        }
        messageAnimators.clear();
        messageView.setVisibility(View.GONE);
    }

    /**
     * Reverses expandSpread by moving the padding from 0 to -spreadWidth over 500 ms. It acts on
     * the spreadContent from the last showSpread, so the direction should match the one passed to
     * expandSpread. When the animation ends, both panels are hidden, the fold state is restored
     * and the button can be dragged again.
     */
    public final void collapseSpread(FloatView.Direction direction) {
        if (direction == FloatView.Direction.LEFT) {
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingRight", new int[]{0, -spreadWidth});
            animator.setDuration(500);
            animator.start();
            // The listener is added after start, but the end callback still fires later on this
            // thread, so it is not missed.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    spreadLeftView.setVisibility(View.GONE);
                    spreadRightView.setVisibility(View.GONE);
                    floatView.setState(floatView.getFoldState());
                    floatView.setMovable(true);
                }
            });
        } else {
            ObjectAnimator animator = ObjectAnimator.ofInt(spreadContent, "paddingLeft", new int[]{0, -spreadWidth});
            animator.setDuration(500);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    spreadLeftView.setVisibility(View.GONE);
                    spreadRightView.setVisibility(View.GONE);
                    floatView.setState(floatView.getFoldState());
                    floatView.setMovable(true);
                }
            });
        }
    }

    /**
     * The halos use delays of 2000, 1000 and 500 ms with peak alphas of 0.9, 0.8 and 0.7. With the
     * 300 ms default duration they end at about 2300, 1300 and 800 ms. The last one to end hides
     * all three and clears the list.
     */
    public final void startBgAnimation() {
        bgAnimators.clear();
        bgAnimators.add(buildShowAnimator(bgViewOne, 0.9f, 2000));
        bgAnimators.add(buildShowAnimator(bgViewTwo, 0.8f, 1000));
        bgAnimators.add(buildShowAnimator(bgViewThree, 0.7f, 500));
        // The views are made visible before the sets start, so the fade-in can be seen.
        bgViewOne.setVisibility(View.VISIBLE);
        bgViewTwo.setVisibility(View.VISIBLE);
        bgViewThree.setVisibility(View.VISIBLE);
        for (AnimatorSet item : bgAnimators) {
            item.start();
        }
    }

    /**
     * Reached through the 8 s timer and through FloatStateController. It takes the left bubble if
     * it is visible and otherwise falls back to the right bubble, even when neither is showing,
     * and then hides that bubble's content.
     */
    public final void dismissCurrentMessage() {
        ViewGroup messageParentView;
        RelativeLayout contentLayout;
        if (messageLeftView.getVisibility() == View.VISIBLE) {
            messageParentView = messageLeftView;
        } else {
            messageParentView = messageRightView;
        }
        if (messageParentView == messageRightView) {
            contentLayout = (RelativeLayout) messageRightView.findViewById(ResourceUtils.getResourceId(appContext,
                    "right_message_content", "id"));
        } else {
            contentLayout = (RelativeLayout) messageLeftView.findViewById(ResourceUtils.getResourceId(appContext,
                    "left_message_content", "id"));
        }
        buildHideAnimator(contentLayout);
    }

    public final boolean getExpanded() {
        return expanded;
    }

    /**
     * Returns null after removeFloatRoot.
     */
    public final RelativeLayout getFloatRoot() {
        return floatRoot;
    }

    /**
     * A non-null parent shows the view is still attached, so calling this twice is harmless. The
     * fields are kept, so a later showSpread would try to lay out detached windows.
     */
    public final void removeSpreadViews() {
        if (spreadLeftView.getParent() != null) {
            windowManager.removeViewImmediate(spreadLeftView);
        }

        if (spreadRightView.getParent() != null) {
            windowManager.removeViewImmediate(spreadRightView);
        }
    }

    public final void removeMessageViews() {
        if (messageLeftView.getParent() != null) {
            windowManager.removeViewImmediate(messageLeftView);
        }

        if (messageRightView.getParent() != null) {
            windowManager.removeViewImmediate(messageRightView);
        }
    }

    /**
     * Needed before showSpread or setPosition can lay out the root. WindowManager throws if the
     * same view is added twice.
     */
    public final void addFloatRoot() {
        windowManager.addView(floatRoot, rootParams);
    }

    /**
     * Nulling floatRoot makes setPosition skip layout from then on. addFloatRoot cannot bring the
     * root back, because it would pass null.
     */
    public final void removeFloatRoot() {
        if (floatRoot != null && floatRoot.getParent() != null) {
            windowManager.removeViewImmediate(floatRoot);
            floatRoot = null;
        }
    }
}
