/*
 * Maps numeric SDK error codes to fixed message strings in a static SparseArray; getMessage
 * returns null for any code not registered here.
 */
package com.evdavan.sdk.api2;

import android.util.SparseArray;

public final class ErrorMessages {

    public static SparseArray<String> messages = new SparseArray<String>(200);

    static {
        messages.put(10001, "appId不存在！");
        messages.put(10002, "userId不存在！");
        messages.put(10003, "连接超时！");
        messages.put(10004, "本次登录失效，请重新登录！");
        messages.put(10005, "签名失败！");
    }

    public static String getMessage(int code) {
        return messages.get(code);
    }
}
