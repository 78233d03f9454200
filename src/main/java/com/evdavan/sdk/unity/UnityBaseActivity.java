/*
 * Activity base class for Unity games that exposes SDK features as public methods callable from
 * Unity scripts, each forwarding to the platform singleton. Methods that open UI or start login,
 * payment or sharing are posted to a main-looper Handler created in onCreate, so those must not be
 * called before onCreate. Results from login, payment and sharing come back through three listener
 * fields that turn integer codes into UnitySendMessage calls to the GameObject named in
 * RECEIVED_SCENE, each with a fixed method name and string argument. The floating view follows the
 * lifecycle: shown on resume, closed with immediately false on pause and true on destroy.
 */
package com.evdavan.sdk.unity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.Proguard;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.floatwindow.FloatView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 该类供Unity客户调用
 */
public class UnityBaseActivity extends UnityPlayerActivity implements Proguard {

    private static final String TAG = UnityBaseActivity.class.getSimpleName();

    /**
     * Static, so it is shared by all instances; results go to "Main Camera" unless setScene names
     * another GameObject before the callbacks fire.
     */
    private static String RECEIVED_SCENE = "Main Camera";
    /**
     * Null until onCreate runs, so methods that post to it require onCreate to have completed.
     */
    protected Handler mHandler;
    protected Context mContext;

