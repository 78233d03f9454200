// Stand-in for the Umeng push SDK class com.umeng.message.PushAgent.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * There is no Umeng server here: enable gives this install a device token of its own (kept in preferences) and
 * reports it to the register callback on the main thread. No push message arrives by itself.
 */
public class PushAgent {
    private static PushAgent instance;
    private Context context;
    private boolean debugMode;
    private boolean enabled;
    private String channel;
    private Class<? extends UmengBaseIntentService> intentServiceClass;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    private void log(String msg) {
        if (debugMode) {
            Log.d("PushAgent", msg);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Umeng counts this start in its daily statistics; this stub only logs it.
     */
    public void onAppStart() {
        log("onAppStart channel=" + channel);
    }

    public void setMessageChannel(String channel) {
        this.channel = channel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRegistered() {
        return getRegistrationId().length() > 0;
    }

    public String getRegistrationId() {
        return prefs().getString("registration_id", "");
    }

    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        if (!isRegistered()) {
            prefs().edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final String token = getRegistrationId();
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegistered(token));
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        intentServiceClass = serviceClass;
        log("messages go to " + intentServiceClass.getName());
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
        log("click handler " + clickHandler);
    }

    /** The handler a click on a shown notification goes to (its launchApp opens the app). */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }
}
