/*
 * Holds the signed-in platform SDK account and the CMS user info in one process-wide instance, and
 * runs a two-step login: first the SDK, then a CMS login that fetches user info. autoLoginNoDialog
 * asks the SDK for a stored account without showing a dialog, while showSdkLogin opens the SDK
 * login flow. On SDK success, both store currentAccount and start LoginCmsTask, which downloads
 * the CMS info in the background and reports to the listener when it completes. isHasLogin checks
 * only the SDK account, so it is already true while the CMS step is still running.
 */
package com.evdavan.dota.assistant.module.auth;

import android.app.Activity;
import android.content.Context;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

/**
 * 登录管理器
 */
public class AccountManager {

    /**
     * Set as soon as the SDK login succeeds, before the CMS task finishes. It stays set if the CMS
     * reply has a valid code but no user info.
     */
    private Account currentAccount;
    //登录了CMS返回的用户信息
    private CmsUserInfo cmsUserInfoModel;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each login attempt ends in at most one callback. showSdkLogin calls none for state codes
     * other than 1, 2 and 5.
     */
    public interface OnLoginResultListener {
        public void onLoginSuccess();

        public void onLoginFailed();

        public void onLogout();
    }

    /**
     * 开启登录
     */
    public void autoLoginNoDialog(final Context context, final OnLoginResultListener loginResultListener) {
        EvdavanPlatform.getInstance().getValidAccount(context, new EvdavanPlatform.OnValidAccountListener() {

            @Override
            public void onValidAccount(Account account) {
                // Only a non-null account with a token other than the empty string counts as a
                // stored login. Anything else clears both fields and reports failure, without
                // starting the CMS step.
                if (account != null && !"".equals(account.getToken())) {
                    AccountManager.this.currentAccount = account;
                    // A new task instance is created for each login attempt and carries the
                    // caller's listener.
                    new LoginCmsTask(context, loginResultListener).execute();
                } else {
                    AccountManager.this.currentAccount = null;
                    cmsUserInfoModel = null;
                    if (loginResultListener != null) {
                        loginResultListener.onLoginFailed();
                    }
                }

            }
        });

    }

    public void showSdkLogin(final Activity context, final OnLoginResultListener loginResultListener) {
        EvdavanPlatform.OnLoginListener mLoginListener = new EvdavanPlatform.OnLoginListener() {
            @Override
            public void finishLoginProgress(int stateCode) {
                // 1: 登录成功, 5: 注销, 2: 登录失败
                switch (stateCode) {
                    case 1:
                        // The success callback carries only a state code, so the account is read
                        // back from the SDK here.
                        AccountManager.this.currentAccount = EvdavanPlatform.getInstance().getCurrentAccount(context);
                        new LoginCmsTask(context, loginResultListener).execute();
                        break;
                    case 5:
                        // A logout from inside the SDK flow clears both fields locally but does
                        // not call logout(), so the SDK is not told again.
                        currentAccount = null;
                        cmsUserInfoModel = null;
                        if (loginResultListener != null) {
                            loginResultListener.onLogout();
                        }

                        break;
                    case 2:
                        currentAccount = null;
                        cmsUserInfoModel = null;
                        if (loginResultListener != null) {
                            loginResultListener.onLoginFailed();
                        }

                        break;
                }
            }
        };
        EvdavanPlatform.getInstance().loginForGame(context, mLoginListener, false);
    }

    /**
     * 返回用户信息,请先getInstance
     */
    public Account getCurrentAccount(Context context) {
        return currentAccount;
    }

    public CmsUserInfo getCurrentCmsUserInfo(Context context) {
        return cmsUserInfoModel;
    }

    /**
     * Replaces the CMS info without touching the account. Passing null leaves isHasLogin true
     * while getCurrentCmsUserInfo returns null.
     */
    public void upDataCurCmsUserInfo(CmsUserInfo userInfo) {
        this.cmsUserInfoModel = userInfo;
    }

    /**
     * 注销登录，请先getInstance
     */
    public void logout(Context context) {
        // The SDK is logged out first, then both local fields are cleared. LoginCmsTask also calls
        // this when the CMS login fails.
        EvdavanPlatform.getInstance().logoutAccount(context);
        currentAccount = null;
        cmsUserInfoModel = null;
    }

    /**
     * 判断用户是否登录
     */
    public boolean isHasLogin(Context context) {
        return currentAccount != null;
    }

    /**
     * An inner, non-static class, so onPostExecute writes the enclosing manager's cmsUserInfoModel
     * and can call its logout.
     */
    private class LoginCmsTask extends PriorityAsyncTask<Void, Void, Result<CmsUserInfo>> {

        private OnLoginResultListener loginResultListener;
        private Context mContext;

        public LoginCmsTask(Context context, OnLoginResultListener loginResultListener) {
            this.mContext = context;
            this.loginResultListener = loginResultListener;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);

        }

        @Override
        protected Result<CmsUserInfo> doInBackground(Void... arg0) {

            UserInfoDownloader downloader = new UserInfoDownloader(mContext);
            // The CMS login runs inside doInBackground. The outcome is only handled in
            // onPostExecute.
            return downloader.loginCms();
        }

        @Override
        protected void onPostExecute(Result<CmsUserInfo> result) {
            super.onPostExecute(result);
            // On a valid code with a null result, failure is reported and the account stays set.
            if (result.isHasReturnValidCode()) {
                // Only a valid code with a non-null payload stores the CMS info and reports
                // success.
                if (result.getResult() != null) {
                    cmsUserInfoModel = result.getResult();

                    if (loginResultListener != null) {
                        loginResultListener.onLoginSuccess();
                    }
                } else if (loginResultListener != null) {
                    loginResultListener.onLoginFailed();
                }
            } else {
                // A CMS failure logs the SDK account out as well, and onLoginFailed is called.
                logout(mContext);
                // Called after logout, so listeners see both fields already null.
                if (loginResultListener != null) {
                    loginResultListener.onLoginFailed();
                }
            }

        }
    }

}
