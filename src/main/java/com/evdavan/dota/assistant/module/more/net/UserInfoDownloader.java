/*
 * Handles profile requests. loginCms fetches the app-server profile and loginForum logs in to the
 * forum. Several submit methods post one or four profile fields to a single update endpoint, and
 * getCollectArticleList pages through favorite articles. Each call builds a new DownloaderTemplate
 * from the stored Context with a params map, an empty bean of the expected type and a Gson
 * TypeToken, and returns the template's Result. Every update call gets back a CmsUserInfo parsed
 * from the reply.
 */
package com.evdavan.dota.assistant.module.more.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.CommonUrlParam;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.bean.CollectArticleModel;
import com.evdavan.dota.assistant.module.more.bean.ForumUserInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息
 *
 */
public class UserInfoDownloader {
    /**
     * cms个人数据
     */
    private static final String GET_USER_INFO_URL = "https://appserver.portal.example/dtcq/user_api/personal_info";

    /**
     * 修改用户信息（性别、姓名、手机号、qq、地址）
     */
    private static final String GET_USER_GENDER_STATUS_URL = "https://appserver.portal.example/dtcq/user_api/userinfo";

    /**
     * 获取收藏列表
     */
    private static final String GET_FAVORITE_ARTICLE_LIST = "https://appserver.portal.example/dtcq/user_api/favorite_article_list";

    private Context mContext;

    public UserInfoDownloader(Context context) {
        mContext = context;
    }

    /**
     * Sends an empty params map; the reply is parsed as CmsUserInfo.
     */
    public Result<CmsUserInfo> loginCms() {
        Map<String, String> params = new HashMap<String, String>();
        CmsUserInfo userInfo = new CmsUserInfo();
        // The TypeToken subclass keeps Result<CmsUserInfo> at runtime so Gson can parse the nested
        // bean despite erasure.
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_INFO_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }


    public Result<ForumUserInfoModel> loginForum() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", "login");
        // The map returned by the helper replaces params, so whatever it returns, not the original
        // map, is what gets sent.
        params = CommonUrlParam.addForumCommonParamsLogin(mContext, params);
        ForumUserInfoModel userInfo = new ForumUserInfoModel();
        return new DownloaderTemplate<ForumUserInfoModel>(mContext).getBbsServerData(params, "https://bbs.portal.example/api/app/index.php", userInfo,
                new TypeToken<Result<ForumUserInfoModel>>() {
                });
    }


    /**
     * 修改性别
     *
     * @param gender
     */
    public Result<CmsUserInfo> modifyUserGender(String gender) {
        Map<String, String> params = new HashMap<String, String>();
        // Converts the label to its code and then to text by string concatenation: "男" is sent as
        // "0", while "女" or null is sent as "1".
        params.put("gender", CmsUserInfo.convertGenderStringToGenderCode(gender) + "");
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }

    /**
     * 修改姓名
     *
     * @param family_name
     */
    public Result<CmsUserInfo> submitRealname(String family_name) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends only family_name; the other profile fields are left out of this request.
        params.put("family_name", family_name);
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }

    /**
     * 修改手机号
     *
     * @param mobile
     */
    public Result<CmsUserInfo> submitMobile(String mobile) {
        Map<String, String> params = new HashMap<String, String>();
        // Same update endpoint as the name change, but with the mobile key alone.
        params.put("mobile", mobile);
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }

    /**
     * 修改qq
     *
     * @param qq
     */
    public Result<CmsUserInfo> submitQq(String qq) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the qq value under its own key; a null argument still goes into the map as a null
        // value.
        params.put("qq", qq);
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }

    /**
     * 修改address
     *
     * @param address
     */
    public Result<CmsUserInfo> submitAddress(String address) {
        Map<String, String> params = new HashMap<String, String>();
        // Like the other single-field updates, the address goes to the shared user-info endpoint
        // and the reply is parsed as a fresh CmsUserInfo.
        params.put("address", address);
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }


    /**
     * 获取收藏的文章列表
     *
     * @param downOffset
     */
    public Result<List<CollectArticleModel>> getCollectArticleList(String downOffset) {
        Map<String, String> params = new HashMap<String, String>();
        // A null offset leaves down_offset out of the request; any other value is sent as given.
        if (downOffset != null) {
            params.put("down_offset", downOffset);
        }
        // Page size is fixed at 10 and sent as text.
        params.put("limit", 10 + "");
        List<CollectArticleModel> articleList = new ArrayList<CollectArticleModel>();
        return new DownloaderTemplate<List<CollectArticleModel>>(mContext).getAppServerData(params, GET_FAVORITE_ARTICLE_LIST, articleList,
                new TypeToken<Result<List<CollectArticleModel>>>() {
                });
    }

    /**
     * Sends family name, mobile, qq and address together but not gender, which only
     * modifyUserGender changes.
     */
    public Result<CmsUserInfo> submitUserInfo(CmsUserInfo cmsUserInfoModel) {
        Map<String, String> params = new HashMap<String, String>();
        // HashMap accepts null values, so a field never set on the model is still put here as a
        // null entry.
        params.put("family_name", cmsUserInfoModel.getFamilyName());
        params.put("mobile", cmsUserInfoModel.getMobile());
        params.put("qq", cmsUserInfoModel.getQq());
        params.put("address", cmsUserInfoModel.getAddress());
        CmsUserInfo userInfo = new CmsUserInfo();
        return new DownloaderTemplate<CmsUserInfo>(mContext).getAppServerData(params, GET_USER_GENDER_STATUS_URL, userInfo,
                new TypeToken<Result<CmsUserInfo>>() {
                });
    }
}
