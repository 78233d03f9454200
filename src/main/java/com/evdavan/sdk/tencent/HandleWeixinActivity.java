/*
 * Receives callbacks the WeChat SDK delivers to this activity: each incoming intent is handed to
 * the shared WeixinShare, which calls back onReq or onResp here, and both callbacks close the
 * activity.
 */
package com.evdavan.sdk.tencent;

import android.content.Intent;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class HandleWeixinActivity extends BaseActivity implements IWXAPIEventHandler {
    private WeixinShare weixinShare;

    @Override
    protected final void initView() {
    }

    @Override
    protected final void handleIntent(Intent intent) {
        super.handleIntent(intent);
        weixinShare = SdkCore.getInstance().getTencentSdk();
        // The handler is fetched on every intent, so SdkCore must already hold a WeixinShare
        // or this throws.
        weixinShare.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // A request is only echoed to the user as a toast; nothing else is done with it before
        // closing.
        ToastUtil.show(this, "微信请求:" + req);
        finishSelf();
    }

    @Override
    public void onResp(BaseResp resp) {
        finishSelf();
    }
}
