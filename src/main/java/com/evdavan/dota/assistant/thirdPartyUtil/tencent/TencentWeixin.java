/*
 * Lazily created, process-wide singleton for sharing web pages to WeChat; it keeps no state, and
 * each share builds a fresh WeixinShare with the app id from Constants.
 */
package com.evdavan.dota.assistant.thirdPartyUtil.tencent;

import android.app.Activity;

import com.evdavan.dota.assistant.common.Constants;
import com.evdavan.sdk.tencent.WeixinShare;

/**
 * 把网页分享到微信好友或朋友圈
 */
public class TencentWeixin {
    private static TencentWeixin sInstance;

    private TencentWeixin() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TencentWeixin getInstance() {
        if (sInstance == null) {
            sInstance = new TencentWeixin();
        }
        return sInstance;
    }

    /**
     * 须在主线程调用；图片在后台下载作为缩略图
     *
     * @param imageUrl       缩略图地址，null 时不带图片
     * @param sendToTimeline true 分享到朋友圈，false 分享给好友
     */
    public void shareToWeixin(Activity activity, String targetUrl, String title, String description,
                              String imageUrl, boolean sendToTimeline) {
        // The last WeixinShare argument is the inverse of sendToTimeline.
        new WeixinShare(activity, Constants.APP_ID).shareWebPage(targetUrl, title, description, imageUrl,
                !sendToTimeline);
    }
}
