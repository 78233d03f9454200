// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * The API it makes acts as an installed WeChat (new enough for the timeline) whose user cancels every share:
 * after sendReq, the next handleIntent answers onResp with errCode -2, unless a test set another errCode.
 */
public final class WXAPIFactory {
    private static int errCodeForTests = -2;

    /** Tests only: the errCode later shares are answered with (0 = shared). */
    public static void setErrCodeForTests(int errCode) {
        errCodeForTests = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;
            private BaseResp pending;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 553779201;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, whereas the WeChat SDK checks whether WeChat is
                // installed on the device.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null) {
                    return false;
                }
                pending = new BaseResp();
                pending.errCode = errCodeForTests;
                pending.transaction = req.transaction;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = pending;
                pending = null;
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
