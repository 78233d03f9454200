/*
 * Holds the HTTP endpoint addresses that the SDK's API layer calls, each built by appending a
 * fixed path to one of two host strings. Every endpoint is a static final field computed once,
 * when the class is initialized, by concatenating the host value current at that moment with its
 * path, so the whole set is fixed from then on. Most paths hang off the user host and are grouped
 * under prefixes for account, friend, private-message, game-invite and location features. Only the
 * forum index uses the forum host.
 */
package com.evdavan.sdk.api2;

/**
 * Holds only static fields, and the two host fields are its only mutable state; nothing here reads
 * them again after class initialization.
 */
public final class ApiUrls {
    /**
     * Not final, so the URL fields below are not compile-time constants and are evaluated at class
     * initialization; assigning a new host later leaves every derived URL on the old one. It must
     * stay declared above its users, since static initializers run in textual order.
     */
    protected static String userHost = "http://user.gameportal.example";
    /**
     * Public and mutable like the user host, yet changing it after the class loads does not alter
     * forumApiIndexUrl, which has already captured its value.
     */
    public static String forumHost = "http://bbs.gameportal.example";
    /**
     * The single endpoint built on the forum host rather than the user host.
     */
    protected static final String forumApiIndexUrl = forumHost + "/api/laohusdk/index.php";
    /**
     * Example: the user host followed directly by "/m/newApi/getUserInfo"; no separator is
     * inserted, so each path must begin with a slash and the host must not end with one.
     */
    protected static final String getUserInfoUrl = userHost + "/m/newApi/getUserInfo";
    protected static final String sdkValidateUrl = userHost + "/m/newApi/sdkValidate";
    protected static final String remindUrl = userHost + "/m/newApi/remind";
    protected static final String appVersionFlagUrl = userHost + "/m/newApi/getAppVersionFlag";
    protected static final String gameWebsiteUrl = userHost + "/m/newApi/getGameWebsite";
    protected static final String newTipMsgUrl = userHost + "/m/newApi/getNewTipMsg";
    protected static final String uploadHeadImgUrl = userHost + "/m/newApi/uploadHeadImg";
    protected static final String updatePwdUrl = userHost + "/m/newApi/updatePwd";
    protected static final String changeNickNameUrl = userHost + "/m/newApi/changeNickName";
    protected static final String sendPhoneCaptchaUrl = userHost + "/m/newApi/sendPhoneCaptcha";
    protected static final String checkPhoneCaptchaUrl = userHost + "/m/newApi/checkPhoneCaptcha";
    protected static final String checkEmailCaptchaUrl = userHost + "/m/newApi/checkEmailCaptcha";
    protected static final String checkEmailCaptchaAndBindUrl = userHost
        + "/m/newApi/checkEmailCaptchaAndBind";
    protected static final String checkPhoneCaptchaAndBindUrl = userHost
        + "/m/newApi/checkPhoneCaptchaAndBind";
    protected static final String sendEmailCaptchaUrl = userHost + "/m/newApi/sendEmailCaptcha";
    protected static final String secureLoginUrl = userHost + "/m/newApi/secureLogin";
    protected static final String activeGameUrl = userHost + "/m/newApi/activeGame";
    protected static final String completeUserInfoUrl = userHost + "/m/newApi/completeUserInfo";
    protected static final String tempLoginUrl = userHost + "/m/newApi/tempLogin";
    protected static final String registerUrl = userHost + "/m/newApi/register";
    /**
     * The WithOutLogin fields are distinct paths from their same-named counterparts above, so a
     * caller has to choose the variant explicitly.
     */
    protected static final String checkPhoneCaptchaWithOutLoginUrl = userHost
        + "/m/newApi/checkPhoneCaptchaWithOutLogin";
    protected static final String sendPhoneCaptchaWithOutLoginUrl = userHost
        + "/m/newApi/sendPhoneCaptchaWithOutLogin";
    protected static final String updatePwdByPhoneUrl = userHost + "/m/newApi/updatePwdByPhone";
    protected static final String updatePwdByEmailUrl = userHost + "/m/newApi/updatePwdByEmail";
    protected static final String sendEmailCaptchaWithOutLoginUrl = userHost
        + "/m/newApi/sendEmailCaptchaWithOutLogin";
    protected static final String checkEmailCaptchaWithOutLoginUrl = userHost
        + "/m/newApi/checkEmailCaptchaWithOutLogin";
    protected static final String checkRegisterUsernameUrl = userHost
        + "/m/newApi/checkRegisterUsername";
    protected static final String queryBindRelationUrl = userHost + "/m/newApi/queryBindRelation";
    protected static final String unBindRelationUrl = userHost + "/m/newApi/unBindRelation";
    protected static final String addTForSinaUrl = userHost + "/m/newApi/addTForSina";
    protected static final String addTForQqUrl = userHost + "/m/newApi/addTForQQ";
    protected static final String createNewPasswordUrl = userHost + "/m/newApi/createNewPassword";
    protected static final String isNewAppUserUrl = userHost + "/m/newApi/isNewAppUser";
    protected static final String bindPromotionCodeUrl = userHost + "/m/newApi/bindPromotionCode";
    protected static final String getAllMsgUrl = userHost + "/m/newApi/getAllMsg";
    protected static final String getLatestMsgUrl = userHost + "/m/newApi/getLatestMsg";
    /**
     * Uses the /m/newThird prefix, unlike the /m/newApi account calls around it.
     */
    protected static final String thirdWebViewUrl = userHost + "/m/newThird/getWebViewUrl";
    /**
     * The only path here without the /m prefix, sitting directly under the host root.
     */
    protected static final String ltGiftPageUrl = userHost + "/newGetLtGiftPage";
    /**
     * Friend endpoints share the /m/friends prefix; the inviter count and list paths reuse the
     * same last segments as the game-invite ones further down and differ only by prefix.
     */
    protected static final String friendsInviterCountUrl = userHost
        + "/m/friends/getInviterCount";
    protected static final String friendsInviterListUrl = userHost + "/m/friends/getInviterList";
    protected static final String friendsListUrl = userHost + "/m/friends/getFriendsList";
    protected static final String showUserInfoUrl = userHost + "/m/friends/showUserInfo";
    protected static final String inviteFriendUrl = userHost + "/m/friends/inviteFriend";
    protected static final String handleFriendInviteUrl = userHost + "/m/friends/handleInvite";
    protected static final String removeFriendsUrl = userHost + "/m/friends/removeFriends";
    protected static final String findUserUrl = userHost + "/m/friends/findUser";
    protected static final String uploadContactsUrl = userHost + "/m/friends/uploadContacts";
    protected static final String uploadFansUrl = userHost + "/m/friends/uploadFans";
    protected static final String fansUrl = userHost + "/m/friends/getFans";
    /**
     * Push registration and click reporting go back under /m/newApi even though they follow the
     * friend group.
     */
    protected static final String registerPushDeviceUrl = userHost + "/m/newApi/registerPushDevice";
    protected static final String pushMsgClickUrl = userHost + "/m/newApi/pushMsgClick";
    /**
     * Private-message endpoints under /m/pm; sayHiUrl further down also uses this prefix.
     */
    protected static final String pmListsUrl = userHost + "/m/pm/getPmLists";
    protected static final String hasNewPmUrl = userHost + "/m/pm/hasNewPm";
    protected static final String pmUrl = userHost + "/m/pm/getPm";
    protected static final String pmListMessagesUrl = userHost + "/m/pm/getListMessages";
    protected static final String startPmUrl = userHost + "/m/pm/startPm";
    protected static final String sendPmUrl = userHost + "/m/pm/sendPm";
    protected static final String pmListMembersUrl = userHost + "/m/pm/getListMembers";
    protected static final String deleteAllPmMsgUrl = userHost + "/m/pm/deleteAllMsg";
    protected static final String quitPmListUrl = userHost + "/m/pm/quitPmList";
    protected static final String modifyPmSubjectUrl = userHost + "/m/pm/modifySubject";
    protected static final String addPmMemberUrl = userHost + "/m/pm/addMember";
    protected static final String sendMediaPmUrl = userHost + "/m/pm/sendMediaPm";
    protected static final String startMediaPmUrl = userHost + "/m/pm/startMediaPm";
    protected static final String pmMultiBytesUrl = userHost + "/m/pm/getPmMultiBytes";
    protected static final String pmMultiBytes1Url = userHost + "/m/pm/getPmMultiBytes1";
    /**
     * Game-invite endpoints under /m/gameinvite; gameInviteSuccUrl further down shares this
     * prefix.
     */
    protected static final String gameInviterCountUrl = userHost + "/m/gameinvite/getInviterCount";
    protected static final String gameInviterListUrl = userHost + "/m/gameinvite/getInviterList";
    protected static final String sendGameInviteUrl = userHost + "/m/gameinvite/sendInvite";
    protected static final String handleGameInviteUrl = userHost + "/m/gameinvite/handleInvite";
    /**
     * Location endpoints under /m/lbs.
     */
    protected static final String setSexUrl = userHost + "/m/lbs/setSex";
    protected static final String uploadLbsUrl = userHost + "/m/lbs/uploadLbs";
    protected static final String aroundUsersUrl = userHost + "/m/lbs/getAroundUsers";
    protected static final String sayHiUrl = userHost + "/m/pm/sayHi";
    protected static final String gameInviteSuccUrl = userHost + "/m/gameinvite/gameInviteSucc";
    /**
     * The last two fields return to the /m/newApi prefix.
     */
    protected static final String levelUrl = userHost + "/m/newApi/getLevel";
    protected static final String logUrl = userHost + "/m/newApi/log";
}
