/*
 * Client for the welfare, lottery and shop requests. Each method puts its query values into a
 * string map, creates a new DownloaderTemplate for the call and returns that template's Result.
 * App-server URLs go through getAppServerData, while the BBS calls go to index.php through
 * getBbsServerData, with a "module" value choosing the operation. Every call also passes an empty
 * instance of the expected type and an anonymous TypeToken, which keeps the generic Result<T> type
 * available to Gson at runtime.
 */
package com.evdavan.dota.assistant.module.welfare.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.welfare.bean.ExchangeResult;
import com.evdavan.dota.assistant.module.welfare.bean.Lottery;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareShopModelWraper;
import com.evdavan.dota.assistant.module.welfare.ui.WelfareUrlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopDownloader {
    /**
     * App-server endpoints; the BBS calls build their URL from BBS_DOMAIN_URL plus "index.php".
     */
    private static final String GET_CDKEY_DETAIL = "http://appserver.example/dtcq/cms_api/welfare_detail";
    private static final String GET_LOTTERY_STATUS_URL="http://appserver.example/dtcq/user_api/get_lottery";
    private static final String GET_CDKEY_LIST_URL = "http://appserver.example/dtcq/cms_api/welfare_list";
    private static final String GET_WELFARE_URL = "http://appserver.example/dtcq/cms_api/welfare_url";
    private static final String BBS_DOMAIN_URL = "http://bbs.example/api/app/";
    private Context mContext;
    private Downloader mDownloader;

    public ShopDownloader(Context ctx) {
        mContext = ctx;
        mDownloader = new Downloader(mContext);
    }
    
    /**
     * Sends a null parameter map and parses the reply into a WelfareUrlBean.
     */
    public Result<WelfareUrlBean> getWelfareUrl() {
        DownloaderTemplate<WelfareUrlBean> template = new DownloaderTemplate<WelfareUrlBean>(mContext);
        Result<WelfareUrlBean> result = template.getAppServerData(null, GET_WELFARE_URL, new WelfareUrlBean(),
                new TypeToken<Result<WelfareUrlBean>>() {
                });
        return result;
    }

    /**
     * The offset goes through as given and num as its decimal string, so getCdkeyList("0", 20)
     * sends down_offset=0 and limit=20.
     */
    public Result<ArrayList<WelfareCdkeyDetail>> getCdkeyList(String offset,int num) {
        DownloaderTemplate<ArrayList<WelfareCdkeyDetail>> template = new DownloaderTemplate<ArrayList<WelfareCdkeyDetail>>(mContext);
        ArrayList<WelfareCdkeyDetail> list = new ArrayList<WelfareCdkeyDetail>();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("down_offset", offset);
        paramsMap.put("limit", String.valueOf(num));
        Result<ArrayList<WelfareCdkeyDetail>> result = template.getAppServerData(paramsMap, GET_CDKEY_LIST_URL, list,
                new TypeToken<Result<ArrayList<WelfareCdkeyDetail>>>() {
                });
        return result;
    }
    /**
     * The BBS list names its page size "count" rather than "limit"; getShopList("40", 10) sends
     * module=welfarelist, down_offset=40 and count=10.
     */
    public Result<WelfareShopModelWraper> getShopList(String offset, int num) {
        DownloaderTemplate<WelfareShopModelWraper> template = new DownloaderTemplate<WelfareShopModelWraper>(mContext);
        WelfareShopModelWraper list = new WelfareShopModelWraper();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("module", "welfarelist");
        paramsMap.put("down_offset", offset);
        paramsMap.put("count", String.valueOf(num));
        Result<WelfareShopModelWraper> result = template.getBbsServerData(paramsMap, BBS_DOMAIN_URL + "index.php", list,
                new TypeToken<Result<WelfareShopModelWraper>>() {
                });
        return result;
    }

    /**
     * When goodsId is null, welfare_id is left out and the request carries an empty map rather
     * than null.
     */
    public Result<Lottery> getLotteryStatus(String goodsId){
        HashMap<String, String> paramsMap=new HashMap<String, String>();
        if(goodsId!=null){
            paramsMap.put("welfare_id", goodsId);
        }
        DownloaderTemplate<Lottery> mDownloaderTemplate=new DownloaderTemplate<Lottery>(mContext);
        Result<Lottery> result=mDownloaderTemplate.getAppServerData(paramsMap, GET_LOTTERY_STATUS_URL, new Lottery(), new TypeToken<Result<Lottery>>() {});
        return result;
    }
    
    /**
     * Unlike getLotteryStatus, this always puts welfare_id, even when welfareId is null.
     */
    public Result<WelfareCdkeyDetail> getCdkeyDetail(String welfareId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("welfare_id", welfareId);
        DownloaderTemplate<WelfareCdkeyDetail> template = new DownloaderTemplate<WelfareCdkeyDetail>(mContext);
        return template.getAppServerData(paramsMap, GET_CDKEY_DETAIL, new WelfareCdkeyDetail(), new TypeToken<Result<WelfareCdkeyDetail>>(){});
    }

    /**
     * Sends the contact fields with module joinkeywelfare; cmsUserInfoModel must be non-null,
     * because each getter is called on it directly.
     */
    public Result<ExchangeResult> exchangeWelfare(String welfareId, CmsUserInfo cmsUserInfoModel) {
    	Map<String,String> paramsMap=new HashMap<String,String>();
    	paramsMap.put("module", "joinkeywelfare");
    	paramsMap.put("welfare_id", welfareId);
    	paramsMap.put("qq", cmsUserInfoModel.getQq());
    	paramsMap.put("address",cmsUserInfoModel.getAddress());
    	paramsMap.put("mobile", cmsUserInfoModel.getMobile());
    	paramsMap.put("name", cmsUserInfoModel.getFamilyName());
        DownloaderTemplate<ExchangeResult> template = new DownloaderTemplate<ExchangeResult>(mContext);
        return template.getBbsServerData(paramsMap, BBS_DOMAIN_URL + "index.php", new ExchangeResult(),
                new TypeToken<Result<ExchangeResult>>() {
                });
    }
    
}