    /**
     * 通过具有某个特定名称的callback方法，将游戏与SDK对接起来
     *
     * @param scene 接收回调消息的GameObject名称
     */
    public static void setScene(String scene) {
        RECEIVED_SCENE = scene;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Bound to the main looper so posted Runnables run on the UI thread whichever thread calls
        // the public methods.
        mHandler = new Handler(Looper.getMainLooper());
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // true forces the view closed as the activity is destroyed, while onPause passes false.
        stopFloatView(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopFloatView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the no-argument overload, leaving placement to the platform's defaults.
        startFloatView();
    }

    /**
     * SDK初始化
     *
     * @param appId     应用ID
     * @param appKey    应用的密钥
     * @param channelId 隶属于应用的渠道
     */
    public void initAppInfo(final int appId, final String appKey, final int channelId) {
        // Passes this, which is the same object mContext holds after onCreate.
        EvdavanPlatform.getInstance().initAppInfo(this, appId, appKey, channelId);
    }

    /**
     * 开启或关闭debug模式
     */
    public void setDebugMode(boolean debugable) {
        EvdavanPlatform.getInstance().setDebugMode(mContext, debugable);
    }

    /**
     * SDK登录反馈信息
     */
    private EvdavanPlatform.OnLoginListener mLoginListener = new EvdavanPlatform.OnLoginListener() {
        // Each code maps to one Unity method, for example 3 sends onLoginCancel with
        // "loginCancel"; any code outside 1 to 5 throws IllegalArgumentException from inside the
        // listener.
        public void finishLoginProgress(int code) {
            switch (code) {
                case 1:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onLoginSuccess", "loginSuccess");
                    break;
                case 2:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onLoginFail", "loginFail");
                    break;
                case 3:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onLoginCancel", "loginCancel");
                    break;
                case 4:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onLoginHidden", "loginHidden");
                    break;
                case 5:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onLogout", "logout");
                    break;
                default:
                    throw new IllegalArgumentException("LoginListener code is error!");
            }
        }
    };

    /**
     * 执行SDK登录流程
     */
    public void doEvdavanLogin() {
        // Called directly on the caller's thread, unlike loginForGame, which is posted to the main
        // handler.
        EvdavanPlatform.getInstance().doEvdavanLogin(mContext, mLoginListener);
    }

    /**
     * 执行另一平台帐号的登录流程
     */
    public void doWanmeiLogin() {
        EvdavanPlatform.getInstance().doWanmeiLogin(mContext, mLoginListener);
    }

    /**
     * 显示悬浮窗
     */
    public void startFloatView() {
        EvdavanPlatform.getInstance().startFloatView(this);
    }

    /**
     * 显示悬浮窗
     *
     * @param leftOrRight 方向： true:向左 ｜ false:向右
     * @param heightRatio 相对屏幕的垂直位置
     */
    public void startFloatView(boolean leftOrRight, float heightRatio) {
        // true maps to FloatView.Direction.LEFT and false to RIGHT; heightRatio is forwarded
        // unchanged.
        EvdavanPlatform.getInstance().startFloatView(this, leftOrRight ? FloatView.Direction.LEFT : FloatView.Direction.RIGHT, heightRatio, true);
    }

    /**
     * 关闭悬浮窗
     *
     * @param immediately 是否强制关闭
     */
    public void stopFloatView(boolean immediately) {
        EvdavanPlatform.getInstance().stopFloatView(this, immediately);
    }

    /**
     * 检查游客帐号是否可切换到正式用户
     */
    public void checkGuestAccount() {
        EvdavanPlatform.getInstance().checkGuestAccount(this);
    }

    /**
     * 查询当前帐号的登录状态
     */
    public int getLoginStatus(){
        return EvdavanPlatform.getInstance().getLoginStatus(this);
    }
    /**
     * 取得当前账号对象的TOKEN
     */
    public String getCurrentAccountToken() {
        // Returns null when there is no current account, and Unity receives that null.
        String token = null;
        Account currentAccount = EvdavanPlatform.getInstance().getCurrentAccount(this);
        if (currentAccount != null)
            token = currentAccount.getToken();
        return token;
    }

    /**
     * 取得当前账号对象的USER_ID
     */
    public String getCurrentAccountUserId() {
        String user_id = null;
        Account currentAccount = EvdavanPlatform.getInstance().getCurrentAccount(this);
        if (currentAccount != null)
            user_id = String.valueOf(currentAccount.getUserId());

        return user_id;
    }

    /**
     * 取得当前账号对象的NICKNAME
     */
    public String getCurrentAccountNickname() {
        String nickname = null;
        Account currentAccount = EvdavanPlatform.getInstance().getCurrentAccount(this);
        if (currentAccount != null)
            nickname = currentAccount.getNick();

        return nickname;
    }

    /**
     * 游戏内退出当前账号
     */
    public void logoutAccount() {
        // 清除登录帐号信息
        EvdavanPlatform.getInstance().logoutAccount(this);
    }

    /**
     * 游戏登录
     *
     * @param isAutoLogin 是否自动登录
     */
    public void loginForGame(final boolean isAutoLogin) {
        // Posted so the login flow starts on the main thread; isAutoLogin is final so the Runnable
        // can capture it.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                EvdavanPlatform.getInstance().loginForGame(mContext, mLoginListener, isAutoLogin);
            }
        });
    }

    /**
     * 切换帐号
     */
    public void switchAccount() {
        // Switching accounts is a game login with auto-login turned off.
        loginForGame(false);
    }

    /**
     * 支付监听器，返回支付结果
     */
    private EvdavanPlatform.OnPayProcessListener mPayListener = new EvdavanPlatform.OnPayProcessListener() {

        @Override
        public void finishPayProcess(int code) {
            // Codes 0 and 1 report order creation and codes 2 and 3 report payment, for example 2
            // sends onPaySuccess with "paySuccess"; any other code throws
            // IllegalArgumentException.
            switch (code) {
                case 2:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onPaySuccess", "paySuccess");
                    break;
                case 3:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onPayFail", "payFail");
                    break;
                case 0:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onOrderSuccess", "orderSuccess");
                    break;
                case 1:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onOrderFail", "orderFail");
                    break;
                default:
                    throw new IllegalArgumentException("PayListener code is error!");
            }

        }
    };

    /**
     * 微信初始化
     *
     * @param weixinAppid 在微信开放平台上注册的APPID
     */
    public void initWeixin(String weixinAppid) {
        EvdavanPlatform.getInstance().initWeixin(mContext, weixinAppid);
    }

    /**
     * 支付
     *
     * @param orderNum    订单号
     * @param money       需支付的金额
     * @param description 需支付的名称
     * @param serverId    支付的服务器
     * @param ext         扩展字段
     */
    public void payment(String orderNum, int money, String description, int serverId, String ext) {

        // The order is built on the caller's thread from the arguments as given, money included,
        // and then handed to the posted Runnable.
        final EvdavanOrder order = new EvdavanOrder();
        order.setOrderNo(orderNum);
        order.setPrice(money);
        order.setDescription(description);
        order.setServerId(serverId);
        order.setExt(ext);// 自定义字段
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // mPayListener receives the outcome codes that are forwarded to Unity.
                EvdavanPlatform.getInstance().payment(mContext, order, mPayListener);
            }
        });

    }

    /**
     * 初始化联通计费
     */
    public void initUnicomPayParams(String softCode, String keys, String company, String unicomGameName) {
        EvdavanPlatform.getInstance().initUnicomPayParams(mContext, softCode, keys, company, unicomGameName);
    }

    /**
     * 充流量
     */
    public void chargeTrafficPacket() {
        EvdavanPlatform.getInstance().chargeTrafficPacket(mContext);
    }

    /**
     * 分享监听器,返回分享结果
     */
    private EvdavanPlatform.OnShareListener mShareListener = new EvdavanPlatform.OnShareListener() {

        @Override
        public void onShareCallBack(int code) {
            // With no default branch, codes other than 0 and 1 are ignored here, while the login
            // and pay listeners throw on unknown codes.
            switch (code) {
                case 0:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onShareSuccess", "shareSuccess");
                    break;
                case 1:
                    UnityPlayer.UnitySendMessage(RECEIVED_SCENE, "onShareFail", "shareFail");
                    break;
            }
        }
    };

    /**
     * 分享到新浪微博
     *
     * @param content          分享内容字符串
     * @param localPicturePath 分享图片本地路径
     */
    public void shareToSinaWeibo(final String content, final String localPicturePath) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Both content and the local picture path are final so the posted Runnable can use
                // them.
                EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, content, localPicturePath, mShareListener);
            }
        });
    }

    /**
     * 分享到微博，当前通过新浪微博分享
     *
     * @param content        分享内容字符串
     * @param localPicPath   分享图片本地路径
     */
    public void shareToQQWeibo(final String content, final String localPicPath) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                EvdavanPlatform.getInstance().shareToSinaWeibo(mContext, content, localPicPath, mShareListener);
            }
        });
    }

    /**
     * 分享到微信好友
     */
    public void shareToWeixinFriend(final String shareUrl, final String title, final String content, final String iconUrl) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs on the main thread and passes no share listener, so Unity gets no share
                // result callback from this call.
                EvdavanPlatform.getInstance().shareToWeixinFriend(mContext, shareUrl, title, content, iconUrl);
            }
        });
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeixinCommunity(final String shareUrl, final String title, final String content, final String iconUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Like shareToWeixinFriend, no listener is passed, so Unity gets no share result.
                EvdavanPlatform.getInstance().shareToWeixinCommunity(mContext, shareUrl, title, content, iconUrl);
            }
        });
    }

    /**
     * 显示分享图标选择界面
     */
    public void openPickerToShare(final String title, final String shareUrl, final String content, final String pictureLinkUrl, final String localPicturePath) {
        // Called directly on the caller's thread, not posted, and results come back through
        // mShareListener.
        EvdavanPlatform.getInstance().openPickerToShare(mContext, title, shareUrl, content, pictureLinkUrl, localPicturePath, mShareListener);
    }

    /**
     * 打开帐号论坛页面
     */
    public void startAccountForum() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Posted to the main thread, as are the other page-opening methods below.
                EvdavanPlatform.getInstance().startAccountForum(mContext);
            }
        });
    }

    /**
     * 平台账号管理界面
     */
    public void startAccountHome() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                EvdavanPlatform.getInstance().startAccountHome(mContext);
            }
        });
    }

    /**
     * 打开游戏论坛页面
     */
    public void startCustomerForum() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                EvdavanPlatform.getInstance().startCustomerForum(mContext);
            }
        });
    }

    /**
     * 设置横竖屏
     */
    public void setScreenOrientation(int type) {
        // type is passed through unchanged; which values it accepts is up to the platform.
        EvdavanPlatform.getInstance().setScreenOrientation(mContext, type);
    }

    /**
     * 设置是否全屏
     */
    public void setFullScreen(boolean isHave){
        // isHave is forwarded as the full-screen flag.
        EvdavanPlatform.getInstance().setFullScreen(mContext, isHave);
    }

    /**
     * 设置是否开启WiFi电源锁
     */
    public void setOpenWifiPowerLock(boolean isOpen){
        // Passes this rather than mContext; both refer to the same activity after onCreate.
        EvdavanPlatform.getInstance().setOpenWifiPowerLock(this,isOpen);
    }
}
