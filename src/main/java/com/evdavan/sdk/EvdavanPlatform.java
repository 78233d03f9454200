/*
 * Routes calls to one of four delegates created on first use. SdkInitializerImpl handles app
 * setup; EvdavanCoreImpl handles account, login, payment and sharing; CarrierFacadeImpl handles
 * initUnicomPayParams and chargeTrafficPacket; FloatWindowImpl handles the float window and screen
 * settings. A call goes through the delegate getter, then initProxy builds a proxy over that
 * delegate, the proxy is cast to the interface declaring the method, and the same call is made,
 * which the proxy's handler performs reflectively on the delegate. The one instance exists from
 * class initialization and keeps its delegates after that. setOpenWifiPowerLock goes straight to
 * NetworkUtil2 without a delegate.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.api.AppInfoInitializer;
import com.evdavan.sdk.api.CarrierFacadeImpl;
import com.evdavan.sdk.api.FloatWindowApi;
import com.evdavan.sdk.api.FloatWindowImpl;
import com.evdavan.sdk.api.EvdavanApi;
import com.evdavan.sdk.api.EvdavanCoreImpl;
import com.evdavan.sdk.api.SdkInitializerImpl;
import com.evdavan.sdk.api.UnicomApi;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.util.NetworkUtil2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Singleton facade: each public method lazily creates a delegate and forwards the call to it
 * through a dynamic proxy whose handler is bound to that delegate.
 */
public final class EvdavanPlatform implements CoreInterface, Proguard, AppInfoInitializer, EvdavanApi, UnicomApi, FloatWindowApi, InvocationHandler {
    
    private static final String TAG = "EvdavanPlatform";
    
    /**
     * These callback types are handed to the delegates unchanged; this class never calls them
     * itself.
     */
    public static interface OnAccountListener {
        void onCallBack(int status);
    }
    
    public static interface OnLoginListener {
        void finishLoginProgress(int status);
    }

    public static interface OnPayProcessListener {
        void finishPayProcess(int status);
    }

    public static interface OnShareListener {
        void onShareCallBack(int status);
    }

    public static interface OnValidAccountListener {
        void onValidAccount(Account account);
    }

    /**
     * Created eagerly when the class initializes, and the private constructor keeps it the only
     * instance made by this code.
     */
    private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();
    
 // 初始化必要信息--代理实现类
    private AppInfoInitializer mGameAppImpl;
 // 公共服务--代理实现类
    private EvdavanApi mGameCommonImpl;
 // 合作--代理实现类
    private UnicomApi mGameCooperateImpl;
 // 客户端悬浮窗--代理实现类
    private FloatWindowApi mGameSystemImpl;

    /**
     * Target of the most recently created proxy. It is one shared field, so concurrent calls
     * can overwrite it; proxy calls do not read it, as each proxy's handler holds its own target.
     */
    private Object mTarget;
    
    /**
     * Private, so getInstance() is the only way to reach the instance.
     */
    private EvdavanPlatform() {
        
    }

    /**
     * Creates the delegate on first use and returns that same object afterward. The four getters
     * follow this pattern, one per interface.
     */
    private AppInfoInitializer getGameAppImpl() {
        if (mGameAppImpl == null) {
            mGameAppImpl = new SdkInitializerImpl();
        }
        return mGameAppImpl;
    }
    
    private EvdavanApi getGameCommonImpl() {
        if (mGameCommonImpl == null) {
            mGameCommonImpl = new EvdavanCoreImpl();
        }
        return mGameCommonImpl;
    }
    
    private UnicomApi getGameCooperateImpl() {
        if (mGameCooperateImpl == null) {
            mGameCooperateImpl = new CarrierFacadeImpl();
        }
        return mGameCooperateImpl;
    }
    
    private FloatWindowApi getGameSystemImpl() {
        if (mGameSystemImpl == null) {
            mGameSystemImpl = new FloatWindowImpl();
        }
        return mGameSystemImpl;
    }
    
    /**
     * 获取实例
     */
    public static EvdavanPlatform getInstance() {
        return INSTANCE;
    }
    
