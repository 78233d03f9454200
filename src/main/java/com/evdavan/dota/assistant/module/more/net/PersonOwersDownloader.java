/*
 * Wraps the requests for the "my" page. Sign-in, message list and prize list go to the app server,
 * while the welfare list and new-reply check go to the forum endpoint with a module parameter.
 * Every method builds a fresh DownloaderTemplate from the stored Context and passes it the request
 * params, an empty instance of the expected type and a Gson TypeToken. It then returns the Result
 * the template produces. No state is kept between calls beyond the Context.
 */
package com.evdavan.dota.assistant.module.more.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.more.bean.CheckNewReply;
import com.evdavan.dota.assistant.module.more.bean.MessageBean;
import com.evdavan.dota.assistant.module.more.bean.MyCdkeyInfo;
import com.evdavan.dota.assistant.module.more.bean.MyWelfateInfoWraper;
import com.evdavan.dota.assistant.module.more.ui.MoreFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的 网络请求
 *
 */
public class PersonOwersDownloader {
    private static final String GET_SIGN_URL = "https://appserver.portal.example/dtcq/user_api/user_sign_in";
    /**
     * 获取消息列表URL
     */
    private static final String GET_MESSAGE_URL = "https://appserver.portal.example/dtcq/user_api/new_msg_list";
    private static final String GET_MYCDKEYS_URL = "https://appserver.portal.example/dtcq/user_api/get_user_prize";

    private Context mContext;

    public PersonOwersDownloader(Context context) {
        mContext = context;
    }

    /**
     * 请求 签到
     */
    public Result<MoreFragment.SignTaskBean> getSign() {
        // Passes null instead of a params map, unlike getMyCDKeys, which sends an empty one.
        return new DownloaderTemplate<MoreFragment.SignTaskBean>(mContext)
                .getAppServerData(null, GET_SIGN_URL,
                        new MoreFragment.SignTaskBean(),
                        new TypeToken<Result<MoreFragment.SignTaskBean>>() {
                        });
    }

    /**
     * 获取消息列表
     */
    public Result<List<MessageBean>> getMessageList() {
        // Same pattern; the TypeToken records List<MessageBean> so Gson builds MessageBean
        // elements instead of untyped maps.
        return new DownloaderTemplate<List<MessageBean>>(mContext)
                .getAppServerData(null, GET_MESSAGE_URL, new ArrayList<MessageBean>(),
                        new TypeToken<Result<List<MessageBean>>>() {
                        });
    }

    /**
     * 获取CDKEY列表
     */
    public Result<ArrayList<MyCdkeyInfo>> getMyCDKeys() {
        Map<String, String> params = new HashMap<String, String>();
        ArrayList<MyCdkeyInfo> cdkeyList = new ArrayList<MyCdkeyInfo>();
        return new DownloaderTemplate<ArrayList<MyCdkeyInfo>>(
                mContext).getAppServerData(params, GET_MYCDKEYS_URL, cdkeyList,
                new TypeToken<Result<ArrayList<MyCdkeyInfo>>>() {
                });

    }

    /**
     * 获取实物列表
     */
    public Result<MyWelfateInfoWraper> getMyWelfareList() {
        Map<String, String> params = new HashMap<String, String>();
        // The forum endpoint is shared, so the module value selects the action; limit asks for 10
        // entries.
        params.put("module", "mywelfare");
        params.put("limit", "10");
        MyWelfateInfoWraper welfareWrapper = new MyWelfateInfoWraper();
        return new DownloaderTemplate<MyWelfateInfoWraper>(mContext)
                .getBbsServerData(params, "https://bbs.portal.example/api/app/index.php", welfareWrapper,
                        new TypeToken<Result<MyWelfateInfoWraper>>() {
                        });
    }

    /**
     * 检查是否有新回复
     */
    public Result<CheckNewReply> checkNewReply() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the module key is sent here; the reply is parsed into CheckNewReply.
        params.put("module", "checknewreply");
        return new DownloaderTemplate<CheckNewReply>(mContext)
                .getBbsServerData(params, "https://bbs.portal.example/api/app/index.php", new CheckNewReply(),
                        new TypeToken<Result<CheckNewReply>>() {
                        });

    }

}
