/*
 * Handles the game-facing account, login, forum, friend, sharing and payment calls. Each reads the
 * current account from the SdkCore singleton and shows a toast when no one is logged in or app
 * info cannot be ensured; otherwise it launches the matching SDK screen with intent extras. Slow
 * checks run in three inner AsyncTasks whose results come back on the main thread through the
 * listener fields. A loginInProgress flag, shared by loginForGame and AutoLoginTask, keeps
 * auto-login to one attempt at a time.
 */
package com.evdavan.sdk.api;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.pay.BasePayManager.FinishCallback;
import com.evdavan.pay.BasePayManager.PayResultCallback;
import com.evdavan.sdk.CoreInterface;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.SendFriendRequestFragment;
import com.evdavan.sdk.ui.home.AccountCenterFragment;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.ui.home.PersonHomeFragment;
import com.evdavan.sdk.ui.home.ThemeListFragment;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.login.ActivityTemporaryAccountTips;
import com.evdavan.sdk.ui.login.LocalLoginFragment;
import com.evdavan.sdk.ui.login.ThirdLoginFragment;
import com.evdavan.sdk.ui.share.QqWeiboShareFragment;
import com.evdavan.sdk.ui.share.ShareActivity;
import com.evdavan.sdk.ui.share.ShareMethodPickerFragment;
import com.evdavan.sdk.ui.share.SinaWeiboShareFragment;
import com.evdavan.sdk.util.DialogUtil2;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;

public final class EvdavanCoreImpl implements CoreInterface, EvdavanApi {
    /**
     * Replaced on every payment call that passes the checks and read by notifyPayResult when the
     * pay manager reports back, so with overlapping payments only the most recent listener
     * receives results.
     */
    private EvdavanPlatform.OnPayProcessListener payProcessListener;
    /**
     * Set by getValidAccount before any check, so even the early init-failure path reports null to
     * the caller's listener.
     */
    private EvdavanPlatform.OnValidAccountListener validAccountListener;
    /**
     * Set true in the AutoLoginTask constructor and cleared in its onPostExecute or by the loading
     * dialog's cancel button; while true, loginForGame changes only the bind type and starts
     * nothing.
     */
    private boolean loginInProgress;

