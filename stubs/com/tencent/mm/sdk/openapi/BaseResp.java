// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.BaseResp.
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request: errCode 0 ok, -2 the user cancelled. */
public class BaseResp {
    public int errCode;
    public String transaction;
}
