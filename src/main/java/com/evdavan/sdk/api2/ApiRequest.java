/*
 * Wraps a RequestContext so callers can set a request's network operation, result callback and
 * loading text; each setter writes straight into the base class's listener, handler or token slot.
 * Builder collects a URL, operation and callback and copies them into a new ApiRequest on build.
 */
package com.evdavan.sdk.api2;

import com.evdavan.sdk.api2.RequestExecutor.NetworkOperation;
import com.evdavan.sdk.api2.RequestExecutor.ResultCallback;

public final class ApiRequest extends RequestContext {

    public final void setOperation(NetworkOperation operation) {
        setListener(operation);
    }

    public final void setCallback(ResultCallback callback) {
        setHandler(callback);
    }

    public final void setLoadingText(String text) {
        setToken(text);
    }

    public final void setLoadingMessage(String text) {
        setToken(text);
    }

    public static final class Builder {

        private String url;

        private NetworkOperation operation;

        private ResultCallback callback;

        public final Builder setOperation(NetworkOperation operation) {
            this.operation = operation;
            return this;
        }

        public final Builder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }

        public final Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final ApiRequest build() {
            ApiRequest request = new ApiRequest();
            // The URL goes into the same token slot that setLoadingText and setLoadingMessage
            // fill, and RequestExecutor uses that token as loading dialog text.
            request.setToken(url);
            request.setListener(operation);
            request.setHandler(callback);
            return request;
        }
    }
}
