/*
 * A floating logo widget made of three parts. A handler on the creating thread runs deferred
 * runnables, animations and polling. A touch listener drags the logo and turns releases into menu
 * toggles. Three state objects (inactive, fold, unfold) decide what a tap, a release or a drag
 * does. setState swaps the current state and calls its enterInactiveState, which serves as the
 * entry hook of the new state. The states queue their timeouts as message 0 runnables so that
 * removeMessages(0) cancels them. After a drag the logo snaps to the nearer screen edge, and its
 * side and height fraction are written back to FloatManager for the next service start.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.PreferenceStore;

/**
 * 浮标
 */
public final class FloatView implements FloatStateListener {

    public enum Direction {
        LEFT, RIGHT
    }

    public enum MenuState {
        INACTIVE_STATE, FOLDMENU_STATE, UNFOLDMENU_STATE
    }

    /**
     * 浮标状态
     */
    public static MenuState state = MenuState.INACTIVE_STATE;

    private FloatStateListener inactiveState; // 非激活状态
    private FloatStateListener foldState; // 悬浮状态
    private FloatStateListener unfoldState; // 展示状态
    private FloatStateListener currentState;

    private Context context;
    private FloatMenuManager layout;
    private boolean movable;
    /**
     * Set from FloatService.onRefresh. When false, message 2 stops rescheduling itself and message
     * 3 stops the pulse animation.
     */
    private boolean expanded; //是否已经登录，根据登录状态决定是否弹出消息
    private boolean clickable;
    private boolean canAdsorb;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, which later events measure against for the
     * slop test.
     */
    private float downX = 0F, downY = 0F;
    /**
     * Top-left position of the logo, derived so that the logo is centred under the finger. offsetY
     * divided by screenHeight is the fraction stored in FloatManager.
     */
    private int offsetX = 0, offsetY = 0;
    private int touchSlop;
    private int longPressTimeout;
    private float screenWidth;
    private float screenHeight;
    private View.OnTouchListener touchListener;
    private Direction direction;// 靠边方向
    private Handler handler;// UI线程传递

    /**
     * 游戏资料页面url
     */
    public static String gameDataUrl;

