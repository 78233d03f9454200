// Stand-in for the Umeng push SDK interface com.umeng.message.IUmengUnregisterCallback.
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
