/*
 * A process-wide holder of the floating widget's launch settings, which starts and stops
 * FloatService. start records the side, the vertical fraction and the adsorb flag, and sets
 * started. startService resends whatever is stored, including the side and height that FloatView
 * writes back after an edge snap, so the widget can reappear where it last rested.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;

public final class FloatManager {
	private static FloatManager instance;
	private boolean started;
	private FloatView.Direction direction;
	private float directionY;
	private boolean canAdsorbMove;

	private FloatManager() {
	}

	public static synchronized FloatManager getInstance() {
		if (instance == null) {
			instance = new FloatManager();
		}
		return instance;
	}

	public final void setDirectionY(float y) {
		directionY = y;
	}

	public final void startService(Context context) {
		if (started) {
			Intent intent = new Intent(context, FloatService.class);
			intent.putExtra("DIRECTION", direction);
			intent.putExtra("DIRECTION_Y", directionY);
			intent.putExtra("CAN_ADSORB_MOVE", canAdsorbMove);
			context.startService(intent);
		}
	}

	public final void start(Context context, FloatView.Direction mdirection, float myDirectionY, boolean moveable) {
		started = true;
		direction = mdirection;
		directionY = myDirectionY;
		canAdsorbMove = moveable;
		startService(context);
	}

	/**
	 * With flag false the service stops but started stays true, so a later startService restores
	 * the widget. With flag true, started becomes false and startService does nothing until start
	 * is called again.
	 */
	public final void stop(Context context, boolean flag) {
		if (started) {
			Intent intent = new Intent(context, FloatService.class);
			context.stopService(intent);
			if (flag) {
				started = !started;
			}
		}
	}

	public final void setDirection(FloatView.Direction direction) {
		this.direction = direction;
	}

}