    /**
     * Builds a new proxy and handler on every call, with nothing cached. The handler captures
     * target, so it always calls the delegate passed here, whatever is written to mTarget later.
     */
    private Object initProxy(final Object target) {
        mTarget = target;
        // getInterfaces() lists only the interfaces the delegate's own class declares, not
        // inherited ones. A caller's cast works only if that class names the interface directly;
        // otherwise it throws ClassCastException.
        return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // For no-argument methods args is null, which Method.invoke treats as no
                // arguments. If the delegate throws, Method.invoke raises
                // InvocationTargetException. Unless the interface method declares that exception,
                // the proxy rethrows it wrapped in UndeclaredThrowableException, so callers never
                // see the original exception directly.
                return method.invoke(target, args);
            }
        });
    }
    
    /**
     * Each forwarding method below has this shape: the getter it uses decides the delegate, and
     * the cast must name the interface that declares the method.
     */
    @Override
    public final void changeAccountHeadPhoto(Context context, String localPhotoFilePath, OnAccountListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).changeAccountHeadPhoto(context, localPhotoFilePath, listener);
    }

    @Override
    public final void changeAccountNickname(Context context, String newNickname, OnAccountListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).changeAccountNickname(context, newNickname, listener);
    }
    
    /**
     * Goes to the CarrierFacadeImpl delegate, like initUnicomPayParams.
     */
    @Override
    public final void chargeTrafficPacket(Context context) {
        ((UnicomApi)initProxy(getGameCooperateImpl())).chargeTrafficPacket(context);
    }

    @Override
    public final void checkGuestAccount(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).checkGuestAccount(context);
    }
    
    @Override
    public final void doEvdavanLogin(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).doEvdavanLogin(context);
    }
    
    @Override
    public final void doEvdavanLogin(Context context, final OnLoginListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).doEvdavanLogin(context, listener);
    }
    
    @Override
    public final void doWanmeiLogin(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).doWanmeiLogin(context);
    }
    
    @Override
    public final void doWanmeiLogin(Context context, final OnLoginListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).doWanmeiLogin(context, listener);
    }
    
    @Override
    public final boolean getCanAdsorbMove() {
        // Method.invoke returns a Boolean, which the proxy unboxes for this primitive return type.
        return ((FloatWindowApi)initProxy(getGameSystemImpl())).getCanAdsorbMove();
    }

    /**
     * getCurrentAccount and getLoginStatus lock the singleton, so they never run at the same time
     * as each other. The other methods take no lock and can run alongside them.
     */
    @Override
    public final synchronized Account getCurrentAccount(Context context) {
        return ((EvdavanApi)initProxy(getGameCommonImpl())).getCurrentAccount(context);
    }
    
    @Override
    public final String getExternalInviteUrl(Context context) {
        return ((EvdavanApi)initProxy(getGameCommonImpl())).getExternalInviteUrl(context);
    }
    
    @Override
    public final synchronized int getLoginStatus(Context context) {
        return ((EvdavanApi)initProxy(getGameCommonImpl())).getLoginStatus(context);
    }
    
    @Override
    public final int getScreenOrientation(Context context) {
        return ((FloatWindowApi)initProxy(getGameSystemImpl())).getScreenOrientation(context);
    }
    
    @Override
    public final void getValidAccount(Context context, OnValidAccountListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).getValidAccount(context, listener);
    }
    
    /**
     * This is the only call routed to the SdkInitializerImpl delegate.
     */
    @Override
    public final void initAppInfo(Context context, int appId, String appKey, int channelId){
        ((AppInfoInitializer)initProxy(getGameAppImpl())).initAppInfo(context, appId, appKey, channelId);
    }
    
    /**
     * Stores nothing here: the parameters go straight to the CarrierFacadeImpl delegate. That is
     * the same delegate chargeTrafficPacket uses, because its getter keeps returning the first
     * instance it created.
     */
    @Override
    public final void initUnicomPayParams(Context context, String softCode, String keys, String company, String gameName) {
        ((UnicomApi)initProxy(getGameCooperateImpl())).initUnicomPayParams(context, softCode, keys, company, gameName);
    }
    

    
    /**
     * Routed to the core delegate, which also receives the two shareToWeixin calls below.
     */
    @Override
    public final void initWeixin(Context context, String appId) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).initWeixin(context, appId);
    }

    /**
     * Not used by the proxies from initProxy, whose handlers forward to their own target.
     * Exceptions from the target arrive wrapped in InvocationTargetException rather than as the
     * original exception.
     */
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Before any forwarding call mTarget is null, and Method.invoke on an instance method with
        // a null target throws NullPointerException.
        return method.invoke(mTarget, args);
    }
    
    @Override
    public final boolean isFullScreen(Context context) {
        return ((FloatWindowApi)initProxy(getGameSystemImpl())).isFullScreen(context);
    }
    
    @Override
    public final void loginForGame(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).loginForGame(context);
    }

    @Override
    public final void loginForGame(Context context, OnLoginListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).loginForGame(context, listener);
    }
    
    /**
     * The four loginForGame overloads forward their arguments unchanged. This class supplies no
     * default for an omitted listener or flag.
     */
    @Override
    public final void loginForGame(Context context, OnLoginListener listener, boolean isAutoLogin) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).loginForGame(context, listener, isAutoLogin);
    }
    
    @Override
    public final void loginForGame(Context context, boolean isAutoLogin) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).loginForGame(context, isAutoLogin);
    }
    
    @Override
    public final void logoutAccount(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).logoutAccount(context);
    }
    
    /**
     * Goes to the FloatWindowImpl delegate, as onResume does.
     */
    @Override
    public final void onPause(Context context) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).onPause(context);
    }
    
    @Override
    public final void onResume(Context context) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).onResume(context);
    }
    
    @Override
    public final void openPickerToShare(Context context, String title, String shareUrl, String content, String pictureLinkUrl,
            String localPicturePath, OnShareListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).openPickerToShare(context, title, shareUrl, content, pictureLinkUrl, localPicturePath, listener);
    }
    
    /**
     * order and listener are passed as given. The proxy adds no checks, so null handling is left
     * to the delegate.
     */
    @Override
    public final void payment(Context context, EvdavanOrder order, final OnPayProcessListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).payment(context, order, listener);
    }

    @Override
    public final void sendFriendRequest(Context context, long uid) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).sendFriendRequest(context, uid);
    }
    
    /**
     * Sets the flag on the FloatWindowImpl delegate, the same one that getCanAdsorbMove is
     * forwarded to.
     */
    @Override
    public final void setCanAdsorbMove(boolean canAdsorbMove) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).setCanAdsorbMove(canAdsorbMove);
    }
    
    /**
     * Debug logging is routed to the FloatWindowImpl delegate, not the core one.
     */
    @Override
    public final void setDebugMode(Context context, boolean useDebugLog) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).setDebugMode(context, useDebugLog);
    }
    
    @Override
    public final void setFullScreen(Context context, boolean isFullScreen) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).setFullScreen(context, isFullScreen);
    }

    /**
     * The listener goes to the core delegate. The login overloads that take a listener pass theirs
     * separately.
     */
    @Override
    public final void setLoginListener(final OnLoginListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).setLoginListener(listener);
    }
    
    /**
     * Skips the delegates and the proxy, calling NetworkUtil2.getInstance(context) directly on
     * each call.
     */
    public final void setOpenWifiPowerLock(Context context, boolean isOpen) {
        NetworkUtil2.getInstance(context).setWifiPowerLock(isOpen);
    }
    
    /**
     * Passes screenOrientation unchanged, with no range check against the SCREEN_ORIENTATION_
     * constants.
     */
    @Override
    public final void setScreenOrientation(Context context, int screenOrientation) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).setScreenOrientation(context, screenOrientation);
    }

    @Override
    public final void shareToQQWeibo(Context context, String content, String localPicPath) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToQQWeibo(context, content, localPicPath);
    }

    @Override
    public final void shareToQQWeibo(Context context, String content, String localPicPath, OnShareListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToQQWeibo(context, content, localPicPath, listener);
    }

    @Override
    public final void shareToSinaWeibo(Context context, String content, String localPicturePath) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToSinaWeibo(context, content, localPicturePath);
    }
    
    @Override
    public final void shareToSinaWeibo(Context context, String content, String localPicturePath, OnShareListener listener) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToSinaWeibo(context, content, localPicturePath, listener);
    }

    @Override
    public final void shareToWeixinCommunity(Context context, String shareUrl, String title, String content, String iconUrl) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToWeixinCommunity(context, shareUrl, title, content, iconUrl);
    }
    
    /**
     * Friend and community sharing are separate interface methods on the same core delegate.
     */
    @Override
    public final void shareToWeixinFriend(Context context, String shareUrl, String title, String content, String iconUrl) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).shareToWeixinFriend(context, shareUrl, title, content, iconUrl);
    }

    @Override
    public final void startAccountForum(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).startAccountForum(context);
    }

    @Override
    public final void startAccountHome(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).startAccountHome(context);
    }

    @Override
    public final void startCustomerForum(Context context) {
        ((EvdavanApi)initProxy(getGameCommonImpl())).startCustomerForum(context);
    }
    
    @Override
    public final void startFloatView(Context context) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).startFloatView(context);
    }
    
    /**
     * Passes direction, directionY and canAdsorbMove straight through. The one-argument overload
     * leaves those choices to the delegate.
     */
    @Override
    public final void startFloatView(Context context, FloatView.Direction direction, float directionY, boolean canAdsorbMove) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).startFloatView(context, direction, directionY, canAdsorbMove);
    }

    /**
     * forceStop is passed unchanged to the FloatWindowImpl delegate.
     */
    @Override
    public final void stopFloatView(Context context, boolean forceStop) {
        ((FloatWindowApi)initProxy(getGameSystemImpl())).stopFloatView(context, forceStop);
    }

}
