/*
 * Runs a keyword search on the app server: getResult puts key, down_offset and limit into a
 * parameter map and hands it, together with the search endpoint, to DownloaderTemplate. The
 * template returns the matching games as a Result, parsed with the TypeToken given here.
 */
package com.evdavan.dota.assistant.module.searchAndRegist.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.GameInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultDownloader {

    private static final String GET_SEARCH_REULT_URL = "http://api.example/dtcq/cms_api/search";
    private Context mContext;

    public SearchResultDownloader(Context context) {
        mContext = context;
    }

    /**
     * @param num 每次请求下载的个数
     */
    public Result<ArrayList<GameInfo>> getResult(String key, String downOffest, int num) {
        HashMap<String, String> params = new HashMap<String, String>();// 搜索条件的参数
        params.put("key", key);
        // The offset is sent exactly as given; unlike RegistDownloader's single-category call, it
        // is not decremented.
        params.put("down_offset", downOffest);
        // The row count is sent as text, so 20 becomes "20".
        params.put("limit", String.valueOf(num));

        DownloaderTemplate<ArrayList<GameInfo>> template = new DownloaderTemplate<ArrayList<GameInfo>>(mContext);//为了获取响应实体
        Result<ArrayList<GameInfo>> result = template.getAppServerData(params, GET_SEARCH_REULT_URL,
                new ArrayList<GameInfo>(), new TypeToken<Result<ArrayList<GameInfo>>>() {
                });
        return result;
    }
}
