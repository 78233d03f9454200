/*
 * Holds the SDK's process-wide state in one eagerly created singleton: the login and share
 * listeners, app info, the current account, bind type, user token and lazily created share and pay
 * helpers. The public entry points login, logout and hideLoginPlatform each end in
 * onPlatformEvent. That method starts or stops the network listener and float service, clears
 * per-session data and launches background syncs, then notifies the login listener for every event
 * code. The inner tasks extend StandardResultTask: doInBackground calls ApiClient, and onSuccess
 * persists the result through PreferenceStore, ChatDataManager or AccountManager2. App info and
 * the account are read from storage on first use and cached in fields afterwards.
 */
package com.evdavan.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.DefaultPay;
import com.evdavan.pay.PayManager;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.diagnostic.DeviceInfoReporter;
import com.evdavan.sdk.floatwindow.FloatManager;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.login.ForumManager;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.tencent.WeixinShare;
import com.evdavan.sdk.ui.ActivityTracker;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.cooperation.GiftCheckManager;
import com.evdavan.sdk.ui.login.ActivityLogin;
import com.evdavan.sdk.ui.setting.WebViewBindThirdPartyFragment;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.util.List;

public final class SdkCore implements CoreInterface {
    
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach this shared state.
     */
    private static final SdkCore INSTANCE = new SdkCore();
    /** 登录监听 */
    private EvdavanPlatform.OnLoginListener loginListener;
    /** 分享结果监听 */
    private EvdavanPlatform.OnShareListener shareListener;
    /**
     * Stays null until initTencent runs, so getTencentSdk can return null before that.
     */
    private WeixinShare tencentSdk;
    /** 支付 */
    private BasePayManager payManager;
    /** 应用ID、apiKey、渠道等信息 */
    private AppInfo appInfo;
    /** 登录的用户 */
    private Account account;
    /** 绑定的类型 */
    private short bindType = 0;
    /** 获取的userToken */
    private String userToken;

    private SdkCore() {
    	
    }
    
    /**
     * 
     * @param context
     * @param bindType		绑定第三方类型
     * @param info
     */
    public static void startLoginActivity(Context context, 
    		short bindType, Bundle info) {
    	// Opens ActivityLogin hosting the third-party bind fragment, passing the fragment class,
    	// the bind type and the caller's bundle as intent extras; the bindType field of the
    	// singleton is not touched here.
    	Intent intent = new Intent(context, ActivityLogin.class);
    	intent.putExtra("fragmentClazz", WebViewBindThirdPartyFragment.class);
    	intent.putExtra("extra_bind_type", bindType);
    	intent.putExtra("extra_share_info", info);
    	context.startActivity(intent);
    }

    /**
     * Receives the third-party URL after FetchUrlTask succeeds.
     */
    public interface WebViewUrlCallback {
        void onWebViewUrl(WebViewUrl url);
    }

    /**
     * 同步数据完成回调
     */
    public interface SyncCallback {
        /**
         * 已经完成数据同步
         */
        void onSyncFinished();
    }
    
    /**
     * Loads the third-party URL from the server in the background; on success it stores the URL in
     * PreferenceStore before handing it to the callback, so later fetchWebViewUrl calls find it
     * stored.
     */
    private final class FetchUrlTask extends StandardResultTask {

        private Context appContext = null;
        private WebViewUrlCallback callback;
        
        public FetchUrlTask(Context context, WebViewUrlCallback cb) {
            // The third argument is true only when a callback was given; resetPlatformState passes
            // none, so it gets false.
            super(context, "正在获取第三方地址...", cb != null);
            appContext = context;
            callback = cb;
        }
        
        @Override
        protected void showNetworkError() {
            if (callback != null) {
                WebViewUrlCallback unusedCallback = callback;
            }
        }
        
        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // 获取成功
            PreferenceStore.getInstance().saveWebViewUrl(appContext, (WebViewUrl)result.getResult());
            if (callback != null) {
                callback.onWebViewUrl((WebViewUrl)result.getResult());
            }
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            if (callback != null) {
                WebViewUrlCallback unusedCallback = callback;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A new ApiClient is built per run from the context captured in the constructor.
            final ApiClient client = new ApiClient(appContext);
            return client.getWebViewUrl();
        }
    };

