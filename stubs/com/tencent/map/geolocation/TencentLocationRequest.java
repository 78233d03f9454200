// Stand-in for the Tencent location SDK class com.tencent.map.geolocation.TencentLocationRequest.
package com.tencent.map.geolocation;

/** What a location request asks for; the setters chain. */
public final class TencentLocationRequest {
    /**
     * Kept but never read, as there are no getters, so unlike the SDK the interval paces no
     * updates.
     */
    private boolean allowCache;
    private long interval = 10000;
    private String qq = "";
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setQQ(String qq) {
        this.qq = qq;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
