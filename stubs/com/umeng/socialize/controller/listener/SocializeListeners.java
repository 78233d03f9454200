// Stand-in for the Umeng social SDK class com.umeng.socialize.controller.listener.SocializeListeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

    public interface DirectShareListener {
        /** The platform was already authorized and the share went ahead. */
        void onAuthenticated(SHARE_MEDIA platform);

        /** Authorization ended; an empty usid means it failed or was cancelled. */
        void onOauthComplete(String usid, SHARE_MEDIA platform);
    }
}
