/*
 * Process-wide singleton that owns the push library's PushAgent. init2 stores the context, turns
 * on debug logging to match Logger, tags the agent with a channel derived from the SDK channel id,
 * enables push with a registration callback and routes incoming messages to
 * UmengPushIntentService. When registration returns a device token, the token is bound to the
 * current account through ApiClient, and a preference flag is set on success so later
 * registrations skip the report. getPushAgent initialises lazily, and reportMessageClick sends a
 * click report for a pushed message as a background task.
 */
package com.evdavan.sdk.umeng;

import android.content.Context;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.Logger;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

public class UmengPushManager {

    private static final String logTag = UmengPushManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UmengPushManager instance = new UmengPushManager();

    /**
     * The context from the latest init2, read later by the registration callback; calling init2
     * again replaces it.
     */
    private Context context;

    private String deviceToken;
    private PushAgent pushAgent;

    private UmengPushManager() {
    }

    public static final UmengPushManager getInstance() {
        return instance;
    }

    public final void init2(final Context context) {
        this.context = context;

        pushAgent = PushAgent.getInstance(this.context);
        //开启推送并设置注册的回调处理
        pushAgent.setDebugMode(Logger.isDebugMode());
        pushAgent.onAppStart();

        // For example, channel id 12 gives the message channel "channel_12".
        pushAgent.setMessageChannel("channel_" + SdkCore.getInstance().getChannelId(context));

        Logger.debug(logTag, "init(before open push) isEnabled:" + pushAgent.isEnabled() + ", isRegistered:" + pushAgent.isRegistered() + ", deviceToken:" + pushAgent.getRegistrationId());
        // Registration may complete later through registerCallback, so deviceToken stays null
        // until onRegistered runs.
        pushAgent.enable(registerCallback);
        Logger.debug(logTag, "init(after open push) isEnabled:" + pushAgent.isEnabled() + ", isRegistered:" + pushAgent.isRegistered() + ", deviceToken:" + pushAgent.getRegistrationId());

        // Incoming messages go to UmengPushIntentService, which builds the notifications and
        // handles clicks.
        pushAgent.setPushIntentServiceClass(UmengPushIntentService.class);
    }

    private IUmengRegisterCallback registerCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            deviceToken = registrationId;

            Logger.debug(logTag, "callback isEnabled:" + pushAgent.isEnabled() + ", isRegistered:" + pushAgent.isRegistered() + ", deviceToken:" + deviceToken);
            Logger.debug(logTag, "deviceToken:" + pushAgent.getRegistrationId());
            PreferenceStore.getInstance();
            // The flag is only set in DeviceTokenReportTask.onSuccess, so a failed bind is retried
            // on the next registration callback.
            if (!PreferenceStore.isPushRegistered(context)) {
                new DeviceTokenReportTask(context, deviceToken).start();
            }
        }
    };

    public final void reportMessageClick(Context context, long messageId) {
        new MessageClickTask(context, messageId).start();
    }

    private IUmengUnregisterCallback unregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
        }
    };

    /**
     * synchronized makes the null check and the first init2 call atomic for concurrent callers of
     * this method.
     */
    public final synchronized PushAgent getPushAgent(Context context) {
        if (pushAgent == null) {
            init2(context);
        }
        return pushAgent;
    }

    private final class DeviceTokenReportTask extends StandardResultTask {

        private Context context;
        private String deviceToken;

        private DeviceTokenReportTask(Context context, String deviceToken) {
            super(context, "", false);

            this.context = context;
            this.deviceToken = deviceToken;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            PreferenceStore.getInstance();
            PreferenceStore.markPushRegistered(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The token captured at construction is bound to the account SdkCore reports for this
            // context.
            return new ApiClient(context).bindDeviceToken(SdkCore
                    .getInstance().getAccount(context), deviceToken);
        }
    }

    private final class MessageClickTask extends StandardResultTask {

        private Context context;
        private long messageId;

        private MessageClickTask(Context context, long messageId) {
            super(context, "", false);
            this.context = context;
            this.messageId = messageId;
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            // The click report is sent as a deleteMessage request for that id; there is no
            // onSuccess override, so nothing is recorded locally.
            return new ApiClient(context).deleteMessage(messageId);
        }
    }
}
