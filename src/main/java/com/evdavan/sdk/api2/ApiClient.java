/*
 * Builds each account, social, message, log and forum request of the SDK as a flat map of form
 * fields and turns the reply into a typed result. Public methods only choose an ApiUrls address, a
 * TypeToken for the reply shape and key/value pairs. params merges those pairs over the app,
 * channel, device and account fields, and post sends them and parses the reply. forum adds the
 * module field and the signed-in account. download and fetchUrl return raw bytes or text without
 * JSON parsing.
 */
package com.evdavan.sdk.api2;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.BindInfo;
import com.evdavan.sdk.bean.ChatMember;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.ImageUploadResult;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.bean.PersonCollectionList;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.bean.ThemeDetail;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.bean.ThemeTypeList;
import com.evdavan.sdk.bean.UserLbsView;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.diagnostic.LogParams;
import com.evdavan.sdk.util.DeviceUtil2;
import com.evdavan.sdk.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 账号、社交与论坛接口。每个方法把参数交给 post 发送到 ApiUrls 中的地址，并把返回解析成调用方读取的结果；
 * 论坛接口都发往 forumApiIndexUrl，由 module 参数区分。请求是同步的，必须在子线程中调用。
 */
public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Shared type tokens for reply shapes that several methods use. Each anonymous subclass keeps
     * its generic argument, such as Account inside StandardBaseResult, so Gson can build the
     * payload type. One-off shapes create their token inline.
     */
    private static final TypeToken<StandardBaseResult<Object>> CODE = new TypeToken<StandardBaseResult<Object>>() {};
    private static final TypeToken<StandardBaseResult<Account>> ACCOUNT = new TypeToken<StandardBaseResult<Account>>() {};
    private static final TypeToken<StandardBaseResult<String>> TEXT = new TypeToken<StandardBaseResult<String>>() {};
    private static final TypeToken<StandardBaseResult<Integer>> COUNT = new TypeToken<StandardBaseResult<Integer>>() {};
    private static final TypeToken<StandardBaseResult<Friend>> FRIEND = new TypeToken<StandardBaseResult<Friend>>() {};
    private static final TypeToken<StandardBaseResult<ArrayList<Friend>>> FRIENDS = new TypeToken<StandardBaseResult<ArrayList<Friend>>>() {};
    private static final TypeToken<StandardBaseResult<Session>> SESSION = new TypeToken<StandardBaseResult<Session>>() {};
    private static final TypeToken<StandardBaseResult<Message>> MESSAGE = new TypeToken<StandardBaseResult<Message>>() {};
    private static final TypeToken<ForumBaseResult<Object>> FORUM_CODE = new TypeToken<ForumBaseResult<Object>>() {};
    private static final TypeToken<ForumBaseResult<ThemeList>> THEMES = new TypeToken<ForumBaseResult<ThemeList>>() {};

    /**
     * Only the application context is kept, so a client that outlives an Activity does not hold on
     * to that Activity.
     */
    private Context context;

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 参数按 键、值 成对给出，值为 null 的不发送；先加上应用、设备和账户（account 不为 null 时）的公共参数。
     */
    private Map<String, String> params(Account account, Object... pairs) {
        Map<String, String> map = new HashMap<String, String>();
        SdkCore core = SdkCore.getInstance();
        // The common pairs go in first and the caller's pairs second, so a caller key equal to a
        // common key replaces it in the map. Without an account, userId and token are null and are
        // therefore left out.
        Object[] common = {"appId", core.getAppId(context), "channelId", core.getChannelId(context),
                "deviceId", DeviceUtil2.createDeviceId(context), "userId", account == null ? null : account.getUserId(),
                "token", account == null ? null : account.getToken()};
        for (Object[] list : new Object[][] {common, pairs}) {
            // The condition i + 1 < length drops a trailing key that has no value; {"a", 1, "b"}
            // yields only a=1.
            for (int i = 0; i + 1 < list.length; i += 2) {
                if (list[i + 1] != null) {
                    // String.valueOf gives the wire text: true or false for booleans and decimal
                    // text for numbers, so (short) 2 becomes "2".
                    map.put((String) list[i], String.valueOf(list[i + 1]));
                }
            }
        }
        return map;
    }

    /**
     * 以表单 POST 发送（file 不为空时以 multipart 上传该文件，字段名 file），并把返回按 type 解析。
     * 请求失败、返回为空或无法解析时得到 code 为 -1（网络错误）的结果，不会返回 null；
     * 出错而服务器没有给出提示时，按错误码从 ErrorCodes 取提示文字。
     */
    @SuppressWarnings("unchecked")
    private <R extends StandardBaseResult<?>> R post(String url, Account account, String file, TypeToken<R> type,
            Object... pairs) {
        Map<String, String> map = params(account, pairs);
        // An empty or null file picks the plain form request. Any file path switches to the
        // multipart upload carrying the same fields.
        String reply = TextUtils.isEmpty(file) ? new HttpClient2().fetchString(new HttpRequest2(context, url, (short) 1, map))
                : HttpClient2.postMultipart(url, map, "file", file);
        R result = null;
        try {
            // A parse exception leaves result null, just as a null parse does. Both cases then
            // reach the substitute below, so callers can read getCode directly.
            result = JsonParser.parseJson(reply, type);
        } catch (Exception e) {
            Logger.error(TAG, url + " " + e.getMessage());
        }
        if (result == null) {
            // The substitute must match the requested wrapper class. forum's callers expect a
            // ForumBaseResult, and a plain StandardBaseResult would fail with ClassCastException
            // where forum receives it. getRawType is the outer class of the token, for example
            // ForumBaseResult for ForumBaseResult<ThemeList>.
            result = (R) (type.getRawType() == ForumBaseResult.class ? new ForumBaseResult<Object>() : new StandardBaseResult<Object>());
            result.setCode(-1);
        } else if (result.getCode() != 0 && TextUtils.isEmpty(result.getMessage())) {
            result.setMessage(ErrorCodes.getErrorMessage(result.getCode()));
        }
        return result;
    }

    /**
     * 论坛接口：以当前登录账户发往 forumApiIndexUrl，module 指明操作
     */
    private <T> ForumBaseResult<T> forum(String module, TypeToken<ForumBaseResult<T>> type, Object... pairs) {
        Object[] all = new Object[pairs.length + 2];
        all[0] = "module";
        all[1] = module;
        // all is pairs shifted right by two with module in front. forum("favthread", type, "tid",
        // 7) sends module=favthread and tid=7 plus the common fields.
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        // The account is looked up on every call, so a forum request uses whoever is signed in at
        // that moment. The null file keeps every forum call a plain form post.
        return post(ApiUrls.forumApiIndexUrl, SdkCore.getInstance().getAccount(context), null, type, all);
    }

    /**
     * 下载内容放在 result 中；失败或内容为空时 code 为 -1
     */
    private StandardBaseResult<byte[]> download(String url, short method, Map<String, String> params) {
        StandardBaseResult<byte[]> result = new StandardBaseResult<byte[]>();
        result.setResult(new HttpClient2().fetchBytes(new HttpRequest2(context, url, method, params)));
        // The code comes only from the byte count: any non-empty body is success (a 1-byte reply
        // gives 0) and an empty one gives -1. The message is never set.
        result.setCode(result.getResult().length == 0 ? -1 : 0);
        return result;
    }

    private static String join(List<?> values) {
        // A null list gives null, so params omits the key. An empty list gives "" and the key is
        // sent empty, while [3, 5] gives "3,5".
        return values == null ? null : TextUtils.join(",", values);
    }

    // ---------- 账号 ----------

    public final StandardBaseResult<Account> createGuestAccount() {
        // No account and no extra pairs are passed, so only the app, channel and device fields
        // reach the server.
        return post(ApiUrls.tempLoginUrl, null, null, ACCOUNT);
    }

    public final StandardBaseResult<Account> login(String username, String password) {
        // Sent without an account, so userId and token are absent from this request.
        return post(ApiUrls.secureLoginUrl, null, null, ACCOUNT, "username", username, "password", password);
    }

    public final StandardBaseResult<Object> checkToken(Account account) {
        return post(ApiUrls.sdkValidateUrl, account, null, CODE);
    }

    /**
     * 校验本地保存的账户是否仍然有效
     */
    public final StandardBaseResult<Object> bindPhoneNumber(Account account) {
        // Posts exactly the checkToken request: the common fields plus the account's userId and
        // token to sdkValidateUrl, and nothing else.
        return checkToken(account);
    }

    public final StandardBaseResult<Account> getUserInfo(Account account) {
        return post(ApiUrls.getUserInfoUrl, account, null, ACCOUNT);
    }

    /**
     * 是否有新私信
     */
    public final StandardBaseResult<Boolean> queryBooleanStatus(Account account) {
        return post(ApiUrls.hasNewPmUrl, account, null, new TypeToken<StandardBaseResult<Boolean>>() {});
    }

    /**
     * 临时账户的提醒级别，1 为需要提示完善账户
     */
    public final StandardBaseResult<Integer> getLevel(Account account) {
        return post(ApiUrls.levelUrl, account, null, COUNT);
    }

    /**
     * code 为 0 表示账号可用，10008 表示账号已存在
     */
    public final StandardBaseResult<Object> checkUsername(String username) {
        return post(ApiUrls.checkRegisterUsernameUrl, null, null, CODE, "username", username);
    }

    public final StandardBaseResult<Object> requestPhoneCode(String phone) {
        return post(ApiUrls.sendPhoneCaptchaWithOutLoginUrl, null, null, CODE, "cellphone", phone);
    }

    public final StandardBaseResult<Object> verifyPhoneCaptcha(String phone, String captcha) {
        return post(ApiUrls.checkPhoneCaptchaWithOutLoginUrl, null, null, CODE, "cellphone", phone, "captcha", captcha);
    }

    public final StandardBaseResult<Object> checkEmail(String email) {
        return post(ApiUrls.sendEmailCaptchaWithOutLoginUrl, null, null, CODE, "email", email);
    }

    public final StandardBaseResult<Object> requestEmailCode(String email, String captcha) {
        return post(ApiUrls.checkEmailCaptchaWithOutLoginUrl, null, null, CODE, "email", email, "captcha", captcha);
    }

    public final StandardBaseResult<Account> register(String username, String nickname, String password) {
        return post(ApiUrls.registerUrl, null, null, ACCOUNT, "username", username, "nickname", nickname, "password", password);
    }

    /**
     * 临时账户补全为正式账户
     */
    public final StandardBaseResult<Object> registerAccount(Account account, String password) {
        // account must not be null because its fields are read directly. Fields it lacks, such as
        // a null email or phone, are dropped by params instead of being sent empty.
        return post(ApiUrls.completeUserInfoUrl, account, null, CODE, "username", account.getUserName(), "nickname",
                account.getNick(), "email", account.getEmail(), "cellphone", account.getPhone(), "password", password);
    }

    public final StandardBaseResult<Account> resetPasswordByPhone(String phone, String password) {
        return post(ApiUrls.updatePwdByPhoneUrl, null, null, ACCOUNT, "cellphone", phone, "password", password);
    }

    public final StandardBaseResult<Account> resetPasswordByEmail(String email, String password) {
        return post(ApiUrls.updatePwdByEmailUrl, null, null, ACCOUNT, "email", email, "password", password);
    }

    public final StandardBaseResult<Object> sendPhoneVerify(Account account, String phone) {
        return post(ApiUrls.sendPhoneCaptchaUrl, account, null, CODE, "cellphone", phone);
    }

    public final StandardBaseResult<Object> sendEmailVerify(Account account, String email) {
        return post(ApiUrls.sendEmailCaptchaUrl, account, null, CODE, "email", email);
    }

    /**
     * This overload posts with the account to sendPhoneCaptchaUrl. The single-argument
     * requestPhoneCode posts without an account to the WithOutLogin address.
     */
    public final StandardBaseResult<Object> requestPhoneCode(Account account, String phone) {
        return sendPhoneVerify(account, phone);
    }

    /**
     * This overload posts with the account to sendEmailCaptchaUrl. The two-string
     * requestEmailCode(email, captcha) posts to the check address without an account.
     */
    public final StandardBaseResult<Object> requestEmailCode(Account account, String email) {
        return sendEmailVerify(account, email);
    }

    public final StandardBaseResult<Object> verifyPhoneCode(Account account, String phone, String captcha) {
        return post(ApiUrls.checkPhoneCaptchaUrl, account, null, CODE, "cellphone", phone, "captcha", captcha);
    }

    public final StandardBaseResult<Object> verifyEmailCode(Account account, String email, String captcha) {
        return post(ApiUrls.checkEmailCaptchaUrl, account, null, CODE, "email", email, "captcha", captcha);
    }

    /**
     * bindPhone sends the same request as verifyPhoneCode, and bindEmail the same as
     * verifyEmailCode. changePhone and changeEmail post to the check-and-bind addresses instead.
     */
    public final StandardBaseResult<Object> bindPhone(Account account, String phone, String captcha) {
        return verifyPhoneCode(account, phone, captcha);
    }

    public final StandardBaseResult<Object> bindEmail(Account account, String email, String captcha) {
        return verifyEmailCode(account, email, captcha);
    }

    public final StandardBaseResult<Object> changePhone(Account account, String phone, String captcha) {
        return post(ApiUrls.checkPhoneCaptchaAndBindUrl, account, null, CODE, "cellphone", phone, "captcha", captcha);
    }

    public final StandardBaseResult<Object> changeEmail(Account account, String email, String captcha) {
        return post(ApiUrls.checkEmailCaptchaAndBindUrl, account, null, CODE, "email", email, "captcha", captcha);
    }

    public final StandardBaseResult<Object> verifyCode(Account account, String activationCode) {
        return post(ApiUrls.activeGameUrl, account, null, CODE, "activeCode", activationCode);
    }

    public final StandardBaseResult<Object> updateNickname(Account account, String nickname, String token) {
        // The explicit token pair comes after the common fields, so a non-null token replaces the
        // account's token in the map. A null token is dropped and the account's token stays.
        return post(ApiUrls.changeNickNameUrl, account, null, CODE, "nickname", nickname, "token", token);
    }

    /**
     * 返回新头像地址
     */
    public final StandardBaseResult<String> uploadUserAvatar(Account account, String path) {
        // path is uploaded as the multipart file field. A null or empty path turns this into a
        // plain form post with no file.
        return post(ApiUrls.uploadHeadImgUrl, account, path, TEXT);
    }

    /**
     * 返回新的 token
     */
    public final StandardBaseResult<String> changePassword(Account account, String oldPassword, String newPassword) {
        return post(ApiUrls.updatePwdUrl, account, null, TEXT, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    public final StandardBaseResult<Object> setNewPassword(Account account, String password) {
        return post(ApiUrls.createNewPasswordUrl, account, null, CODE, "password", password);
    }

    public final StandardBaseResult<BindInfo> getBindInfo(Account account) {
        return post(ApiUrls.queryBindRelationUrl, account, null, new TypeToken<StandardBaseResult<BindInfo>>() {});
    }

    /**
     * 解除第三方绑定，bindType 2 为新浪，0 为 QQ
     */
    public final StandardBaseResult<Object> queryByType(Account account, short bindType) {
        // The short bindType is sent as its decimal text, for example "2".
        return post(ApiUrls.unBindRelationUrl, account, null, CODE, "type", bindType);
    }

    public final StandardBaseResult<Object> verifyBindCode(Account account, String promotionCode) {
        return post(ApiUrls.bindPromotionCodeUrl, account, null, CODE, "promotionCode", promotionCode);
    }

    /**
     * 成功表示可以填写推广码
     */
    public final StandardBaseResult<Object> getEmailStatus(Account account) {
        return post(ApiUrls.isNewAppUserUrl, account, null, CODE);
    }

    /**
     * 领取礼包的页面地址
     */
    public final StandardBaseResult<String> unbindAccount(Account account) {
        return post(ApiUrls.ltGiftPageUrl, account, null, TEXT);
    }

    /**
     * 接受邀请人（uid 来自邀请链接）
     */
    public final StandardBaseResult<Object> acceptInviter(Account account, String inviterUid) {
        return post(ApiUrls.gameInviteSuccUrl, account, null, CODE, "uid", inviterUid);
    }

    // ---------- 配置与消息 ----------

    public final StandardBaseResult<WebViewUrl> getWebViewUrl() {
        return post(ApiUrls.thirdWebViewUrl, null, null, new TypeToken<StandardBaseResult<WebViewUrl>>() {});
    }

    public final StandardBaseResult<String> getNoticeMessage() {
        return post(ApiUrls.newTipMsgUrl, null, null, TEXT);
    }

    public final StandardBaseResult<String> getGameDataUrl() {
        return post(ApiUrls.gameWebsiteUrl, null, null, TEXT);
    }

    /**
     * 为空时隐藏悬浮窗的消息按钮
     */
    public final StandardBaseResult<String> getAppConfig() {
        return post(ApiUrls.appVersionFlagUrl, null, null, TEXT);
    }

    /**
     * 自 time 以后的最新提醒
     */
    public final StandardBaseResult<MessageType> getMessageTypes(Account account, long time) {
        return post(ApiUrls.remindUrl, account, null, new TypeToken<StandardBaseResult<MessageType>>() {}, "time", time);
    }

    /**
     * 各系统会话中比给出的消息 id 更新的消息
     */
    public final StandardBaseResult<List<SystemSession>> getSystemSessions(Account account, long noticeId, long systemId,
            long faqId) {
        // All three ids are primitives that box to non-null values, so each is always sent, with 0
        // sent as "0".
        return post(ApiUrls.getLatestMsgUrl, account, null, new TypeToken<StandardBaseResult<List<SystemSession>>>() {},
                "noticeId", noticeId, "systemId", systemId, "faqId", faqId);
    }

    public final StandardBaseResult<List<SystemMessage>> getSystemMessages(Account account, int page, int type) {
        return post(ApiUrls.getAllMsgUrl, account, null, new TypeToken<StandardBaseResult<List<SystemMessage>>>() {},
                "page", page, "type", type);
    }

    public final StandardBaseResult<Object> bindDeviceToken(Account account, String deviceToken) {
        return post(ApiUrls.registerPushDeviceUrl, account, null, CODE, "deviceToken", deviceToken);
    }

    /**
     * 推送消息被点击
     */
    public final StandardBaseResult<Object> deleteMessage(long messageId) {
        // Sent without an account, so only msgId and the common fields reach pushMsgClickUrl.
        return post(ApiUrls.pushMsgClickUrl, null, null, CODE, "msgId", messageId);
    }

    public final StandardBaseResult<Object> shareToSinaWeibo(Account account, String content, String picPath) {
        // picPath, when given, is uploaded as the multipart file alongside content.
        return post(ApiUrls.addTForSinaUrl, account, picPath, CODE, "content", content);
    }

    public final StandardBaseResult<Object> shareToQqWeibo(Account account, String content, String picPath) {
        return post(ApiUrls.addTForQqUrl, account, picPath, CODE, "content", content);
    }

    public final void logAction(LogParams logParams, String data, Account account) {
        // A new Gson serializes logParams into the device field. The returned result is discarded,
        // so the caller never learns whether the log was delivered.
        post(ApiUrls.logUrl, account, null, CODE, "type", "action", "device", new Gson().toJson(logParams), "data", data);
    }

    /**
     * data 为压缩后 Base64 编码的崩溃日志
     */
    public final void logError(LogParams logParams, String data, Account account) {
        post(ApiUrls.logUrl, account, null, CODE, "type", "error", "device", new Gson().toJson(logParams), "data", data);
    }

    public final void reportStartLog() {
        // A start report carries only the common fields and type=start, with no account.
        post(ApiUrls.logUrl, null, null, CODE, "type", "start");
    }

    // ---------- 好友与邀请 ----------

    public final StandardBaseResult<List<Friend>> getFriends(Account account) {
        return post(ApiUrls.friendsListUrl, account, null, new TypeToken<StandardBaseResult<List<Friend>>>() {});
    }

    public final StandardBaseResult<List<FriendRequest>> getFriendRequests(Account account) {
        return post(ApiUrls.friendsInviterListUrl, account, null, new TypeToken<StandardBaseResult<List<FriendRequest>>>() {});
    }

    public final StandardBaseResult<Integer> getRequestCount(Account account) {
        return post(ApiUrls.friendsInviterCountUrl, account, null, COUNT);
    }

    public final StandardBaseResult<Friend> getFriendInfo(Account account, long userId) {
        return post(ApiUrls.showUserInfoUrl, account, null, FRIEND, "toUserId", userId);
    }

    public final StandardBaseResult<Object> inviteFriendWithMessage(Account account, long userId, String message, int source) {
        return post(ApiUrls.inviteFriendUrl, account, null, CODE, "toUserId", userId, "inviteMsg", message, "source", source);
    }

    /**
     * 同意时返回新好友
     */
    public final StandardBaseResult<Friend> respondFriendInvite(Account account, long userId, boolean agree) {
        // agree is sent as the text true or false.
        return post(ApiUrls.handleFriendInviteUrl, account, null, FRIEND, "toUserId", userId, "agree", agree);
    }

    public final StandardBaseResult<Object> deleteFriend(Account account, long userId) {
        return post(ApiUrls.removeFriendsUrl, account, null, CODE, "toUserId", userId);
    }

    public final StandardBaseResult<ArrayList<Friend>> searchFriends(Account account, String keyword, int type) {
        return post(ApiUrls.findUserUrl, account, null, FRIENDS, "keyword", keyword, "type", type);
    }

    /**
     * 上传加密后的通讯录文件，返回其中已注册的用户
     */
    public final StandardBaseResult<ArrayList<Friend>> findFriendsByAvatar(Account account, String filePath) {
        // The file at filePath is uploaded as it is; this method does no encryption of its own.
        return post(ApiUrls.uploadContactsUrl, account, filePath, FRIENDS);
    }

    /**
     * 微博好友；微博未登录或授权失效时 code 为 10017
     */
    public final StandardBaseResult<ArrayList<Friend>> getFriendsList(Account account) {
        return post(ApiUrls.fansUrl, account, null, FRIENDS);
    }

    /**
     * 微博登录后重新获取微博好友
     */
    public final StandardBaseResult<ArrayList<Friend>> getBlacklist(Account account) {
        return post(ApiUrls.uploadFansUrl, account, null, FRIENDS);
    }

    public final StandardBaseResult<List<GameInvite>> getGameInvites(Account account) {
        return post(ApiUrls.gameInviterListUrl, account, null, new TypeToken<StandardBaseResult<List<GameInvite>>>() {});
    }

    public final StandardBaseResult<Integer> getUnreadCount(Account account) {
        return post(ApiUrls.gameInviterCountUrl, account, null, COUNT);
    }

    public final StandardBaseResult<Object> inviteFriend(Account account, long userId) {
        return post(ApiUrls.sendGameInviteUrl, account, null, CODE, "toUserId", userId);
    }

    public final StandardBaseResult<Object> respondGameInvite(Account account, boolean accept, GameInvite invite) {
        // invite must not be null, because its user id and game id are read while the pairs are
        // built.
        return post(ApiUrls.handleGameInviteUrl, account, null, CODE, "toUserId", invite.getUserId(), "gameId",
                invite.getGameId(), "accept", accept);
    }

    // ---------- 附近的人 ----------

    public final StandardBaseResult<Object> setSex(Account account, boolean isBoy) {
        // isBoy goes out as the text true or false.
        return post(ApiUrls.setSexUrl, account, null, CODE, "sex", isBoy);
    }

    public final StandardBaseResult<List<UserLbsView>> getNearbyUsers(Account account, int type, double longitude,
            double latitude) {
        // Coordinates use Java's double text, so 121.5 stays "121.5", while a value below 0.001 in
        // magnitude is written in exponent form, such as 1.0E-4.
        return post(ApiUrls.aroundUsersUrl, account, null, new TypeToken<StandardBaseResult<List<UserLbsView>>>() {},
                "type", type, "longitude", longitude, "latitude", latitude);
    }

    /**
     * 向附近的人打招呼
     */
    public final StandardBaseResult<Object> sendLocation(Account account, long userId, double longitude, double latitude) {
        return post(ApiUrls.sayHiUrl, account, null, CODE, "toUserId", userId, "longitude", longitude, "latitude", latitude);
    }

    // ---------- 私信 ----------

    public final StandardBaseResult<List<Session>> getSessions(Account account) {
        return post(ApiUrls.pmListsUrl, account, null, new TypeToken<StandardBaseResult<List<Session>>>() {});
    }

    public final StandardBaseResult<Session> getSessionByUids(Account account, String toUserId) {
        return post(ApiUrls.pmUrl, account, null, SESSION, "toUserId", toUserId);
    }

    public final StandardBaseResult<List<Message>> getMessages(Account account, long sessionId, int count) {
        return post(ApiUrls.pmListMessagesUrl, account, null, new TypeToken<StandardBaseResult<List<Message>>>() {},
                "pLid", sessionId, "count", count);
    }

    /**
     * 发起会话并发出第一条文字消息，返回新会话（lastMsgView 为这条消息）
     */
    public final StandardBaseResult<Session> createSessionWithMessage(Account account, String toUserId, String text) {
        return post(ApiUrls.startPmUrl, account, null, SESSION, "toUserId", toUserId, "message", text);
    }

    public final StandardBaseResult<Message> sendTextMessage(Account account, long sessionId, String text) {
        return post(ApiUrls.sendPmUrl, account, null, MESSAGE, "pLid", sessionId, "message", text);
    }

    /**
     * 发起会话并发出第一条语音消息，返回新会话
     */
    public final StandardBaseResult<Session> sendMessageToSession(Account account, String toUserId, String audioFile,
            Message message) {
        // message must not be null because voiceSec is read from it. audioFile is the multipart
        // upload, and an empty audioFile sends the form without any audio.
        return post(ApiUrls.startMediaPmUrl, account, audioFile, SESSION, "toUserId", toUserId, "voiceSec",
                message.getAudioLength());
    }

    public final StandardBaseResult<Message> sendVoiceMessage(Account account, long sessionId, String audioFile, int seconds) {
        return post(ApiUrls.sendMediaPmUrl, account, audioFile, MESSAGE, "pLid", sessionId, "voiceSec", seconds);
    }

    public final StandardBaseResult<byte[]> downloadVoice(Account account, Message message) {
        // The map is built with params and handed to download rather than post, so the reply stays
        // as raw bytes instead of being parsed as JSON.
        return download(ApiUrls.pmMultiBytesUrl, (short) 1, params(account, "pMid", message.getMessageId()));
    }

    public final StandardBaseResult<List<ChatMember>> getChatMembers(Account account, long sessionId) {
        return post(ApiUrls.pmListMembersUrl, account, null, new TypeToken<StandardBaseResult<List<ChatMember>>>() {},
                "pLid", sessionId);
    }

    /**
     * 向会话加入成员，返回加入后的（群聊）会话
     */
    public final StandardBaseResult<Session> createGroupSession(Account account, long sessionId,
            List<? extends AbsFriend> members) {
        // Member ids are collected in list order and then joined; members 101 and 102 give
        // members=101,102, and an empty list sends members as "".
        List<Long> ids = new ArrayList<Long>();
        for (AbsFriend member : members) {
            ids.add(member.getUserId());
        }
        return post(ApiUrls.addPmMemberUrl, account, null, SESSION, "pLid", sessionId, "members", join(ids));
    }

    public final StandardBaseResult<Object> setSessionSubject(Account account, long sessionId, String subject) {
        return post(ApiUrls.modifyPmSubjectUrl, account, null, CODE, "pLid", sessionId, "subject", subject);
    }

    public final StandardBaseResult<Object> quitGroupChat(Account account, long sessionId) {
        return post(ApiUrls.quitPmListUrl, account, null, CODE, "pLid", sessionId);
    }

    public final StandardBaseResult<Object> clearChatRecord(Account account, long sessionId) {
        return post(ApiUrls.deleteAllPmMsgUrl, account, null, CODE, "pLid", sessionId);
    }

    // ---------- 下载 ----------

    /**
     * 失败时返回空数组
     */
    public final byte[] downloadBytes(String url) {
        // The code set by download is discarded here, so callers can detect failure only by an
        // array of length 0.
        return download(url, (short) 0, null).getResult();
    }

    public final StandardBaseResult<byte[]> downloadFile(String url) {
        return download(url, (short) 0, null);
    }

    /**
     * 失败时返回空字符串
     */
    public final String fetchUrl(String url) {
        // The map is null here, unlike post and downloadVoice, so no common app, device or account
        // fields are added, and the reply text is returned unparsed.
        return new HttpClient2().fetchString(new HttpRequest2(context, url, (short) 0, null));
    }

    // ---------- 论坛 ----------

    public final ForumBaseResult<ForumAccount> getForumAccount() {
        // Sends only module=account and the common fields of the signed-in account.
        return forum("account", new TypeToken<ForumBaseResult<ForumAccount>>() {});
    }

    /**
     * type 1 为置顶列表，2 为普通列表；lastPost 为上一页最后一个主题的回复时间（秒），0 为第一页
     */
    public final ForumBaseResult<ThemeList> getThemeList(int fid, int type, long lastPost) {
        // fid, type and lastPost are primitives and are therefore always sent, 0 included.
        return forum("threadlist", THEMES, "fid", fid, "type", type, "lastpost", lastPost);
    }

    /**
     * lastComment 为已加载的最后一条回复，为 null 时从头加载
     */
    public final ForumBaseResult<ThemeDetail> getThreadDetail(int tid, boolean ascending, Comment lastComment) {
        // A null lastComment makes lastpid null, which params drops, so the request has no lastpid
        // field at all.
        return forum("viewthread", new TypeToken<ForumBaseResult<ThemeDetail>>() {}, "tid", tid, "order",
                ascending ? "asc" : "desc", "lastpid", lastComment == null ? null : lastComment.getCommentId());
    }

    /**
     * replyPid 为 0 时回复主题本身；返回发出的回复
     */
    public final ForumBaseResult<Comment> sendReply(int tid, String content, int replyPid, ArrayList<Integer> attachmentIds) {
        // A null attachmentIds drops aids entirely, while an empty list sends aids as "".
        return forum("sendreply", new TypeToken<ForumBaseResult<Comment>>() {}, "tid", tid, "message", content,
                "reppid", replyPid, "aids", join(attachmentIds));
    }

    public final ForumBaseResult<ImageUploadResult> uploadForumImage(String filePath) {
        // Calls post directly instead of forum because forum always passes a null file.
        // module=upload is added here by hand.
        return post(ApiUrls.forumApiIndexUrl, SdkCore.getInstance().getAccount(context), filePath,
                new TypeToken<ForumBaseResult<ImageUploadResult>>() {}, "module", "upload");
    }

    public final ForumBaseResult<ThemeTypeList> getThreadTypes(int fid) {
        return forum("threadtypes", new TypeToken<ForumBaseResult<ThemeTypeList>>() {}, "fid", fid);
    }

    public final ForumBaseResult<Object> createThread(int fid, int typeId, String title, String content,
            ArrayList<Integer> attachmentIds) {
        return forum("newthread", FORUM_CODE, "fid", fid, "typeid", typeId, "subject", title, "message", content, "aids",
                join(attachmentIds));
    }

    /**
     * 版块没有主题分类时发帖
     */
    public final ForumBaseResult<Object> createThreadDefault(int fid, String title, String content,
            ArrayList<Integer> attachmentIds) {
        // Uses the same newthread module as createThread but leaves out typeid.
        return forum("newthread", FORUM_CODE, "fid", fid, "subject", title, "message", content, "aids", join(attachmentIds));
    }

    public final ForumBaseResult<Object> favoriteThread(int tid) {
        return forum("favthread", FORUM_CODE, "tid", tid);
    }

    public final ForumBaseResult<Object> unfavoriteThread(int tid) {
        return forum("delfavthread", FORUM_CODE, "tid", tid);
    }

    /**
     * startFavId 为上一页最后一条收藏的 id，0 为第一页
     */
    public final ForumBaseResult<PersonCollectionList> getMyFavorites(int startFavId) {
        // favid is always sent, 0 included, since it is a primitive.
        return forum("myfavthread", new TypeToken<ForumBaseResult<PersonCollectionList>>() {}, "favid", startFavId);
    }

    /**
     * startThemeId 为上一页最后一个主题的 id，0 为第一页
     */
    public final ForumBaseResult<ThemeList> getMyThreads(int startThemeId) {
        return forum("mythread", THEMES, "tid", startThemeId);
    }

    public final ForumBaseResult<ThemeList> searchThreads(String keyword, int page) {
        // page is always sent, while a null keyword drops the keyword field.
        return forum("search", THEMES, "keyword", keyword, "page", page);
    }

    public final ForumBaseResult<ForumInformation> getForumProfile(long userId) {
        // The user id goes out under the key uid, unlike the account calls, which use toUserId.
        return forum("profile", new TypeToken<ForumBaseResult<ForumInformation>>() {}, "uid", userId);
    }
}
