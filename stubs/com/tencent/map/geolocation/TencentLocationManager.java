// Stand-in for the Tencent location SDK class com.tencent.map.geolocation.TencentLocationManager.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * The device's position is the one a test or a start set with setPosition. With none set the device cannot
 * locate and requestLocationUpdates answers 1; otherwise each request gets one fix on the main thread.
 */
public final class TencentLocationManager {
    private static final TencentLocationManager instance = new TencentLocationManager();
    private static TencentLocation position;
    private TencentLocation lastKnown;
    private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

    public static TencentLocationManager getInstance(Context context) {
        return instance;
    }

    /** Where the device is from now on: a network fix, 30 m accurate, taken now. */
    public static void setPosition(double latitude, double longitude) {
        position = new TencentLocation(latitude, longitude, 30, "network", System.currentTimeMillis());
    }

    public TencentLocation getLastKnownLocation() {
        return lastKnown;
    }

    /** @return 0 registered, 1 the device has no means to locate */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        // The request is ignored: one fix per call, where the Tencent SDK keeps reporting at the
        // request's interval until removeUpdates.
        final TencentLocation fix = position;
        if (fix == null) {
            return 1;
        }
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) {
                listener.onLocationChanged(fix, 0, "");
                lastKnown = fix;
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}
