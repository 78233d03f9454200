/*
 * Forwards carrier calls: one opens the cooperation activity on its web-jump fragment, the other
 * hands four carrier payment settings to the PayManager singleton.
 */
package com.evdavan.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.evdavan.pay.PayManager;
import com.evdavan.sdk.ui.cooperation.CooperationActivity;
import com.evdavan.sdk.ui.cooperation.JumpWebFragment;

public final class CarrierFacadeImpl implements UnicomApi {
    @Override
    public void chargeTrafficPacket(Context context) {
        Intent intent = CooperationActivity.newIntent(context, JumpWebFragment.class);
        context.startActivity(intent);
    }

    @Override
    public void initUnicomPayParams(Context context, String unicomSoftcode, String unicomKeys, String unicomCompanyName, String unicomGameName) {
        // Values pass through unvalidated, so null or empty strings reach the pay manager
        // unchanged.
        PayManager.getInstance(context).setUnicomConfig(unicomSoftcode, unicomKeys, unicomCompanyName, unicomGameName);
    }
}
