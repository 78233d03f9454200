// Stand-in for the Umeng social SDK class com.umeng.socialize.controller.UMServiceFactory.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

/** One share controller per descriptor (the shared URL), as in Umeng. */
public final class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
        UMSocialService service = services.get(descriptor + type);
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor + type, service);
        }
        return service;
    }
}
