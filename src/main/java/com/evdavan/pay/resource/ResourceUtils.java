/*
 * Looks up app resources by their name and type at runtime in the context's own package.
 */
package com.evdavan.pay.resource;

import android.content.Context;

public final class ResourceUtils {

    public static int getResourceId(final Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * An unknown name gives id 0, which getString rejects by throwing Resources.NotFoundException.
     */
    public static String getString2(final Context context, String name) {
        return context.getResources().getString(getResourceId(context, name, "string"));
    }

}
