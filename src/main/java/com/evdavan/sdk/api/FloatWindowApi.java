/*
 * Declares control of a floating overlay view: full-screen and orientation state, a debug flag,
 * starting the view with an edge direction, a vertical offset and a drag flag, stopping it with an
 * optional force, an adsorb-move switch, and resume and pause hooks tied to the caller's
 * lifecycle.
 */
package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.sdk.floatwindow.FloatView;

public interface FloatWindowApi {
	public boolean isFullScreen(Context context);
	public void setFullScreen(Context context, boolean fullScreen);
	
	public int getScreenOrientation(Context context);
	public void setScreenOrientation(Context context, int screenOrientation);
	
	public void setDebugMode(Context context, boolean debug);
	public void startFloatView(Context context);
	public void startFloatView(Context context, FloatView.Direction direction, float offsetY, boolean canDrag);
	public void stopFloatView(Context context, boolean forceStop);
	public void setCanAdsorbMove(boolean canAdsorbMove);
	public boolean getCanAdsorbMove();


	public void onResume(Context context);
    public void onPause(Context context);
}
