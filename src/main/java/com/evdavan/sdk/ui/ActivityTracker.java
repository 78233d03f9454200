/*
 * Process-wide set of live activities that decides whether the floating view is shown. Each
 * register or unregister changes the set and then re-evaluates it: with no tracked activities, the
 * float view starts if an account is signed in and the login platform is hidden; with any tracked
 * activity, the float view stops and the welcome toast is hidden. finishAll finishes every tracked
 * activity and empties the set.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.util.ToastUtil;

import java.util.HashSet;
import java.util.Iterator;

public final class ActivityTracker
{
  private static final ActivityTracker INSTANCE = new ActivityTracker();
  private HashSet<Activity> activities = new HashSet();

  private ActivityTracker()
  {
  }

  public static ActivityTracker getInstance()
  {
    return INSTANCE;
  }

  private void updateFloatView(Activity activity)
  {
    Iterator iterator = this.activities.iterator();
    if(!iterator.hasNext()){
      if (EvdavanPlatform.getInstance().getCurrentAccount(activity) != null)
        EvdavanPlatform.getInstance().startFloatView(activity);
      SdkCore.getInstance().hideLoginPlatform(activity);
    } else{
      EvdavanPlatform.getInstance().stopFloatView(activity, false);
      ToastUtil.hideWelcome(activity);
    }
  }

  public final void register(Activity activity)
  {
    this.activities.add(activity);
    updateFloatView(activity);
  }

  public final void finishAll()
  {
    Iterator iterator = this.activities.iterator();
    while (iterator.hasNext()) {
      ((Activity)iterator.next()).finish();
    }
    this.activities.clear();
  }

  public final void unregister(Activity activity)
  {
    this.activities.remove(activity);
    updateFloatView(activity);
  }
}
