// Stand-in for the Umeng push SDK class com.umeng.message.UmengBaseIntentService.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** An IntentService that hands each delivered push intent (extras "body": message JSON, "id": task id) to onMessage. */
public class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
        Log.i("UmengBaseIntentService", "push message " + intent.getStringExtra("id"));
    }
}
