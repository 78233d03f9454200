/*
 * Runs when the pay page opened by the recharge text finishes, asking the platform to refresh the
 * account with the home fragment's context.
 */
package com.evdavan.sdk.ui.home;

import com.evdavan.pay.BasePayManager;

final class SyncPayCallback implements BasePayManager.FinishCallback {
    final SyncPayClickListener listener;
    
    SyncPayCallback(SyncPayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFinish() {
        listener.fragment.mCorePlatform.refreshAccount(listener.fragment.mContext);
    }
}
