/*
 * Integer and short constants for screen orientation, account binding, login kind and sharing
 * target. Values repeat across groups, so compare each only within its own group.
 */
package com.evdavan.sdk;

public interface CoreInterface {
    int SCREEN_ORIENTATION_NO_SETTING = 0;
    int SCREEN_ORIENTATION_LAND = 1;
    int SCREEN_ORIENTATION_SENSOR_LAND = 2;
    int SCREEN_ORIENTATION_PORT = 3;
    int SCREEN_ORIENTATION_SENSOR_PORT = 4;

    short BIND_QQ = 0;
    short EVDAVAN_LOGIN_UNIQUE = 1;
    short BIND_SINA = 2;

    short NORMAL_LOGIN = 0;
    short WEIXIN_SHARE_TO_FRIEND = 0;
    short WEIXIN_SHARE_TO_COMMUNITY = 1;
    short WANMEI_LOGIN_UNIQUE = 2;
}
