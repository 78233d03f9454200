/*
 * Builds an explicit Intent for a component class that carries an int action code, task and thread
 * priorities, and optionally a ResultClient with its id. The static getters read these extras back
 * on the receiving side, returning 0 when the action or id is missing.
 */
package com.syvetro.os;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class IntentBuilder {
    private static final String TAG_ACTION = "action";
    private static final String TAG_RECEIVER = "receiver";
    private static final String TAG_RECEIVER_ID = "receiverId";
    private Intent mIntent;

    public IntentBuilder(Context context, Class<?> clazz, int action) {
        mIntent = new Intent(context, clazz);
        mIntent.putExtra(TAG_ACTION, action);
        // Setting task priority 2 here means ConcurrentIntentService always finds this extra, so
        // its per-intent serial-number fallback is never used for built intents unless the extra
        // is removed.
        mIntent.putExtra(ConcurrentIntentService.TASK_PRIORITY, 2);
        mIntent.putExtra(ConcurrentIntentService.THREAD_PRIORITY, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public IntentBuilder appendReceiver(ResultClient receiver) {
        mIntent.putExtra(TAG_RECEIVER, receiver);
        // The id is the client's hashCode, which ResultClient keeps through parcelling, so it
        // matches the key ResultClientList registers it under.
        mIntent.putExtra(TAG_RECEIVER_ID, receiver.hashCode());
        return this;
    }

    public IntentBuilder setTaskPriority(int taskPriority) {
        mIntent.putExtra(ConcurrentIntentService.TASK_PRIORITY, taskPriority);
        return this;
    }

    public IntentBuilder setThreadPriority(int threadPriority) {
        mIntent.putExtra(ConcurrentIntentService.THREAD_PRIORITY, threadPriority);
        return this;
    }

    /**
     * Returns the builder's own Intent, so later setter calls still change it.
     */
    public Intent build() {
        return mIntent;
    }

    public static ResultClient getResultClient(Intent intent) {
        return intent.getParcelableExtra(TAG_RECEIVER);
    }

    public static int getResultClientId(Intent intent) {
        return intent.getIntExtra(TAG_RECEIVER_ID, 0);
    }

    public static int getAction(Intent intent) {
        return intent.getIntExtra(TAG_ACTION, 0);
    }
}
