// Stand-in for the Tencent location SDK interface com.tencent.map.geolocation.TencentLocation.
package com.tencent.map.geolocation;

/** One position fix. */
public final class TencentLocation {
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final String provider;
    private final long time;

    TencentLocation(double latitude, double longitude, float accuracy, String provider, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.provider = provider;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Radius in metres. */
    public float getAccuracy() {
        return accuracy;
    }

    public String getProvider() {
        return provider;
    }

    /** When the fix was taken, in ms. */
    public long getTime() {
        return time;
    }
}
