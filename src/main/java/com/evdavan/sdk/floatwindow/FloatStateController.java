/*
 * Implements FloatStateListener by switching FloatView between menu states and managing delayed
 * message 2 on FloatView's handler. enterInactiveState marks the menu inactive, which showMessage
 * requires, and schedules message 2 for 60 s later. Expanding or collapsing cancels that message
 * and first dismisses any open bubble.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceUtils;

public final class FloatStateController implements FloatStateListener {

    private Handler handler;
    private FloatView floatView;

    FloatStateController(FloatView floatView) {
        this.floatView = floatView;
        // The handler is taken once here, so FloatView must already have one when the controller
        // is built.
        this.handler = this.floatView.getHandler();
    }

    @Override
    public void enterInactiveState() {
        // Without a container nothing changes: no state switch and no timer.
        if (floatView.getContainer() != null) {
            floatView.setClickable(true);
            floatView.getContainer().setBackgroundResource(ResourceUtils
                    .getResourceId(floatView.getContainer().getContext(),
                            "lib_floatview_logo_selector", "drawable"));
            FloatView.state = FloatView.MenuState.INACTIVE_STATE;
            handler.removeMessages(2);
            // Any earlier pending message 2 is removed first, so only one 60 s timer is ever
            // queued.
            handler.sendMessageDelayed(handler.obtainMessage(2),
                    60000L);
        }
    }

    @Override
    public void setSpreadExpanded(boolean expand) {
        // A false argument does nothing.
        if (expand) {
            if (floatView.getLayout().getExpanded()) {
                floatView.getLayout().dismissCurrentMessage();
            }
            handler.removeMessages(2);
            floatView.setState(floatView.getUnfoldState());
            floatView.setMovable(false);
            floatView.collapseLayout();
        }
    }

    @Override
    public void collapse() {
        if (floatView.getLayout().getExpanded()) {
            floatView.getLayout().dismissCurrentMessage();
        }
        handler.removeMessages(2);
        floatView.setState(floatView.getFoldState());
    }
}
