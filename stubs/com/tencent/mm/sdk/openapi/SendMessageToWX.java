// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    /** Share a message; scene 0 a chat, 1 the timeline. */
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
