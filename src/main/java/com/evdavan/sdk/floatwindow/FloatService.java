/*
 * An unbound service that owns one FloatView. onCreate subscribes to account refreshes and
 * configuration-change broadcasts. The first onStartCommand builds and shows the view from the
 * intent extras, onRefresh copies the login state into the view, and onDestroy removes the view
 * and both subscriptions.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.login.AccountManager2;

/**
 * 浮标服务
 *
 */
public class FloatService extends Service implements AccountManager2.RefreshListener2 {
    private FloatView floatView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AccountManager2.getInstance().addRefreshListener(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
        registerReceiver(this.configChangeReceiver, localIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            floatView.destroy();
        }
        unregisterReceiver(this.configChangeReceiver);
        AccountManager2.getInstance().removeRefreshListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands leave an existing view unchanged. Only the first one reads the
        // extras, with DIRECTION_Y defaulting to 0.2 and CAN_ADSORB_MOVE to true.
        if (floatView == null) {
            floatView = new FloatView(getApplication(), (FloatView.Direction) intent
                    .getSerializableExtra("DIRECTION"), intent.getFloatExtra("DIRECTION_Y", 0.2F), intent
                    .getBooleanExtra("CAN_ADSORB_MOVE", true));
            url = intent.getStringExtra("URL");
            // Runs before show so the view has the login state before its first state is entered.
            onRefresh();
            floatView.show();
        }
        // START_REDELIVER_INTENT makes the system restart the service with the last intent after a
        // kill, so the extras needed to rebuild the view are present again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 横竖屏改变监听
     */
    public BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                // Refreshes the cached screen size that FloatView uses to pick the edge to snap
                // to, for example after a rotation.
                floatView.updateScreenSize(context);
            }
        }
    };

    private String url;

    @Override
    public final void onRefresh() {
        SdkCore.getInstance();
        boolean authenticated = SdkCore.isAuthenticated(getApplicationContext());
        if (floatView != null) {
            // The expanded flag gates FloatView's one-minute background cycle (message 2) and
            // turns its pulse animation on or off (message 3).
            floatView.setExpanded(authenticated);
        }
    }
}
