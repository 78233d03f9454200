/*
 * The fold state of the floating logo, entered from the background cycle or from the unfold
 * state's timeout. On entry it shows the pressed logo and schedules a return to the inactive state
 * after 2 s. A tap cancels that and opens the menu in the unfold state. A release after a drag
 * schedules the edge snap and the same 2 s return.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceUtils;

/**
 * 悬浮状态
 */
public final class FoldMenuState implements FloatStateListener {
    private Handler handler;
    private FloatView floatView;
    private Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            floatView.setState(floatView.getInactiveState());
        }
    };

    FoldMenuState(FloatView view) {
        this.floatView = view;
        this.handler = floatView.getHandler();
    }

    @Override
    public void enterInactiveState() {
        if (floatView.getContainer() != null) {
            floatView.getContainer().setBackgroundResource(
                    ResourceUtils.getResourceId(floatView.getContainer().getContext(),
                            "lib_floatview_logo_press", "drawable"));
            // Queued as message 0 so that setSpreadExpanded and collapse can cancel it with
            // removeMessages(0).
            handler.sendMessageDelayed(floatView.getHandler().obtainMessage(0, restoreRunnable),
                    2000);
            FloatView.state = FloatView.MenuState.FOLDMENU_STATE;
        }
    }

    @Override
    public void setSpreadExpanded(boolean flag) {
        if (flag) {
            // Cancels any pending snap and the 2 s return before switching, so neither fires while
            // the menu is open.
            handler.removeMessages(1);
            handler.removeMessages(0);
            floatView.setState(floatView.getUnfoldState());
            floatView.setMovable(false);
            floatView.collapseLayout();
        } else {
            floatView.getHandler().sendMessageDelayed(
                    floatView.getHandler().obtainMessage(1), 100L);
            floatView.getHandler().sendMessageDelayed(
                    floatView.getHandler().obtainMessage(0, restoreRunnable),
                    2000L);
            // Clicks stay off until the snap animation reaches an edge and turns them back on.
            floatView.setClickable(false);
        }
    }

    @Override
    public void collapse() {
        handler.removeMessages(1);
        handler.removeMessages(0);
    }

}
