/*
 * Checks whether the current user should get a gift page and, if so, opens it. checkGift tests the
 * account, the channel and a per-user preference, then starts a GiftCheckTask whose background
 * ApiClient call returns the URL that CooperationActivity.startGiftWebView opens.
 */
package com.evdavan.sdk.ui.cooperation;

import android.content.Context;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.StandardResultTask;

public final class GiftCheckManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GiftCheckManager instance = new GiftCheckManager();

    private GiftCheckManager() {
    }

    public static GiftCheckManager getInstance() {
        return instance;
    }

    public final void checkGift(Context context) {
        Account account = SdkCore.getInstance().getAccount(context);
        int channelId = SdkCore.getInstance().getChannelId(context);

        // Needs a signed-in account and channel id 165; otherwise nothing happens.
        if (null != account && 165 == channelId) {
            if (PreferenceStore.getInstance().isGuangxiUnicomAlertEnabled(context, account.getUserId())) {
                (new GiftCheckTask(context, account)).start();
            }
        }
    }

    private final class GiftCheckTask extends StandardResultTask {

        private Context context;

        private Account account;

        public GiftCheckTask(Context context, Account account) {
            super(context, "", false);
            this.context = context;
            this.account = account;
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            CooperationActivity.startGiftWebView(context, (String) result.getResult());
        }

        /**
         * Overridden empty so no result message reaches the user.
         */
        @Override
        protected final void showMessage(StandardBaseResult<?> result) {
            // do nothing
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return new ApiClient(context).unbindAccount(account);
        }
    }

}
