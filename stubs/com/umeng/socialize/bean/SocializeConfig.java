// Stand-in for the Umeng social SDK class com.umeng.socialize.bean.SocializeConfig.
package com.umeng.socialize.bean;

/** Share settings of one UMSocialService. */
public class SocializeConfig {
    private boolean defaultShareLocation = true;

    /**
     * Only stored here, while in Umeng it decides whether shares carry the user's location.
     */
    public void setDefaultShareLocation(boolean shareLocation) {
        defaultShareLocation = shareLocation;
    }
}
