/*
 * Fetches subscription data from the app server through DownloaderTemplate: the full category
 * list, and the games for one or more categories. Both game methods first reduce their RegistType
 * input to a sub_id string, then share getFindsGames, which sends sub_id, down_offset and limit to
 * the detail endpoint. Each response comes back wrapped in Result and is parsed with a Gson
 * TypeToken built for its payload type.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.GameInfo;
import com.evdavan.dota.assistant.module.searchAndRegist.bean.RegistType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistDownloader {
    private static final String GET_REGISTTYPE_LIST_URL = "http://api.example/dtcq/cms_api/get_subscription_list";
    private static final String GET_SUBSCRIPTION_DETAIL_URL = "http://api.example/dtcq/cms_api/get_subscription_detail";
    private Context mContext;

    public RegistDownloader(Context context) {
        mContext = context;
    }

    /*获取所有订阅分类的信息*/
    public Result<ArrayList<RegistType>> getAllRegistTypes() {
        DownloaderTemplate<ArrayList<RegistType>> template = new DownloaderTemplate<ArrayList<RegistType>>(mContext);
        // The cast gives the null argument a Map type so the call resolves to the Map-taking
        // getAppServerData; the category list request sends no parameters.
        Result<ArrayList<RegistType>> result = template.getAppServerData(
                (Map<String, String>) null, GET_REGISTTYPE_LIST_URL, new ArrayList<RegistType>(),
                new TypeToken<Result<ArrayList<RegistType>>>() {
                });
        return result;
    }

    /*获取某些订阅对应的游戏*/
    public Result<ArrayList<GameInfo>> getRegistTypeGames(List<RegistType> subs, String downOffset, int lenth) {
        // The list form passes downOffset through unchanged, unlike the single-category form
        // below.
        String subIdsStr = getFormatSubIdsString(subs);
        return getFindsGames(subIdsStr, downOffset, lenth);
    }

    /*获取某个订阅对应的游戏*/
    public Result<ArrayList<GameInfo>> getRegistTypeGames(RegistType subInfo, String downOffset, int lenth) {
        // The single-category form sends one less than the given offset: "25" goes out as "24". A
        // null offset stays null, and a non-numeric one throws NumberFormatException.
        String downId = null;
        if (downOffset != null) {
            downId = (Integer.parseInt(downOffset) - 1) + "";
        }

        String subIdsStr = getFormatSubIdsString(subInfo);
        return getFindsGames(subIdsStr, downId, lenth);
    }

    private String getFormatSubIdsString(RegistType sub) {
        // A null category yields an empty sub_id.
        return sub != null ? sub.subId : "";
    }

    /**
     * Joins the ids with commas, then drops the trailing comma: ids "3" and "7" build "3,7," and
     * return "3,7". An empty list leaves length 0, so Math.max keeps substring(0, 0) at ""; a null
     * list also gives "".
     */
    private String getFormatSubIdsString(List<RegistType> subs) {
        String subIdsStr = "";
        if (subs != null) {
            StringBuilder subIds = new StringBuilder();
            for (RegistType sub : subs) {
                subIds.append(sub.subId).append(",");
            }
            int len = subIds.length();
            subIdsStr = subIds.substring(0, Math.max(len - 1, 0));
        }
        return subIdsStr;
    }

    /*根据订阅id获取相应的游戏信息*/
    private Result<ArrayList<GameInfo>> getFindsGames(String subIdStr, String downOffset, int limit) {
        DownloaderTemplate<ArrayList<GameInfo>> template =
                new DownloaderTemplate<ArrayList<GameInfo>>(mContext);
        Map<String, String> paramsClassify = new HashMap<String, String>();
        paramsClassify.put("sub_id", subIdStr);//仅需要一个订阅的话后面不用加逗号
        // The offset may be null here; HashMap keeps the key with a null value.
        paramsClassify.put("down_offset", downOffset);
        paramsClassify.put("limit", limit + "");

        Result<ArrayList<GameInfo>> result = template.getAppServerData(paramsClassify,
                GET_SUBSCRIPTION_DETAIL_URL, new ArrayList<GameInfo>(),
                new TypeToken<Result<ArrayList<GameInfo>>>() {
                });
        return result;
    }
}
