// Stand-in for the QQ connect SDK class com.tencent.tauth.Tencent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * No QQ is reachable here: login and shareToQQ answer on the main thread as a user who cancelled, unless a test
 * set an answer with setAnswerForTests (then onComplete gets it, e.g. {"openid", "access_token", "expires_in"}).
 */
public class Tencent {
    private static JSONObject answerForTests;
    private String openId;
    private String accessToken;
    private String expiresIn;
    private IUiListener pending;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Tests only: what the next logins and shares complete with; null means the user cancels. */
    public static void setAnswerForTests(JSONObject answer) {
        answerForTests = answer;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        ask(listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        ask(listener);
    }

    /** A login or share still waiting for its answer gets it now. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return answerPending();
    }

    private void ask(IUiListener listener) {
        pending = listener;
        new Handler(Looper.getMainLooper()).post(() -> answerPending());
    }

    private boolean answerPending() {
        IUiListener listener = pending;
        pending = null;
        if (listener == null) {
            return false;
        }
        if (answerForTests == null) {
            listener.onCancel();
        } else {
            listener.onComplete(answerForTests);
        }
        return true;
    }
}
