// Stand-in for the Umeng social SDK interface com.umeng.socialize.controller.UMSocialService.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * No weibo is reachable here: directShare answers as a user who cancelled the authorization (an empty usid),
 * unless a test set a usid with setUsidForTests.
 */
public class UMSocialService {
    private static String usidForTests = "";
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private UMImage shareMedia;

    /** Tests only: the usid the next shares are authorized with; "" means cancelled. */
    public static void setUsidForTests(String usid) {
        usidForTests = usid == null ? "" : usid;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.DirectShareListener listener) {
        listener.onOauthComplete(usidForTests, platform);
    }
}
