/*
 * Declares a single setup hook that receives a context, a game id, a count string and a platform
 * id.
 */
package com.evdavan.sdk.api;

import android.content.Context;

public interface AppInfoInitializer {
    void initAppInfo(Context context, int gid, String count, int platformid);
}