    /**
     * Requires a logged-in account and then app info, with a toast and early return for each
     * failure. The home tab opens on PersonHomeFragment when the platform reports login status 1
     * and on AccountCenterFragment otherwise, for example for a status 2 temporary account. Record
     * and account sync start after the activity launch and do not block it.
     */
    @Override
    public void startAccountHome(Context context) {
        Account account = SdkCore.getInstance().getAccount(context);

        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
            return;
        } else if (!SdkCore.getInstance().ensureAppInfo(context)) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            return;
        }

        Class fragmentCls = AccountCenterFragment.class;

        if (EvdavanPlatform.getInstance().getLoginStatus(context) == 1) {
            fragmentCls = PersonHomeFragment.class;
        }
        final Intent intent = HomeTabActivity.createIntent(context, fragmentCls);
        context.startActivity(intent);

        SdkCore.getInstance().syncAccountRecords(context, null);
        SdkCore.getInstance().syncAccount(context);
    }

    @Override
    public void startCustomerForum(Context context) {
        openForumHome(context, "forum_show_customer");
    }

    @Override
    public void startAccountForum(Context context) {
        openForumHome(context, "forum_show_normal");
    }

    /**
     * Shared by both forum entry points, which differ only in the forum_show_type extra they pass;
     * it makes the same login and app-info checks as startAccountHome but always opens
     * ThemeListFragment, then starts the same two syncs.
     */
    private static void openForumHome(Context context, String showType) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        } else if(!SdkCore.getInstance().ensureAppInfo(context)){
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
        } else {

            final Intent intent = HomeTabActivity.createIntent(context, ThemeListFragment.class);
            intent.putExtra("forum_show_type", showType);

            context.startActivity(intent);

            SdkCore.getInstance().syncAccountRecords(context, null);
            SdkCore.getInstance().syncAccount(context);
        }
    }

    /**
     * A null argument is how failure is reported; with no listener registered the result is only
     * logged as a warning.
     */
    private void notifyValidAccount(Account account) {
        if (validAccountListener != null) {
            validAccountListener.onValidAccount(account);
        } else {
            Logger.warn("GameCommonI", "OnValidAccountListener is null");
        }
    }

    /**
     * Forwards the pay manager's result code unchanged; without a registered listener the code is
     * dropped after a warning.
     */
    private void notifyPayResult(int result) {
        if (payProcessListener != null) {
            payProcessListener.finishPayProcess(result);
        } else {
            Logger.warn("GameCommonI", "OnPayProcessListener is null");
        }
    }

    /**
     * The welcome toast and its delayed hide both use the application context, so the posted
     * runnable holds no activity reference. new Handler() binds to the calling thread's Looper, so
     * this must run on a thread that has one, normally the main thread.
     */
    @Override
    public void checkGuestAccount(Context context) {
        if (context == null) {
            Logger.warn("GameCommonI", "mContext is null");
        } else {
            Account account = SdkCore.getInstance().getAccount(context);
            if (account != null) {
                final Context applicationContext = context.getApplicationContext();
                ToastUtil.showWelcome(applicationContext, account.getNick());
                // hide the welcome message after five seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.hideWelcome(applicationContext);
                    }
                }, 5000L);
                // Platform -1 is the value getLoginStatus maps to status 2; only such accounts get
                // the server check that may open the temporary-account tips screen.
                if (account.getPlatform() == -1) {
                    new TemporaryAccountCheckTask(context, account).execute();
                }
            }
        }
    }

    @Override
    public void doEvdavanLogin(Context context) {
        doEvdavanLogin(context, null);
    }

    /**
     * Bind type 1 and the listener are stored in SdkCore for the login screen to use; the local
     * login fragment starts through startFragmentNewTask, unlike the bind type 2 variant below,
     * which uses startFragment.
     */
    @Override
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        SdkCore.getInstance().setBindType((short) 1);
        SdkCore.getInstance().setLoginListener(onLoginListener);
        ActivityLogin.startFragmentNewTask(context, LocalLoginFragment.class);
    }

    @Override
    public void doWanmeiLogin(Context context) {
        doWanmeiLogin(context, null);
    }

    @Override
    public void doWanmeiLogin(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        SdkCore.getInstance().setBindType((short) 2);
        SdkCore.getInstance().setLoginListener(onLoginListener);
        ActivityLogin.startFragment(context, ThirdLoginFragment.class);
    }

    @Override
    public void loginForGame(Context context) {
        loginForGame(context, null, true);
    }

    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener) {
        loginForGame(context, onLoginListener, true);
    }

    @Override
    public void loginForGame(Context context, boolean isAutoLogin) {
        loginForGame(context, null, isAutoLogin);
    }

    /**
     * Bind type 0 is set before the in-progress check, so a repeated call during an auto-login
     * still resets it, while its listener is discarded. An app-info failure shows a toast and
     * raises platform event 2; a missing network returns silently with no callback. Because the
     * task constructor sets loginInProgress synchronously, a second call right after this one is
     * ignored.
     */
    @Override
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener onLoginListener, boolean isAutoLogin) {
        SdkCore.getInstance().setBindType((short) 0);
        if (!loginInProgress) {
            SdkCore.getInstance().setLoginListener(onLoginListener);
            if (!SdkCore.getInstance().ensureAppInfo(context)) {
                Toast.makeText(context, ResourceUtils.getString3(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
                SdkCore.getInstance().onPlatformEvent(context, 2);
                return;
            }
            if (!NetworkUtil2.getInstance(context).isNetworkAvailable()) {
                return;
            } else {
                new AutoLoginTask(context, isAutoLogin).execute();
            }
        }
    }

    /**
     * Validation runs in ValidAccountTask; the listener gets the revalidated account or null,
     * including null straight away when app info cannot be ensured.
     */
    @Override
    public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener) {
        this.validAccountListener = listener;
        if (!SdkCore.getInstance().ensureAppInfo(context)) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
            notifyValidAccount(null);
            return;
        }
        new ValidAccountTask(context).execute();
    }

    /**
     * Maps the stored account's platform to a status: no account gives 0, platform -1 gives 2,
     * platforms 0 to 3 give 1, and any other value falls through the switch leaving 0. For example
     * platform 3 returns 1 and platform 4 returns 0.
     */
    @Override
    public int getLoginStatus(Context context) {
        Account account = getCurrentAccount(context);
        int status = 0;
        if (account != null) {
            switch (account.getPlatform()) {
                case -1:
                    status = 2;
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    status = 1;
                    break;
            }
        }
        return status;
    }

    /**
     * With no stored account nothing happens and event 5 is not raised; otherwise the account is
     * logged out before the event fires.
     */
    @Override
    public void logoutAccount(Context context) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account != null) {
            SdkCore.getInstance().logoutAccount(context, account);
            SdkCore.getInstance().onPlatformEvent(context, 5);
        }
    }

    @Override
    public Account getCurrentAccount(Context context) {
        return SdkCore.getInstance().getAccount(context);
    }

    @Override
    public void changeAccountNickname(Context context, String nickname, EvdavanPlatform.OnAccountListener listener) {
        SdkCore.getInstance().bindAccount(context, nickname, listener);
    }

    /**
     * Checks run in order: not logged in, target equal to the caller's own user id, app id 0, then
     * a zero uid, each ending with a toast. Only when all pass does the transparent friend-request
     * screen open with the target id and the app id as friend source. For example own id 42 and
     * uid 42 stops at the second check.
     */
    @Override
    public void sendFriendRequest(Context context, long uid) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else if (account.getUserId() == uid) {
            ToastUtil.show(context, "不能向自己发送加好友请求！");
        } else if (SdkCore.getInstance().getAppId(context) == 0) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_init_app_error"), Toast.LENGTH_LONG).show();
        } else {
            if (context == null || uid == 0) {
                Toast.makeText(context, ResourceUtils.getString3(context, "lib_toast_no_uid"), Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = ActivityFriend.newIntent(context, SendFriendRequestFragment.class);
            intent.putExtra("targetUserId", uid);
            intent.putExtra("friendSource", SdkCore.getInstance().getAppId(context));
            intent.putExtra("isSettingActivityTransparent", true);
            context.startActivity(intent);
        }
    }

    /**
     * A missing bind-info object stops with a toast. When Sina is bound the share screen opens
     * directly; otherwise the login activity opens with type 2 and a Bundle holding the same
     * content and picture path.
     */
    @Override
    public void shareToSinaWeibo(Context context, String content, String localPicturePath) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        } else if (account.getBindInfo() == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
        } else if (account.getBindInfo().isSinaBind()) {
            Intent intent = ShareActivity.createIntent(context, SinaWeiboShareFragment.class);
            intent.putExtra("share_content", content);
            intent.putExtra("share_pic_path", localPicturePath);
            context.startActivity(intent);
        } else {
            Bundle extra = new Bundle();
            extra.putString("share_content", content);
            extra.putString("share_pic_path", localPicturePath);
            SdkCore.getInstance().startLoginActivity(context, (short) 2, extra);
        }
    }

    /**
     * The share listener is stored before delegating, so it stays registered even when the
     * delegate stops at a toast.
     */
    @Override
    public void shareToSinaWeibo(Context context, String content, String localPicturePath, EvdavanPlatform.OnShareListener onShareListener) {
        SdkCore.getInstance().setShareListener(onShareListener);
        shareToSinaWeibo(context, content, localPicturePath);
    }

    /**
     * Same flow as the Sina share, except it checks the QQ binding and starts the login activity
     * with type 0.
     */
    @Override
    public void shareToQQWeibo(Context context, String content, String localPicPath) {
        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        } else if (account.getBindInfo() == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_not_get_bind_info"), Toast.LENGTH_LONG).show();
        } else if (account.getBindInfo().isQQBind()) {
            Intent intent = ShareActivity.createIntent(context, QqWeiboShareFragment.class);
            intent.putExtra("share_content", content);
            intent.putExtra("share_pic_path", localPicPath);
            context.startActivity(intent);
        } else {
            Bundle extra = new Bundle();
            extra.putString("share_content", content);
            extra.putString("share_pic_path", localPicPath);
            SdkCore.getInstance().startLoginActivity(context, (short) 0, extra);
        }
    }

    @Override
    public void shareToQQWeibo(Context context, String content, String localPicPath, EvdavanPlatform.OnShareListener onShareListener) {
        SdkCore.getInstance().setShareListener(onShareListener);
        shareToQQWeibo(context, content, localPicPath);
    }

    /**
     * Returns null, after a toast, when no one is logged in. The app id and user id are turned
     * into strings for the two %s slots and the literal 1 fills %d, so app id 1001 and user id 42
     * give a sign value of 1001:42:1.
     */
    @Override
    public String getExternalInviteUrl(Context context) {
        String buildUrl = null;

        Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_toast_not_login"), Toast.LENGTH_LONG).show();
        } else {
            buildUrl = String.format("http://user.example/m/toApp?sign=%s:%s:%d", SdkCore.getInstance().getAppId(context) + "", account.getUserId() + "", 1);

        }

        return buildUrl;
    }

    /**
     * Payment needs an account, app info and a non-null order. The listener is stored only when
     * these hold, so a rejected call never invokes it and the earlier listener stays in place. The
     * finish callback logs the SDK out, while result codes reach notifyPayResult. Record sync
     * starts right after pay returns, without waiting for the outcome.
     */
    @Override
    public void payment(final Context context, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener onPayProcessListener) {
        Account account = SdkCore.getInstance().getAccount(context);
        final boolean canPay = account != null && SdkCore.getInstance().getAppInfo(context) != null && order != null;
        if (canPay) {
            payProcessListener = onPayProcessListener;
            SdkCore.getInstance().getPayManager(context).pay(context, order, account.getUserId(), account.getToken(), new FinishCallback() {
                @Override
                public void onFinish() {
                    SdkCore.getInstance().logout(context);
                }
            }, new PayResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    notifyPayResult(resultCode);
                }
            });
            SdkCore.getInstance().syncAccountRecords(context, null);
            return;
        }

        // Only a missing account gets a toast; missing app info or order is reported just by the
        // log warning.
        if (account == null) {
            Toast.makeText(context, ResourceUtils.getString3(context, "lib_no_user_login"), Toast.LENGTH_LONG).show();
        }
        Logger.warn("GameCommonI", "not login or no AppInfo or no EvdavanOrder");
    }

    /**
     * Friend sharing uses type 0, which shareToWeixin sends with its final flag true; community
     * sharing below uses type 1 and false.
     */
    @Override
    public void shareToWeixinFriend(Context context, final String shareUrl, final String shareTitle, final String shareContent, final String imageUrl) {
        shareToWeixin(context, (short) 0, shareUrl, shareTitle, shareContent, imageUrl);
    }

    @Override
    public void initWeixin(Context context, final String appId) {
        SdkCore.getInstance().initTencent(context, appId);
    }

    @Override
    public void shareToWeixinCommunity(Context context, final String shareUrl, final String shareTitle, final String shareContent, final String imageUrl) {
        shareToWeixin(context, (short) 1, shareUrl, shareTitle, shareContent, imageUrl);
    }

    @Override
    public void setLoginListener(EvdavanPlatform.OnLoginListener onLoginListener) {
        SdkCore.getInstance().setLoginListener(onLoginListener);
    }

    /**
     * Sets the share listener, then puts all five share values in extras whether or not they are
     * null. FLAG_ACTIVITY_SINGLE_TOP makes Android deliver the intent to an existing picker
     * activity at the top of the stack instead of starting a second copy.
     */
    @Override
    public void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl, String localPicturePath, EvdavanPlatform.OnShareListener onShareListener) {
        SdkCore.getInstance().setShareListener(onShareListener);
        Intent intent = ShareActivity.createIntent(context, ShareMethodPickerFragment.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_content", content);
        intent.putExtra("share_pic_url", pictureLinkUrl);
        intent.putExtra("share_pic_path", localPicturePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Shows a toast when Weixin is unavailable and does nothing when the network is down. Types 0
     * and 1 differ only in the last shareWebPage argument; any other type is ignored.
     */
    private static void shareToWeixin(Context context, short type, final String shareUrl, final String shareTitle, final String shareContent, final String imageUrl) {
        if (!SdkCore.getInstance().getTencentSdk().isWeixinAvailable()) {
            Toast.makeText(context, ResourceUtils.getString3(context, "EvdavanPlatform_1"), Toast.LENGTH_LONG).show();
        } else if (NetworkUtil2.getInstance(context).isNetworkAvailable()) {
            switch (type) {
                case 0:
                    SdkCore.getInstance().getTencentSdk().shareWebPage(shareUrl, shareTitle, shareContent, imageUrl, true);
                    break;
                case 1:
                    SdkCore.getInstance().getTencentSdk().shareWebPage(shareUrl, shareTitle, shareContent, imageUrl, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void changeAccountHeadPhoto(Context context, String localPicPath, EvdavanPlatform.OnAccountListener listener) {
        SdkCore.getInstance().unbindAccount(context, localPicPath, listener);
    }

    /**
     * Revalidates the stored login account on a worker thread and returns 1 for valid and 0
     * otherwise; onPostExecute turns that into a listener call on the main thread.
     */
    private final class ValidAccountTask extends AsyncTask<Object, Object, Short> {
        private Context context;

        public ValidAccountTask(Context context) {
            this.context = context;
        }

        @Override
        protected Short doInBackground(Object... params) {
            // Reads the current account from the db package's AccountManager2, while a rejected
            // account is removed through the login package's class of the same name.
            Account account = com.evdavan.sdk.db.AccountManager2.getInstance(context).getCurrentLoginAccount();
            ApiClient apiClient = new ApiClient(context);

            //对帐户进行校验
            if (account != null && !StringUtil2.isEmpty(account.getToken())) {
                // Runs only for an account with a non-empty token; without one the task returns 0
                // and the listener gets null.
                StandardBaseResult<?> response = apiClient.bindPhoneNumber(account);
                if (response.getCode() == 0) {
                    // A zero code makes this account the SdkCore current account, which
                    // onPostExecute reads back for the listener.
                    SdkCore.getInstance().setAccount(account);
                    return (short) 1;
                }
                // Code 10004 removes the stored account, yet the result is still 0; any other
                // nonzero code leaves the account stored.
                if (response.getCode() == 10004) {
                    AccountManager2.getInstance().removeAccount(context, account);
                }
            }
            return (short) 0;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            switch (result) {
                case 1:
                    notifyValidAccount(SdkCore.getInstance().getAccount(context));
                    break;
                default:
                    notifyValidAccount(null);
            }
        }
    }

    /**
     * Asks the server for the temporary account's level in the background; a result of 1 opens the
     * temporary-account tips screen.
     */
    private final class TemporaryAccountCheckTask extends StandardResultTask {
        private Account account;
        private Context context;

        public TemporaryAccountCheckTask(Context context, Account account) {
            super(context, "", false);
            this.context = context;
            this.account = account;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> response) {
            // The result must be an Integer; a value of 1 sets needRecharge and anything else
            // clears it.
            int result = (Integer) response.getResult();
            boolean needRecharge = result == 1 ? true : false;
            // Re-reads the current account instead of using the captured one, so the tips screen
            // opens only if a platform -1 account is still logged in when the response arrives.
            Account currentAccount = getCurrentAccount(context);
            if (currentAccount != null && currentAccount.getPlatform() == -1 && needRecharge) {
                Intent intent = new Intent(context, ActivityTemporaryAccountTips.class);
                context.startActivity(intent);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(context);
            return apiClient.getLevel(account);
        }
    }

    /**
     * Runs one login attempt and tracks it through loginInProgress. With autoLogin false no
     * request is made and the state stays 0, so loginForGame(context, false) goes straight to the
     * login screen.
     */
    private final class AutoLoginTask extends AsyncTask<Object, Object, Short> {
        private Context context;
        private Dialog loadingDialog;
        private boolean autoLogin;

        public AutoLoginTask(Context context, boolean autoLogin) {
            this.context = context;
            this.autoLogin = autoLogin;
            // Set here instead of in onPreExecute so the flag is already true when the constructor
            // returns, before execute is called.
            loginInProgress = true;
        }

        @Override
        protected Short doInBackground(Object... params) {
            Short loginState = (short) 0;
            if (autoLogin) {
                loginState = AccountLoginHelper.getInstance().autoLogin(context);
            }
            return loginState;
        }

        @Override
        protected void onPostExecute(Short result) {
            super.onPostExecute(result);
            if (autoLogin && (loadingDialog != null)) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            // State 1 is success and leads to the activation check; every other state, including 0
            // from a skipped or failed auto-login, opens the login screen.
            switch (result) {
                case 1:
                    Logger.debug("GameCommonI", "Constant.LOGIN_SUCCESS");
                    AccountLoginHelper.getInstance().checkActivation(context);
                    break;

                default:
                    // 自动登录失败
                    AccountLoginHelper.getInstance().openLoginScreen(context);
            }
            loginInProgress = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog exists only for auto-login; its cancel button stops the task and,
            // since AsyncTask skips onPostExecute after cancel, clears loginInProgress itself and
            // raises platform event 3.
            if (autoLogin) {
                if (loadingDialog == null) {
                    loadingDialog = DialogUtil2.createLoadingDialog(context, "正在自动登录...", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.dismiss();
                            cancel(true);
                            loginInProgress = false;
                            SdkCore.getInstance().onPlatformEvent(context, 3);
                        }
                    });
                }
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
            }
        }
    }
}
