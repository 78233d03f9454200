/*
 * Looks up resources by name at run time using getIdentifier against the app's own package name,
 * so callers need no generated R constants.
 */
package com.evdavan.sdk.common;

import android.content.Context;

public final class ResourceUtils {
  public static int getColor2(Context context, String name)
  {
    return context.getResources().getColor(getResourceId(context, name, "color"));
  }

  /**
   * getIdentifier returns 0 when no match exists; getColor2 and getString3 then throw
   * Resources.NotFoundException.
   */
  public static int getResourceId(Context context, String name, String type)
  {
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public static String getString3(Context context, String name)
  {
    return context.getResources().getString(getResourceId(context, name, "string"));
  }
}
