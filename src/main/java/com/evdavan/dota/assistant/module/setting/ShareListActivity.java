/*
 * Shows a list of share targets for one piece of content (title, digest, image URL and target URL)
 * passed in through the Intent from getStartIntent, then sends it to the chosen service. The two
 * weibo buttons go through the Umeng social service, using text fitted by getWeiboShareContent.
 * The QQ button reuses an openId and token saved in this activity's preferences; when they are
 * missing or expired it logs in first and retries the share once the login completes. The Weixin
 * button opens weixinActivity, which calls back into toWeixinShare. A click raises isNeedToClose,
 * so the next onResume, after the external screen returns, finishes this activity.
 */
package com.evdavan.dota.assistant.module.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.syvetro.net.NetworkUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.thirdPartyUtil.tencent.TencentWeixin;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享dialog列表
 */
public class ShareListActivity extends FragmentActivity implements
        View.OnClickListener {

    /**
     * Passed to Tencent.createInstance and also appended to the app name as the "site" share
     * parameter.
     */
    private static final String APP_ID_FOR_QQ = "YOUR_QQ_APP_ID";
    /**
     * Extra keys written by getStartIntent and read by initParams, so both sides must use these
     * same constants.
     */
    private static final String KEY_IMAGE_URL_STRING = "com.wanmei.tiger.share_imageUrl";
    private static final String KEY_TITLE_STRING = "com.wanmei.tiger.share_title";
    private static final String KEY_DIGEST_STRING = "com.wanmei.tiger.share_digest";
    private static final String KEY_TARGET_URL = "com.wanmei.tiger.share_target_url";

    /**
     * Preference keys for the QQ login; the value under KEY_EXPIRENIN_STRING is an absolute
     * deadline in epoch milliseconds, not the seconds count the login returns.
     */
    private static final String KEY_OPENID_STRING = "key_QQ_openId";
    private static final String KEY_ACCESSTOKEN_STRING = "key_qq_accessToken";
    private static final String KEY_EXPIRENIN_STRING = "key_QQ_expiresIn";
    /**
     * Character budget for the weibo text, counting the target URL when one is present.
     */
    private static final int WEIBO_DEFAULT_MAX_LENTH = 120;
    /**
     * Stays null until the first QQ click, and a new instance is created on every QQ click.
     */
    private Tencent mTencent;
    private String imageUrl;
    private String title;
    private String digest;
    private String targetUrl;
    private final String SCOPE;// 权限，默认为空

    /**
     * When true, the next onResume finishes the activity; onClick raises it for every button
     * except Weixin, and weixinActivity raises it through setNeedToClose.
     */
    private boolean isNeedToClose;

    public ShareListActivity() {
        super();
        SCOPE = "";
        isNeedToClose = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_list);

        // Must run before any click can happen, because every share path reads the fields it
        // fills.
        initParams();

        findViewById(R.id.sinaWeiboShareBtn).setOnClickListener(this);
        findViewById(R.id.tencentWeiboShareBtn).setOnClickListener(this);
        findViewById(R.id.qqShareBtn).setOnClickListener(this);
        findViewById(R.id.weixinShareBtn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeFragmentActivity(this);

        // Still false on first creation, so only a return from a share or login screen started by
        // a click closes the list.
        if (isNeedToClose) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }

    /**
     * Called by weixinActivity so that, once a Weixin target is picked, coming back to this screen
     * closes it.
     */
    public void setNeedToClose(boolean isNeedToClose) {
        this.isNeedToClose = isNeedToClose;
    }

    private void initParams() {
        Intent intent = getIntent();
        // Any extra that getStartIntent left out reads as null, and the share methods treat a null
        // title, digest or image URL as absent.
        title = intent.getStringExtra(KEY_TITLE_STRING);
        digest = intent.getStringExtra(KEY_DIGEST_STRING);
        imageUrl = intent.getStringExtra(KEY_IMAGE_URL_STRING);
        targetUrl = intent.getStringExtra(KEY_TARGET_URL);
    }

    @Override
    public void onClick(View v) {
        // Set before the switch so that any share screen closes the list when it returns; the
        // Weixin case clears it again because its chooser also returns here and must not close the
        // list unless a target was picked.
        isNeedToClose = true;
        switch (v.getId()) {
            case R.id.sinaWeiboShareBtn:
                toUMShare(R.id.sinaWeiboShareBtn);
                break;
            case R.id.tencentWeiboShareBtn:
                toUMShare(R.id.tencentWeiboShareBtn);
                break;
            case R.id.qqShareBtn:
                toQQShare();
                break;
            case R.id.weixinShareBtn:
                isNeedToClose = false;

                // The chooser calls back through this static reference, so it has to be set before
                // the chooser starts.
                weixinActivity.setContext(this);
                Intent intent = new Intent(this, weixinActivity.class);
                startActivity(intent);

                break;

            default:
                break;
        }
    }

    /**
     * 使用友盟分享
     *
     * @param weiboBtnId
     */
    private void toUMShare(int weiboBtnId) {

        // Any id other than the Tencent weibo button falls back to Sina in getShareMEDIAByBtnId.
        final SHARE_MEDIA shareType = getShareMEDIAByBtnId(weiboBtnId);
        final UMSocialService controller = UMServiceFactory.getUMSocialService(targetUrl,
                RequestType.SOCIAL);

        // Every callback finishes the activity whatever the outcome; only onOauthComplete tells
        // the user, showing success when usid is non-empty and failure otherwise.
        SocializeListeners.DirectShareListener dslistener = new SocializeListeners.DirectShareListener() {

            @Override
            public void onAuthenticated(SHARE_MEDIA shareType) {
                finish();
            }

            @Override
            public void onOauthComplete(String usid, SHARE_MEDIA platform) {
                if (!TextUtils.isEmpty(usid)) {
                    Toast.makeText(ShareListActivity.this,
                            R.string.authorizeSuccess, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                } else {
                    Toast.makeText(ShareListActivity.this,
                            R.string.authorizeFailed, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        // 是否允许分享位置
        controller.getConfig().setDefaultShareLocation(false);

        // 准备分享内容
        String shareContent = getWeiboShareContent();
        controller.setShareContent(shareContent);

        // 准备分享的图片
        if (imageUrl != null) {
            // Attached only when an image URL was given; otherwise the share is text only.
            UMImage umImage = new UMImage(this, imageUrl);
            controller.setShareMedia(umImage);
        }

        // 直接分享
        controller.directShare(this, shareType, dslistener);
    }

    /**
     * Builds the title followed by the filtered digest plus two spaces (one space when digest is
     * null), then fits it to the budget. With no target URL the text is cut to 120 characters with
     * no ellipsis, so a 150-character text becomes its first 120 characters.
     */
    private String getWeiboShareContent() {
        StringBuilder shareContentBuilder = new StringBuilder("");
        final int maxLength = WEIBO_DEFAULT_MAX_LENTH;
        shareContentBuilder.append(title == null ? "" : title).append(
                digest == null ? " " : splitAndFilterString(digest) + "  ");// 加空格隔开
        String shareContent = "";
        Log.d("shareContent", "WEIBO_Default_max_length=" + WEIBO_DEFAULT_MAX_LENTH);
        if (targetUrl != null) {
            // The budget is 120 chars minus the URL length; a URL longer than 120 gives a budget
            // of 0. With a 20-char URL, text over 100 chars is cut to
            // 100, then "..." and the URL are appended, so the result is 123 chars.
            int maxLenth = Math.max(0, maxLength - targetUrl.length());
            Log.d("shareContent", "maxLength=" + maxLenth + "/  shareCOntentBuilder.length()="
                    + shareContentBuilder.length());
            // Text that fits has the URL appended directly, with the trailing spaces added above
            // acting as the separator.
            if (shareContentBuilder.length() > maxLenth) {
                String str = shareContentBuilder.substring(0, maxLenth);
                shareContent = str + "..." + targetUrl;
            } else {
                shareContentBuilder.append(targetUrl);
                shareContent = shareContentBuilder.toString();
            }
        } else {
            if (shareContentBuilder.length() > maxLength) {
                shareContent = shareContentBuilder.substring(0, maxLength);
            } else {
                shareContent = shareContentBuilder.toString();
            }
        }

        return shareContent;
    }

    /**
     * 过滤目标字符串中的html，字符串为空时返回空串
     *
     * @param str
     * @return
     */
    public static String splitAndFilterString(String str) {

        // Null or blank input returns "". The three passes run in order: entities go first, then
        // whole tags, then any leftover bracket, slash or parenthesis; removing tags before single
        // characters keeps "<b>" from leaving a stray "b". For example "&nbsp;<b>Hi</b> (x)"
        // becomes "<b>Hi</b> (x)", then "Hi (x)", then "Hi x".
        if (str == null || str.trim().equals("")) {
            return "";
        }

        // 去除掉所有以&开始，以;结束的任意字符
        str = str.replaceAll("\\&[a-zA-Z]{1,10};", "");

        // 去除所有<>当中的内容
        str = str.replaceAll("<[^>]*>", "");

        // 去除所有的(、)、/、>、<特殊字符
        str = str.replaceAll("[(/>)<]", "");

        return str;
    }

    /**
     * Maps a weibo button id to its Umeng platform; any id other than the Tencent weibo button
     * yields SINA.
     */
    private SHARE_MEDIA getShareMEDIAByBtnId(int weiboBtnId) {
        SHARE_MEDIA shareType = SHARE_MEDIA.SINA;
        switch (weiboBtnId) {
            case R.id.sinaWeiboShareBtn:
                shareType = SHARE_MEDIA.SINA;
                break;
            case R.id.tencentWeiboShareBtn:
                shareType = SHARE_MEDIA.TENCENT;
                break;

            default:
                break;
        }

        return shareType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mTencent is only created in toQQShare, so a result that arrives before any QQ share
        // is not passed on.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * QQ分享
     */
    private void toQQShare() {
        // onActivityResult forwards results to whichever instance was created most recently here.
        mTencent = Tencent.createInstance(APP_ID_FOR_QQ, getApplicationContext());

        final ShareListActivity activity = this;
        IUiListener listener = new IUiListener() {

            @Override
            public void onCancel() {
                Log.d("share", "onCancel()");
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                Toast.makeText(activity, R.string.shareSuccess, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("share", "onError() uiError=" + uiError.toString());
            }

        };
        // Reads the saved login; with nothing saved the defaults "" and 0 fail simpleCheck and the
        // login path is taken.
        QQShareParam qParam = getQQShareParam();
        boolean simpleCheckResult = qParam.simpleCheck();
        if (!simpleCheckResult) {
            // Login finishes asynchronously, so the share is started again once it completes.
            toQQLogin("");
            return;
        }

        mTencent.setOpenId(qParam.openId);
        // The second argument is the remaining lifetime in whole seconds as text; a deadline
        // 3600500 ms ahead gives "3600".
        mTencent.setAccessToken(qParam.AccessToken, "" + qParam.getTokenValidTime());

        startShareToQQ(listener);
    }

    /**
     * 微信分享
     *
     * @param sendToTimeline 是否是朋友圈
     */
    public void toWeixinShare(boolean sendToTimeline) {
        // 检查网络
        if (!NetworkUtil.getInstance(this).isNetworkOK()) {
            // Without a network the list closes right after the toast and nothing is shared.
            Toast.makeText(this, R.string.noNetSoCheckNet, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String localImageUrlString = null;
            if (imageUrl != null) {
                // Only images whose URL contains "evdavan" (any case) are passed on; any other image
                // URL is dropped and the share goes out without an image.
                if (imageUrl.toLowerCase().indexOf("evdavan") == -1) {// 其他地址的图片不分享

                } else {
                    localImageUrlString = imageUrl;
                }
            }
            // A null localImageUrlString means the share goes out without an image; sendToTimeline
            // comes from the chooser button weixinActivity handled.
            TencentWeixin.getInstance().shareToWeixin(this, targetUrl, title, digest,
                    localImageUrlString, sendToTimeline);
        }
    }

    /**
     * 从本地获取QQ认证信息
     *
     * @return
     */
    private QQShareParam getQQShareParam() {
        // getPreferences uses a preferences file tied to this activity class, so saving and
        // loading must both go through it.
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        QQShareParam qParam = new QQShareParam(sp.getString(KEY_OPENID_STRING, ""),
                sp.getString(KEY_ACCESSTOKEN_STRING, ""), sp.getLong(KEY_EXPIRENIN_STRING, 0l));
        return qParam;
    }

    /**
     * 保存QQ认证信息到本地
     *
     * @param qParam
     * @return
     */
    private boolean saveQQShareParamToLocal(QQShareParam qParam) {
        if (qParam == null) {
            throw new IllegalArgumentException();
        }

        SharedPreferences sPreferences = getPreferences(MODE_PRIVATE);
        // commit writes synchronously and returns false on failure; the login callback retries the
        // share only when this returns true.
        return sPreferences.edit()
                .putString(KEY_OPENID_STRING, qParam.openId)
                .putString(KEY_ACCESSTOKEN_STRING, qParam.AccessToken)
                .putLong(KEY_EXPIRENIN_STRING, qParam.expires_in).commit();
    }

    /**
     * qq分享授权登录
     */
    private void toQQLogin(final String scope) {
        // The login result gives openid, access_token and expires_in as strings, with expires_in
        // counted in seconds from now.
        IUiListener loginListener = new IUiListener() {

            @Override
            public void onError(UiError uiError) {
                Log.d("login", "login  onError() uiError=" + uiError.toString());
            }

            @Override
            public void onComplete(JSONObject jsonObject) {
                try {
                    String openidString = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    // Turns the relative lifetime into an absolute deadline in milliseconds:
                    // expires_in "7200" with a clock of 1000000 ms stores 1000000 + 7200000 =
                    // 8200000.
                    long inValidTime = System.currentTimeMillis()
                            + (Long.parseLong(expires_in) * 1000);
                    QQShareParam qParam = new QQShareParam(openidString, accessToken, inValidTime);

                    // Only after a successful save and a passing check does toQQShare run again,
                    // and this time it finds the stored login and skips the login step; a
                    // malformed number or missing field is printed and the share does not happen.
                    if (saveQQShareParamToLocal(qParam) && qParam.simpleCheck()) {
                        toQQShare();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                Log.d("login", "login onCancel()");
            }
        };
        // mTencent has already been created by toQQShare, the only caller of this method.
        mTencent.login(this, scope, loginListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself rather than a button closes the screen.
        finish();
        return true;
    }

    /**
     * Sends the raw title and digest joined without a separator, so unlike the weibo path the
     * digest is not filtered; the image URL is passed as given, null included.
     */
    private void startShareToQQ(IUiListener listener) {// 分享到QQ
        // 分享时用到的参数
        Bundle params = new Bundle();
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", targetUrl);
        // A missing title or digest is left out of the summary.
        params.putString("summary", (title == null ? "" : title) + (digest == null ? "" : digest));
        params.putString("appName", getResources().getString(R.string.app_name));
        params.putString("site", getResources().getString(R.string.app_name) + APP_ID_FOR_QQ);
        mTencent.shareToQQ(this, params, listener);
    }

    /**
     * One QQ login; despite its name, expires_in holds an absolute deadline in epoch milliseconds.
     */
    private static class QQShareParam {

        public String openId;
        public String AccessToken;
        public long expires_in;

        public QQShareParam(String openId, String accessToken, long expires_in) {
            super();
            this.openId = openId;
            this.AccessToken = accessToken;
            this.expires_in = expires_in;
        }

        /**
         * 简单检查认证信息是否有效
         *
         * @return
         */
        public boolean simpleCheck() {
            boolean result = false;
            // Requires non-blank openId and token and a non-zero deadline, and the deadline must
            // still be at least one second away, because getTokenValidTime rounds down to whole
            // seconds.
            if (openId != null && AccessToken != null && expires_in != 0
                    && !"".equals(openId.trim()) && !"".equals(AccessToken.trim())) {
                long validTime = getTokenValidTime();
                if (validTime > 0) {// 小于等于0说明过期了
                    result = true;
                }
            }
            return result;
        }

        /**
         * 获取离过期时间，单位：秒
         *
         * @return
         */
        public long getTokenValidTime() {
            // Whole seconds until the deadline, negative once it has passed, and 0 for a deadline
            // of zero or less; a deadline of 8200000 at a clock of 5000000 gives 3200.
            long result = 0;
            if (expires_in > 0) {
                result = (expires_in - System.currentTimeMillis()) / 1000;
            } else {
                result = 0;
            }
            return result;
        }
    }

    /**
     * 开启ShareListActivity的启动器
     *
     * @param context    上下文
     * @param targetUrl  要分享的目标Url
     * @param title      分享的标题
     * @param digest     分享的内容
     * @param imageUrl   分享的图片
     * @return 返回封装好的intent，可有直接用startActivity启动
     */
    public static Intent getStartIntent(Context context, String targetUrl, String title, String digest,
                                        String imageUrl) {
        // Only context and targetUrl are required; the other arguments are left out of the Intent
        // when null.
        if (context == null || targetUrl == null) {
            throw new IllegalArgumentException("启动的参数 context和targetUrl 不能为空！");
        }
        Intent intent = new Intent(context, ShareListActivity.class);
        intent.putExtra(KEY_TARGET_URL, targetUrl);
        if (title != null) {
            intent.putExtra(KEY_TITLE_STRING, title);
        }
        if (digest != null) {
            intent.putExtra(KEY_DIGEST_STRING, digest);
        }
        if (imageUrl != null) {
            intent.putExtra(KEY_IMAGE_URL_STRING, imageUrl);

        }
        return intent;
    }
}
