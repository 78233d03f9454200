/*
 * Declares the login, logout, sharing, payment, forum and account-profile operations that a game
 * calls on the platform SDK. Every operation takes an Android Context. Many come in pairs: one
 * form without a listener, and one that takes a listener type nested in EvdavanPlatform to report
 * the outcome. Login is offered under three names, and loginForGame alone has four overloads that
 * vary by listener and an autoLogin flag.
 */
package com.evdavan.sdk.api;

import android.content.Context;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

public interface EvdavanApi {
    public void doEvdavanLogin(Context context);
    /**
     * Same as the one-argument form, but the result is reported to the given listener.
     */
    public void doEvdavanLogin(Context context, EvdavanPlatform.OnLoginListener listener);
    public void doWanmeiLogin(Context context);
    public void doWanmeiLogin(Context context, EvdavanPlatform.OnLoginListener listener);

    public void loginForGame(Context context);

    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener);
    
    /**
     * Widest loginForGame overload: it takes both a result listener and the autoLogin flag, which
     * the shorter overloads take one at a time or not at all.
     */
    public void loginForGame(Context context, EvdavanPlatform.OnLoginListener listener, boolean autoLogin);
    
	public void loginForGame(Context context, boolean autoLogin);

    /**
     * 登出账号
     */
    public void logoutAccount(Context context);

    /**
     * 启动微信分享至朋友
     */
    public void shareToWeixinFriend(Context context, String title, String summary, String imageUrl, String url);

    /**
     * 启动微信分享至朋友圈
     */
    public void shareToWeixinCommunity(Context context, String title, String summary, String imageUrl, String url);

    /**
     * 启动分享至新浪
     */
    public void shareToSinaWeibo(Context context, String summary, String imageUrl);
    
    /**
     * Sina share overload that reports the outcome through an OnShareListener.
     */
    public void shareToSinaWeibo(Context context, String summary, String imageUrl, EvdavanPlatform.OnShareListener listener);

    /**
     * 获取有效账号
     */
    public void getValidAccount(Context context, EvdavanPlatform.OnValidAccountListener listener);

    /**
     * 支付
     */
    public void payment(Context activity, EvdavanOrder order, EvdavanPlatform.OnPayProcessListener listener);

    /**
     * 启动论坛账号页
     */
    public void startAccountForum(Context context);

    /**
     * 设置登录回调
     */
    public void setLoginListener(EvdavanPlatform.OnLoginListener listener);

    /**
     * 打开第三方分享
     */
    public void openPickerToShare(Context context, String summary, String imageUrl, String title, String content, String url, EvdavanPlatform.OnShareListener listener);

    public void startAccountHome(Context context);

    public String getExternalInviteUrl(Context context);

    /**
     * 返回登录状态
     */
    public int getLoginStatus(Context context);


    /**
     * Returns the current account as an Account bean, as opposed to getValidAccount, which
     * delivers its answer through a listener.
     */
    public Account getCurrentAccount(Context context);

    public void initWeixin(Context context, String appid);

    public void checkGuestAccount(Context context);

    public void sendFriendRequest(Context context, long friendId);

    /**
     * 修改账号头像
     */
    public void changeAccountHeadPhoto(Context context, String imagePath, EvdavanPlatform.OnAccountListener listener);

    /**
     * 修改账号昵称
     */
    public void changeAccountNickname(Context context, String nickname, EvdavanPlatform.OnAccountListener listener);

    public void shareToQQWeibo(Context context, String summary, String imageUrl);

    public void shareToQQWeibo(Context context, String summary, String imageUrl, EvdavanPlatform.OnShareListener listener);

    public void startCustomerForum(Context context);
}
