/*
 * Keeps a process-wide set of open activities so the pay flow can close them together: push adds
 * an activity, remove drops it, and finishAll finishes each one and then empties the set.
 */
package com.evdavan.pay;

import android.app.Activity;

import java.util.HashSet;
import java.util.Iterator;

public final class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * A HashSet, so pushing the same activity twice stores it once, and finishAll visits
     * activities in no fixed order.
     */
    private HashSet<Activity> activities = new HashSet<>();

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        return instance;
    }

    public final void push(Activity activity) {
        activities.add(activity);
    }

    public final void finishAll() {
        Iterator<Activity> iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity activity = iterator.next();
            activity.finish();
        }

        this.activities.clear();
    }

    public final void remove(Activity activity) {
        this.activities.remove(activity);
    }
}
