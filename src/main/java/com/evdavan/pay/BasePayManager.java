/*
 * Shared base for payment managers: it holds a Context, a lazily loaded Config and the current
 * user, and exposes config values with fallbacks. Config is stored as JSON under the key config in
 * the private config preferences file. loadConfig reads it once and caches it, and the config
 * getters and setters call loadConfig first. prepareOrder must run before getUserInfo returns
 * anything, and closePayFlow finishes every activity held by ActivityStack before calling the
 * finish listener.
 */
package com.evdavan.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public abstract class BasePayManager {
    private Config config;
    private Context context;
    private UserInfo userInfo;
    private BasePayManager.FinishCallback finishListener;

    public BasePayManager(Context context) {
        this.attachContext(context);
    }

    /**
     * Returns true at once when a Config is cached. Otherwise it parses the stored JSON. With no
     * context or no stored value the field stays null and the method returns false, so the next
     * call reads preferences again.
     */
    public final boolean loadConfig() {
        Config config = null;
        boolean b;
        if (this.config != null) {
            b = true;
        } else {
            if (context != null) {
                String json = context.getApplicationContext().getSharedPreferences("config", 0).getString("config", "");
                if (!TextUtils.isEmpty(json)) {
                    config = new Gson().fromJson(json, new TypeToken<Config>() {
                    }.getType());
                }
            }

            this.config = config;
            b = this.config != null;
        }

        return b;
    }

    /**
     * Empty here; PayManager supplies the real flow.
     */
    public void pay(Context context, Order order, long userId, String userToken, BasePayManager.FinishCallback finishListener, BasePayManager.PayResultCallback resultCallback) {}

    /**
     * Passing null clears only the in-memory copy, so a later loadConfig reloads the stored JSON;
     * commit writes to disk before returning.
     */
    public final void setConfig(Config config) {
        this.config = config;
        if (this.config != null) {
            Context ctx = this.context;
            if (ctx != null) {
                SharedPreferences sharedPreferences = ctx.getApplicationContext().getSharedPreferences("config", 0);
                Gson gson = new Gson();
                sharedPreferences.edit().putString("config", gson.toJson(config)).commit();
            }

        }
    }

    /**
     * The change goes to the cached Config only and reaches preferences only if setConfig runs
     * again; with no loadable config it does nothing.
     */
    public void setDebugLog(boolean debugLog) {
        if (loadConfig()) {
            config.setDebugLog(debugLog);
        }

    }

    /**
     * Like setDebugLog, this only touches the cached Config.
     */
    public final void setScreenOrientation(int orientation) {
        if (loadConfig()) {
            config.setScreenOrientation(orientation);
        }

    }

    /**
     * Reuses one UserInfo object, so a reference returned earlier by getUserInfo sees the new id
     * and token; a null listener keeps the one set before.
     */
    public final void prepareOrder(long userId, String userToken, FinishCallback finishListener) {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }

        userInfo.setUserId(userId);
        userInfo.setUserToken(userToken);
        if (finishListener != null) {
            this.finishListener = finishListener;
        }

    }

    protected void attachContext(Context context) {
        this.context = context;
    }

    public final void setFullScreen(boolean fullScreen) {
        if (loadConfig()) {
            config.setFullScreen(fullScreen);
        }

    }

    /**
     * With no loadable config, orientation falls back to 0, full screen to true, app id and
     * channel to 0, and the key to an empty string.
     */
    public final int getScreenOrientation() {
        return loadConfig() ? config.getScreenOrientation() : 0;
    }

    public final boolean isFullScreen() {
        return loadConfig() ? config.isFullScreen() : true;
    }

    public final int getAppId() {
        return !loadConfig() ? 0 : config.getAppId();
    }

    public final String getAppKey() {
        return !loadConfig() ? "" : config.getAppKey();
    }

    public final int getChannelId() {
        return !loadConfig() ? 0 : config.getChannelId();
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final long getUserId() {
        return userInfo == null ? 0L : userInfo.getUserId();
    }

    /**
     * Activities are finished before the listener runs, so the listener sees the flow already
     * closed.
     */
    public final void closePayFlow() {
        ActivityStack.getInstance().finishAll();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public interface PayResultCallback {
        void onResult(int result);
    }

    public interface FinishCallback {
        void onFinish();
    }
}
