/*
 * Declares a traffic-packet charge and the setup of the Unicom payment parameters.
 */
package com.evdavan.sdk.api;

import android.content.Context;

public interface UnicomApi {
	public void chargeTrafficPacket(Context context);
	public void initUnicomPayParams(Context context, String appId, String appKey, String transIdHead, String notifyUrl);
}