    public FloatView(Context context, Direction direction, float directionY, boolean canAdsorb) {
        // Message codes: 0 runs the Runnable in obj, 1 snaps the logo to the nearer edge, 2 runs
        // the background animation and refolds every minute, 3 syncs the pulse animation with the
        // login flag, and 4 polls the server for a message every 20 minutes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Runnable runnable = (Runnable) msg.obj;
                        runnable.run();
                        return;
                    case 1:
                        if (FloatView.this.canAdsorb) {
                            FloatView.this.setClickable(false);
                            FloatView.this.setMovable(false);
                            // For example, on a 1080 px wide screen an offsetX of 540 or less
                            // snaps left and 541 or more snaps right.
                            if (FloatView.this.offsetX <= FloatView.this.screenWidth / 2) {
                                // 滑动吸附到左边
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (FloatView.this.offsetX > 0) {
                                            FloatView.this.offsetX -= 20;
                                            FloatView.this.layout.setPosition(FloatView.this.offsetX,
                                                    FloatView.this.offsetY);
                                            postDelayed(this, 5L);
                                        } else {
                                            FloatView.this.direction = Direction.LEFT;
                                            FloatView.this.setClickable(true);
                                            FloatView.this.setMovable(true);
                                            FloatManager.getInstance().setDirection(FloatView.this.direction);
                                            // An int divided by a float gives a fraction of the
                                            // screen height. For example, offsetY 400 on a 2000 px
                                            // tall screen saves 0.2, the same default FloatService
                                            // uses for DIRECTION_Y.
                                            FloatManager.getInstance().setDirectionY(
                                                    FloatView.this.offsetY / FloatView.this.screenHeight);
                                        }
                                    }
                                }, 10L);
                                return;
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    // Mirrors the left snap: it steps 20 px right until offsetX
                                    // reaches screenWidth, then records RIGHT.
                                    if (FloatView.this.offsetX < FloatView.this.screenWidth) {
                                        FloatView.this.offsetX += 20;
                                        FloatView.this.layout.setPosition(FloatView.this.offsetX, FloatView.this.offsetY);
                                        postDelayed(this, 5L);
                                    } else {
                                        FloatView.this.direction = Direction.RIGHT;
                                        FloatView.this.setClickable(true);
                                        FloatView.this.setMovable(true);
                                        FloatManager.getInstance().setDirection(FloatView.this.direction);
                                        FloatManager.getInstance().setDirectionY(
                                                FloatView.this.offsetY / FloatView.this.screenHeight);
                                    }
                                }
                            }, 10L);
                        }
                        return;
                    case 2:
                        // When not logged in it returns without rescheduling, so the one-minute
                        // cycle ends until message 2 is sent again.
                        if (!FloatView.this.isExpanded()) // 未登录
                            return;
                        FloatView.this.layout.startBgAnimation();
                        // Clearing any queued message 2 before sending the next one keeps at most
                        // one pending, so repeated triggers do not stack into parallel cycles.
                        handler.removeMessages(2);
                        handler.sendMessageDelayed(handler.obtainMessage(2), 60000);
                        FloatView.this.setState(FloatView.this.foldState); // 状态为折叠

                        return;
                    case 3:
                        if (FloatView.this.isExpanded()) {
                            FloatView.this.layout.startPulseAnimation();
                        } else {
                            FloatView.this.layout.stopPulseAnimation();
                        }
                        return;
                    case 4:
                        // The new Handler binds to the looper of the thread handling this message,
                        // so the request is built after the current message finishes.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // With no account no request is sent, but the 20-minute poll is
                                // still rescheduled below.
                                final Account account = SdkCore.getInstance().getAccount(context);
                                if (account != null) {
                                    ApiRequest.Builder builder = new ApiRequest.Builder();
                                    builder.setOperation(new RequestExecutor.NetworkOperation() {
                                        @Override
                                        public StandardBaseResult onExecuteEvdavanNetworkInterface() {
                                            ApiClient client = new ApiClient(context);
                                            return client.getMessageTypes(
                                                    account,
                                                    PreferenceStore.getInstance().getMessageStore()
                                                            .getMessageTime(context));
                                        }
                                    }).setCallback(new RequestExecutor.DefaultResultCallback() {

                                        @Override
                                        public void onSuccess(StandardBaseResult result) {
                                            super.onSuccess(result);
                                            com.evdavan.sdk.bean.MessageType messageType = (com.evdavan.sdk.bean.MessageType) result
                                                    .getResult();
                                            // Type 2 resyncs account records and type 3 reapplies
                                            // the environment before the message is shown. Every
                                            // non-null message is shown and its time is saved, so
                                            // the next poll sends that time.
                                            if (messageType != null) {
                                                switch (messageType.getType()) {
                                                    case 2:
                                                        SdkCore.getInstance().syncAccountRecords(context, null);
                                                        break;
                                                    case 3:
                                                        SdkCore.getInstance();
                                                        SdkCore.applyEnvironment(context, true);
                                                        break;
                                                }
                                                FloatView.this.layout.showMessage(FloatView.this.direction,
                                                        messageType.getTitle(),
                                                        messageType.getContent(),
                                                        messageType.getType());
                                                PreferenceStore.getInstance().getMessageStore()
                                                        .saveMessageTime(context, ((com.evdavan.sdk.bean.MessageType) result.getResult()).getTime());
                                            }
                                        }
                                    });

                                    RequestExecutor.getInstance().sendRequest(context, builder.build());
                                }
                                // Reschedules itself for 20 minutes (1,200,000 ms), whether or not
                                // a request went out.
                                handler.sendMessageDelayed(handler.obtainMessage(4),
                                        20 * 60 * 1000);
                            }
                        });
                }
            }
        };

        this.touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMove = false;
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Recomputed on every event so the logo's centre follows the finger. With rawX 300
                // and a 100 px wide root, offsetX is 250.
                FloatView.this.offsetX = (rawX - FloatView.this.layout.getFloatRoot().getMeasuredWidth() / 2);
                FloatView.this.offsetY = (rawY - FloatView.this.layout.getFloatRoot().getMeasuredHeight() / 2);

                // Both axes must move at least touchSlop (5 px) from the down point for the
                // gesture to count as a move. A drag along only one axis stays below the
                // threshold.
                if ((Math.abs(rawX - FloatView.this.downX) >= FloatView.this.touchSlop)
                        && (Math.abs(rawY - FloatView.this.downY) >= FloatView.this.touchSlop)) {
                    isMove = true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FloatView.this.downX = ((int) event.getRawX());
                        FloatView.this.downY = ((int) event.getRawY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging needs both canAdsorb and movable. collapse lets the current
                        // state cancel its pending runnables while the logo is moving.
                        if (FloatView.this.canAdsorb && FloatView.this.movable && isMove) {
                            FloatView.this.layout.setPosition(FloatView.this.offsetX, FloatView.this.offsetY);
                            FloatView.this.collapse();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release without a move and shorter than longPressTimeout is a tap and
                        // calls setSpreadExpanded(true). Any other release, or any release while
                        // clicks are off during a snap, calls setSpreadExpanded(false).
                        if (FloatView.this.clickable) {
                            long duration = event.getEventTime() - event.getDownTime();
                            if (!isMove && duration < FloatView.this.longPressTimeout) {
                                FloatView.this.setSpreadExpanded(true);
                            } else {
                                FloatView.this.setSpreadExpanded(false);
                            }
                        } else {
                            FloatView.this.setSpreadExpanded(false);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the root view's own handling
                // still runs.
                return false;
            }
        };

        this.context = context;
        this.direction = direction;

        this.movable = true;
        this.clickable = true;
        this.canAdsorb = canAdsorb;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.touchSlop = 5;
        // The tap time limit is the pressed-state duration plus the tap timeout from
        // ViewConfiguration.
        this.longPressTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();

        this.layout = new FloatMenuManager(this, this.context, wm, direction, directionY);
        this.layout.getFloatRoot().setOnTouchListener(this.touchListener);

        // The fold and unfold states read getHandler() in their constructors, so handler must
        // already be set, which the first statement of this constructor does.
        this.inactiveState = new FloatStateController(this);
        this.foldState = new FoldMenuState(this);
        this.unfoldState = new UnfoldMenuState(this);
        this.currentState = this.inactiveState;
    }

    @Override
    public final void enterInactiveState() {
        this.currentState.enterInactiveState();
    }

    public final void updateScreenSize(Context context1) {
        WindowManager wm = (WindowManager) context1.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    synchronized final void setState(FloatStateListener state) {
        this.currentState = state;
        // enterInactiveState dispatches to the current state, so this call is the entry action of
        // whichever state was just set.
        enterInactiveState();
    }

    @Override
    public final void setSpreadExpanded(boolean flag) {
        this.currentState.setSpreadExpanded(flag);
    }

    @Override
    public final void collapse() {
        this.currentState.collapse();
    }

    final void setMovable(boolean movable) {
        this.movable = movable;
    }

    final FloatStateListener getUnfoldState() {
        return this.unfoldState;
    }

    final void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    final FloatStateListener getFoldState() {
        return this.foldState;
    }

    final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    final FloatStateListener getInactiveState() {
        return this.inactiveState;
    }

    final RelativeLayout getContainer() {
        return layout.getFloatRoot();
    }

    final FloatMenuManager getLayout() {
        return this.layout;
    }

    final Handler getHandler() {
        return this.handler;
    }

    final boolean isExpanded() {
        return this.expanded;
    }

    public final void show() {
        this.enterInactiveState();
        layout.addFloatRoot();
    }

    /**
     * Removes the logo, menu and message views and drops every queued message with codes 0 to 4.
     * This includes the states' pending runnables, the background cycle and the next poll.
     */
    public final void destroy() {
        layout.removeFloatRoot();
        layout.removeSpreadViews();
        layout.removeMessageViews();
        handler.removeMessages(1);
        handler.removeMessages(0);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
    }

    // 调用FloatMenuManager接口
    final void expandLayout() {
        layout.collapseSpread(direction);
    }

    final void collapseLayout() {
        layout.expandSpread(direction);
    }
}