    /**
     * Downloads system sessions newer than the locally stored message ids and writes them through
     * ChatDataManager for the account captured at creation.
     */
    private final class SyncRecordsTask extends StandardResultTask {

        private Context appContext;
        private Account account;
        private SyncCallback callback;

        public SyncRecordsTask(Context context, Account ac, SyncCallback cb) {
            // Both the superclass and the field get the application context, so the task holds
            // that context rather than the caller's.
            super(context.getApplicationContext(), "", false);
            appContext = context.getApplicationContext();
            account = ac;
            callback = cb;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // When the server returns no result, nothing is saved and the callback is not called.
            if (result.getResult() != null) {
                final List sessions 
                        = (List)result.getResult();
                // The raw list is stored under the account captured when the task was created, not
                // the one current when it finishes.
                ChatDataManager.getInstance(appContext).saveSystemSessions(account, sessions);
                if (callback != null) {
                    callback.onSyncFinished();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ApiClient client = new ApiClient(appContext);
            // Reads the last stored message id of each category so the server can send only newer
            // items; they are passed to getSystemSessions in notice, system, FAQ order.
            final long idOfNotice = ChatDataManager.getInstance(appContext)
                    .getSystemMessageId(account, 2);
            final long idOfSystem = ChatDataManager.getInstance(appContext)
                    .getSystemMessageId(account, 1);
            final long idOfFaq = ChatDataManager.getInstance(appContext)
                   .getSystemMessageId(account, 3);
            return client.getSystemSessions(account, idOfNotice, idOfSystem, idOfFaq);
        }
    }
    
    /**
     * 同步当前账户的系统消息记录
     * @param context 执行同步操作的上下文引用
     * @param cb 同步完成回调，可为null
     */
    public final void syncAccountRecords(Context context, SyncCallback cb) {
        // Does nothing when no account is loaded or the network check fails, and in that case cb
        // is never called.
        final Account account = getAccount(context);
        if (account != null && NetworkUtil2.getInstance(context).isConnected(false)) {
            new SyncRecordsTask(context, account, cb).start();
        }
    }
    
    /**
     * 分享结果回调
     * @param code
     */
    public final void setShareResult(int code) {
        // The result is dropped when no share listener is registered.
        if (shareListener != null) {
            shareListener.onShareCallBack(code);
        }
    }
    
	/**
	 * 平台事件
	 * @param eventCode 事件码
	 */
    public final void onPlatformEvent(final Context context, int eventCode) {
        // Per the log tags, event 1 is login success, 4 the platform being hidden and 5 logout;
        // any other code only logs before the listener call below.
        switch (eventCode) {
            case 1:
                Logger.debug("EvdavanPlatform", "ResponseCode.PLATFORM_LOGIN_SUCCES");
                // Login success starts network listening and the float service; event 5 stops
                // both.
                NetworkUtil2.getInstance(context).startListening();
                FloatManager.getInstance().startService(context);
                
                // Clears forum and friend data from an earlier session before the new syncs below
                // fill it again.
                clearSessionData(context);
                
                syncAccountRecords(context, null);
                
                syncAccount(context);
                
                // With a user token set, an acceptInviter request is sent for the new account and
                // a toast reports whether it was added.
                if (!TextUtils.isEmpty(userToken)) {
                    final ApiRequest request = new ApiRequest.Builder().setCallback(new RequestExecutor.DefaultResultCallback() {
                        @Override
                        public void onFail(StandardBaseResult errorResult) {
                            ToastUtil.show(context, "添加失败");
                        }
                        @Override
                        public void onSuccess(StandardBaseResult successResult) {
                            ToastUtil.show(context, "添加成功");
                        }
                    }).setOperation(new RequestExecutor.NetworkOperation() {
                        @Override
                        public StandardBaseResult onExecuteEvdavanNetworkInterface() {
                            // The account and the token are read again when the request runs, not
                            // when it is built.
                            return new ApiClient(context).acceptInviter(SdkCore.this.getAccount(context), SdkCore.this.getUserToken());
                        }
                    }).build();
                    // The request is handed to the shared RequestExecutor, so onPlatformEvent
                    // returns without waiting for it.
                    RequestExecutor.getInstance().sendRequest(context, request);
                }
                
                break;
            case 4:
                syncAccountRecords(context, null);
                syncAccount(context);
                Logger.debug("EvdavanPlatform", "ResponseCode.PLATFORM_HIDDEN");
                break;
            case 5:
                Logger.debug("EvdavanPlatform", "ResponseCode.PLATFORM_LOGOUT");
                NetworkUtil2.getInstance(context).stopListening();
                FloatManager.getInstance().stop(context, false);
                break;
            default:
                Logger.debug("EvdavanPlatform", "Default");
                break;
        }
        // 无论事件结果如何，都回调登录监听器
        if (loginListener != null) {
            loginListener.finishLoginProgress(eventCode);
        } else {
            Logger.error("EvdavanPlatform", "OnLoginListener is null");
        }
        // For event 1 the gift check and guest-account check run only after the login listener has
        // been told.
        switch(eventCode) {
            case 1:
                // 检查礼品
            	GiftCheckManager.getInstance().checkGift(context);
            	// 检查游客账号
            	EvdavanPlatform.getInstance().checkGuestAccount(context);
                break;
            default:
                break;
        }
    }

    public final void login(Context context) {
        // Sends a login log and closes every tracked activity before firing the login-success
        // event.
        DeviceInfoReporter.getInstance().sendLog(context, "login");
        ActivityTracker.getInstance().finishAll();
        
        onPlatformEvent(context, 1);
    }

    public final void logout(Context context) {
        final Account account = getAccount(context);
        // Only a loaded account with a positive user id is logged out; otherwise nothing happens
        // and event 5 is not fired.
        if (account != null && account.getUserId() > 0) {
            // The account is logged out and the cache cleared before the login screen opens and
            // event 5 is dispatched.
            logoutAccount(context, account);

            AccountLoginHelper.getInstance().openLoginScreen(context);

            onPlatformEvent(context, 5);
        }
    }

    public final void hideLoginPlatform(Context context) {
        // Event 4 reruns the two sync steps of the login path but starts no services and clears no
        // session data.
        onPlatformEvent(context, 4);
    }

    /**
     * 保存查询到的账户状态
     * @param context
     * @param b
     */
    public static void applyEnvironment(final Context context, boolean b) {
        // Stores the queried flag as the local-login state that hasLocalLogin reads, then asks
        // AccountManager2 to refresh.
        PreferenceStore.getInstance().getMessageStore().setLocalLogin(context, b);
        AccountManager2.getInstance().notifyRefresh();
    }

    /**
     * Asks the server for a boolean status of the current account and passes it to
     * applyEnvironment.
     */
    private final class QueryStatusTask extends StandardResultTask {
        private Context appContext;

        private QueryStatusTask(Context context) {
            super(context.getApplicationContext(), "", false);
            appContext = context.getApplicationContext();
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            final boolean status = ((Boolean)result.getResult());
            applyEnvironment(appContext, status);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ApiClient client = new ApiClient(appContext);
            // Looks the account up again at run time instead of capturing it when the task is
            // created.
            return client.queryBooleanStatus(getAccount(appContext));
        }

    }

    /**
     * 同步账户状态
     * @param context
     */
    public final void syncAccount(Context context) {
        final Account account = getAccount(context);
        // Starts the task only when an account is loaded; unlike syncAccountRecords, no network
        // check is made.
        if (account != null) {
            new QueryStatusTask(context).start();
        }
    }

    /**
     * Fetches the user info of the captured account and, when the server returns one, saves it and
     * notifies account listeners.
     */
    private final class RefreshAccountTask extends StandardResultTask {
        private Context appContext;
        private Account account;

        private RefreshAccountTask(Context context, Account ac) {
            super(context.getApplicationContext(), "", false);
            appContext = context.getApplicationContext();
            account = ac;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // 保存服务器返回的账户并通知监听者刷新界面
            if (result.getResult() != null) {
                final Account refreshed = (Account) result.getResult();
                // Saves through the login package's AccountManager2, not the db AccountManager2
                // that getAccount reads from.
                AccountManager2.saveCurrentAccount(appContext, refreshed);
                AccountManager2.getInstance().notifyAccountUpdate(refreshed);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiClient(appContext).getUserInfo(account);
        }
    }

    /**
     * 从服务器重新获取当前账户信息
     * @param context
     */
    public final void refreshAccount(Context context) {
        final Account account = getAccount(context);
        // Needs both a loaded account and a connected network; otherwise no request is made.
        if (account != null && NetworkUtil2.getInstance(context).isConnected(false)) {
            new RefreshAccountTask(context, account).start();
        }
    }

    /**
     * 重置平台状态
     * @param context
     */
    public final void resetPlatformState(Context context) {
        // Clears the stored URL first, then fetches a fresh one with no callback, so the new URL
        // only lands in PreferenceStore.
        PreferenceStore.getInstance().clearWebViewUrl(context);
        new FetchUrlTask(context, null).start();
    }

    /**
     * 获取已保存的第三方地址，没有时在后台获取
     * @param context
     * @param callback 获取完成回调，可为null
     * @return 已保存的地址，没有时为null
     */
    public final WebViewUrl fetchWebViewUrl(Context context, WebViewUrlCallback callback) {
        // Returns the stored URL at once; only when none is stored does it start a fetch and
        // return null, with the URL arriving later through callback.
        final WebViewUrl url = PreferenceStore.getInstance().loadWebViewUrl(context);
        if (url == null) {
            new FetchUrlTask(context, callback).execute();
        }
        return url;
    }

    /**
     * 设置登录监听器.
     * 
     * @param listener
     *            监听器对象
     */
    public final void setLoginListener(EvdavanPlatform.OnLoginListener listener) {
        // A null listener is ignored, so a registered login listener cannot be removed through
        // this method.
        if (listener != null) {
            loginListener = listener;
        }
    }

    /**
     * Unlike setLoginListener, null is accepted here and clears the share listener.
     */
    public final void setShareListener(EvdavanPlatform.OnShareListener l) {
        shareListener = l;
    }

    /**
     * 获取应用信息.
     * 
     * @return 应用信息对象
     */
    public final AppInfo getAppInfo(Context context) {
        // Can return null when the context is null or no app info was ever saved.
        ensureAppInfo(context);
        return appInfo;
    }

    public final void initTencent(Context context, String token) {
        // Only the first call creates the object; tokens passed in later calls are ignored.
        if (tencentSdk == null) {
            tencentSdk = new WeixinShare(context, token);
        }
    }

    /**
     * 获得 Tencent SDK.
     * @return Tencent SDK
     */
    public final WeixinShare getTencentSdk() {
        return tencentSdk;
    }

    /**
     * 获取当前登录账户.
     * 
     * @return 账户
     */
    public final synchronized Account getAccount(Context context) {
    	// Loads the current login account from the db layer only while the cache is empty; a null
    	// lookup leaves the cache empty, so the lookup repeats on the next call.
    	if (account == null){
            account = com.evdavan.sdk.db.AccountManager2.getInstance(context).getCurrentLoginAccount();
    	}
        // Returns Account.newAccount of the cached value rather than the field itself.
        return Account.newAccount(account);
    }

    /**
     * 初始化应用信息并保存.
     * 
     * @param appid
     *            应用ID
     * @param apiKey
     *            密钥
     * @param channelId
     *            渠道ID
     */
    public final void initAppInfo(Context context, int appid, String apiKey, int channelId) {
        // Reuses the existing object, so callers already holding it from getAppInfo see the new
        // values, then persists it.
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppId(appid);
        appInfo.setAppKey(apiKey);
        appInfo.setChannelId(channelId);
        PreferenceStore.getInstance().saveAppInfo(context, appInfo);
    }

    /**
     * 确保应用信息已加载.
     * 
     * @param context
     * @return false if appInfo not initialized
     */
    public final boolean ensureAppInfo(Context context) {
        if (context == null) {
            Logger.error("EvdavanPlatform", "context is null");
            return false;
        }
        // Storage is read only while the cache is empty; if nothing is stored the field stays null
        // and false is returned.
        if (appInfo == null) {
            appInfo = PreferenceStore.getInstance().loadAppInfo(context);
        }
        if (appInfo == null) {
            return false;
        }
        return true;
    }

    public final int getAppId(Context context) {
        if (ensureAppInfo(context)) {
            return appInfo.getAppId();
        }

        // 0 is returned when app info is unavailable, for example before initAppInfo has saved
        // any.
        return 0;
    }

    public final String getAppKey(Context context) {
        if (ensureAppInfo(context)) {
            return appInfo.getAppKey();
        }

        // Falls back to an empty key when app info is unavailable.
        return "";
    }

    public final int getChannelId(Context context) {
        if (ensureAppInfo(context)) {
            return appInfo.getChannelId();
        }

        return 0;
    }

    public final void setUserToken(String token) {
        userToken = token;
    }

    /**
     * Synchronized with getAccount so the cache is read and written under the same lock; setting
     * null makes the next getAccount reload from storage.
     */
    public final synchronized void setAccount(Account account) {
        this.account = account;
    }
    
    /**
     * 设置绑定类型
     * @param bindType
     */
    public final void setBindType(short bindType) {
        this.bindType = bindType;
    }
    
    /**
     * 获取绑定类型
     */
    public final short getBindType() {
        return this.bindType;
    }

    public final String getUserToken() {
        return userToken;
    }

    public static boolean isAuthenticated(Context context) {
    	// True when either the local-login flag set by applyEnvironment or a stored login record
    	// is present.
    	return hasLocalLogin(context)
    			|| PreferenceStore.getInstance().getMessageStore().hasLoginRecord(context);
    }

    public static boolean hasLocalLogin(Context context) {
        return PreferenceStore.getInstance().getMessageStore().isLocalLogin(context);    	
    }
    
    /**
     * 登出账户
     * @param context
     * @param account
     */
	public final void logoutAccount(Context context, Account account) {
	    // Reports the exit for this account, drops session data, marks it logged out in storage
	    // and then clears the cached account, in that order.
	    DeviceInfoReporter.getInstance().sendLogForAccount(context, "exit", account);
	    clearSessionData(context);
        com.evdavan.sdk.db.AccountManager2.getInstance(context).setAccountLogout(account);
	    setAccount(null);
	}

	/**
	 * Shared by login success and logout so both leave no forum account and empty friend lists.
	 */
	private static void clearSessionData(final Context context) {
        ForumManager.getInstance().clearForumAccount(context);
        FriendManager.getInstance().clearLists();
	}
    
    /**
     * @param context
     * @param path
     * @param listener
     */
    public final void unbindAccount(Context context, String path, final EvdavanPlatform.OnAccountListener listener) {
    	final Account account = getAccount(context);
        // Starts AccountManager2.UploadAvatarTask with the given path; with no account or a failed
        // checkConnected nothing runs and the listener is not called.
        if (account != null && NetworkUtil2.getInstance(context).checkConnected()) {
            new AccountManager2.UploadAvatarTask(context, path, account, listener).execute();
        }
    }
    
    /**
     * @param context
     * @param nick
     * @param listener
     */
    public final void bindAccount(Context context, final String nick, final EvdavanPlatform.OnAccountListener listener) {
    	final Account account = getAccount(context);
        // The checks short-circuit in order: a loaded account, checkNickname accepting the new
        // nick against the current one, then the network check; ModifyNickTask runs only if all
        // pass.
        if (account != null && AccountManager2.getInstance().checkNickname(context, nick, account.getNick()) 
                && NetworkUtil2.getInstance(context).checkConnected()) {
            new AccountManager2.ModifyNickTask(context, nick, account, listener).execute();
        }
    }

    public final static SdkCore getInstance() {
    	return INSTANCE;
    }
    
    public final BasePayManager getPayManager(Context context) {
        // Created on the first call from PayManager.getInstance and reused afterwards.
        if (payManager == null) {
            new DefaultPay();
            payManager = PayManager.getInstance(context);
        }
        
        return payManager;
    }
}
