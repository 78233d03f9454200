/*
 * Abstract per-request holder for a token, an Operation and a LifecycleCallback, each of which
 * stays null until its setter runs.
 */
package com.evdavan.sdk.api2;

import com.evdavan.sdk.api2.RequestExecutor.LifecycleCallback;
import com.evdavan.sdk.api2.RequestExecutor.Operation;

public abstract class RequestContext {
    private String token;
    private Operation listener;
    private LifecycleCallback handler;
    public final String getToken() {
        return token;
    }
    /**
     * Setters and getters are final, so subclasses cannot change how the three fields are stored;
     * none of them checks for null.
     */
    public final void setListener(Operation listener) {
        this.listener = listener;
    }
    public final void setHandler(LifecycleCallback handler) {
        this.handler = handler;
    }
    public final void setToken(String token) {
        this.token = token;
    }
    public final Operation getListener() {
        return listener;
    }
    public final LifecycleCallback getHandler() {
        return handler;
    }
}
