/*
 * The open-menu state. On entry it syncs the pulse animation and schedules a fold after 10 s.
 * foldRunnable then moves to the fold state, allows dragging again and closes the row through
 * expandLayout. A release re-arms the 10 s timeout, while a tap or a drag cancels the pending
 * runnables.
 */
package com.evdavan.sdk.floatwindow;

import android.os.Handler;

import com.evdavan.sdk.common.ResourceUtils;

/**
 * 展开菜单状态
 * 
 */
public final class UnfoldMenuState implements FloatStateListener {
	private FloatView floatView;
	private Handler handler;
	private Runnable foldRunnable = new Runnable() {
		@Override
		public void run() {
			floatView.setState(floatView.getFoldState());
			floatView.setMovable(true);
			floatView.expandLayout();
		}
	};

	UnfoldMenuState(FloatView view) {
		this.floatView = view;
		this.handler = floatView.getHandler();
	}

	@Override
	public void enterInactiveState() {
		floatView
				.getContainer()
				.setBackgroundResource(
						ResourceUtils.getResourceId(floatView.getContainer()
								.getContext(), "lib_floatview_logo_press",
								"drawable"));
		// Message 3 starts or stops the pulse animation according to FloatView's login flag.
		handler.sendMessage(handler.obtainMessage(3));
		handler.sendMessageDelayed(
				handler.obtainMessage(0, foldRunnable), 10000L);
		FloatView.state = FloatView.MenuState.UNFOLDMENU_STATE;
	}

	@Override
	public void setSpreadExpanded(boolean flag) {
		if (flag) {
			handler.sendMessage(handler.obtainMessage(3));
			// Drops the pending fold so it cannot run after the row has already been closed here.
			handler.removeMessages(0);
			floatView.expandLayout();
		} else {
			floatView.getHandler().sendMessageDelayed(
					floatView.getHandler().obtainMessage(0, foldRunnable),
					10000L);
		}
	}

	@Override
	public void collapse() {
		handler.removeMessages(0);
	}
}
