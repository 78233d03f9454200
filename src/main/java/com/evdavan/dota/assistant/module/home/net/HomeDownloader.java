/*
 * Fetches home-screen data over HTTP and wraps each response in a Result. getUpdataContent sends a
 * service name and four per-category timestamps through DownloaderTemplate, which deserializes the
 * reply into Result<updataModel>. getHomeContent goes through getAppHomeServerData, which gets the
 * raw JSON via the template and the shared Downloader, copies "code" and "msg", and builds a list
 * of HomeContentBean subtypes chosen by each entry's "type" field. Failures show up as error code
 * 1 on the returned Result, not as thrown exceptions. Each method returns the parsed response
 * directly, so a call waits for its request to finish.
 */
package com.evdavan.dota.assistant.module.home.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.ContentResult;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean;
import com.evdavan.dota.assistant.module.home.bean.updataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeDownloader {

    /**
     * Sent as the value of the "service" parameter, not used as an address; the update request
     * itself goes to GET_SIMULATOR_PROIRTETY.
     */
    private static final String GET_UPDATA = "app.hero.is_update";
    private static final String GET_SIMULATOR_PROIRTETY = "http://dtcq.gamesite.example/api/index";
    /**
     * Public so other code can refer to the home-content address; getHomeContent hands it to
     * getAppHomeServerData.
     */
    public static final String GET_HOME_CONTENT = "http://appserver.gamesite.example/dtcq/cms_api/home_content";

    private Context mContext;
    /**
     * Created once in the constructor and reused by every getAppHomeServerData call, both for the
     * error checks on the Result and for the request made through the template; getUpdataContent
     * does not touch it.
     */
    private Downloader mDownloader;
    
    public HomeDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(mContext);
    }
    
    /**
     * Each timestamp goes out under its own parameter name (the team one as "zq_timestamp", the
     * hero-strength one as "hero_strong_timestamp"), so the four arguments must be passed in this
     * order.
     */
    public Result<updataModel> getUpdataContent(String heroUpdataTime, String goodsUpdataTime,
            String heroteamUpdataTime, String herostrongUpdataTime) {
        DownloaderTemplate<updataModel> template = new DownloaderTemplate<updataModel>(mContext);
        // A fresh model is passed to the template alongside the request, giving it an updataModel
        // instance to work with before any response is parsed.
        updataModel model = new updataModel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service", GET_UPDATA);
        params.put("hero_timestamp", heroUpdataTime);
        params.put("goods_timestamp", goodsUpdataTime);
        params.put("zq_timestamp", heroteamUpdataTime);
        params.put("hero_strong_timestamp", herostrongUpdataTime);
        // The anonymous TypeToken subclass keeps the full generic type Result<updataModel> at
        // runtime, which Gson needs to deserialize the nested generic that erasure would otherwise
        // lose.
        Result<updataModel> result = template.getBbsServerData(params, GET_SIMULATOR_PROIRTETY, model,
                new TypeToken<Result<updataModel>>() {});
        return result;
    }
    
    /**
     * Sends no parameters; the whole response shape is handled by getAppHomeServerData.
     */
    public Result<ArrayList<HomeContentBean>> getHomeContent() {
        DownloaderTemplate<ArrayList<HomeContentBean>> template = new DownloaderTemplate<ArrayList<HomeContentBean>>(mContext);
        HashMap<String, String> params = new HashMap<String, String>();
        // The empty map is non-null, so the log line inside getAppHomeServerData prints it as
        // "{}"; the empty list becomes the Result's starting payload.
        Result<ArrayList<HomeContentBean>> result = getAppHomeServerData(params, GET_HOME_CONTENT, new ArrayList<HomeContentBean>(), template);

        return result;
    }


    /**
     * Hand-parses the response instead of letting Gson map it whole, because the "content" array
     * mixes entries whose bean class depends on their "type" value. The flow is: pre-check, fetch
     * the string, log it, check again, then parse code, msg and content in that order.
     */
    public Result<ArrayList<HomeContentBean>> getAppHomeServerData(
            Map<String, String> params,
            String apiUrl,
            ArrayList<HomeContentBean> t,
            DownloaderTemplate<ArrayList<HomeContentBean>> template) {
        // The caller's list t is only the initial payload; on success it is replaced via
        // setContentResult with a newly built list.
        Result<ArrayList<HomeContentBean>> result = new Result<>(t);
        // Nothing is fetched unless this first check on the still-empty Result comes back false;
        // otherwise the Result is returned as constructed.
        if (!mDownloader.checkError(result)) {
            String jsonStr = template.getAppServerResultString(apiUrl, params, mDownloader);
            // Params are optional here, so the log includes them only when a map was given.
            if (params == null) {
                Log.d("接口API:", apiUrl + "\n" + jsonStr);
            } else {
                Log.d("接口API:", apiUrl + "\n" + params.toString() + "\n" + jsonStr);
            }
            // The second check runs on the raw response string; parsing happens only when it also
            // returns false.
            if (!mDownloader.checkError(result, jsonStr)) {
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // Code and msg are copied before the content is parsed, so they stay on the
                    // Result even if a later step throws and sets error code 1.
                    if (object.has("code")) {
                        result.setCode(object.optInt("code"));
                    }
                    if (object.has("msg")) {
                        result.setMsg(object.optString("msg"));
                    }
                    if (object.has("result")) {
                        // optString gives the "result" object's JSON text, which is parsed again;
                        // if "result" is not an object, the JSONObject constructor throws and the
                        // catch below sets error code 1.
                        String tempResult = object.optString("result");
                        JSONObject reObj = new JSONObject(tempResult);
                        // When "content" is missing, the Result keeps only code and msg, with
                        // neither a content list nor an error code set.
                        if (reObj != null && reObj.has("content")) {
                            JSONArray jsonArray = reObj.optJSONArray("content");
                            Gson gson = new Gson();
                            // A missing or empty "content" array counts as a failure and takes the
                            // else branch; a non-empty array always produces a content result,
                            // even if every entry is skipped.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<HomeContentBean> list = new ArrayList<HomeContentBean>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    // The element is read twice: obj only to check "type", objStr
                                    // as the JSON text Gson turns into the chosen bean class.
                                    String objStr = jsonArray.optString(i);
                                    // Entries that are not objects or lack "type" are skipped
                                    // silently. Example: content [{"type":1}, 7, {"type":9},
                                    // {"type":3}] yields a list of two, a HomeGallery and a
                                    // HomeCommon.
                                    if (obj != null && obj.has("type")) {
                                        // The "type" field selects which section bean the entry is parsed into
                                        switch (obj.optInt("type")) {
                                            case 1: {
                                                HomeContentBean homeGallery = gson.fromJson(objStr,HomeContentBean.HomeGallery.class
                                                        );
                                                list.add(homeGallery);
                                                break;
                                            }
                                            case 2: {
                                                HomeContentBean homeFunction = gson.fromJson(objStr,HomeContentBean.Functions.class
                                                        );
                                                list.add(homeFunction);
                                                break;
                                            }
                                            // Types 3, 4 and 5 all parse into HomeCommon, so they
                                            // share one bean shape and differ only in the type
                                            // value they carry.
                                            case 3: {
                                                HomeContentBean homeCommon = gson.fromJson(objStr,HomeContentBean.HomeCommon.class
                                                        );
                                                list.add(homeCommon);
                                                break;
                                            }
                                            case 4: {
                                                HomeContentBean homeCommon = gson.fromJson(objStr,HomeContentBean.HomeCommon.class
                                                        );
                                                list.add(homeCommon);
                                                break;
                                            }
                                            case 5: {
                                                HomeContentBean homeCommon = gson.fromJson(objStr,HomeContentBean.HomeCommon.class
                                                        );
                                                list.add(homeCommon);
                                                break;
                                            }
                                            // Any other type value is dropped without an error,
                                            // leaving the rest of the list intact.
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The list holds entries in the same order as the "content" array,
                                // minus skipped ones.
                                result.setContentResult(new ContentResult<ArrayList<HomeContentBean>>(list));
                            } else {
                                // Error code 1 here marks an empty or missing array; code and msg
                                // set above remain.
                                result.setErrorCode(1);
                            }
                        }

                    }

                } catch (Exception e) {
                    // Any exception during parsing, whether from org.json or from Gson, is turned
                    // into the same error code 1 and the Result is still returned.
                    result.setErrorCode(1);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Sample response in the shape getAppHomeServerData parses: "code", "msg", and
     * "result.content" holding five sections typed 1 to 5, each with a "detail" label and a
     * "datas" array.
     */
    public static final String TEST_DATA = "{\"code\":0,\"msg\":\"\",\"result\":{\"content\":[{\"type\":1,\"detail\":\"头图\",\"datas\":[{\"hero_id\":1,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img.gamesite" +
            ".example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":1,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"},{\"hero_id\":1,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img" +
            ".gamesite.example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":2,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"},{\"hero_id\":55,\"hero_name\":\"某某英雄\",\"article_id\":143946,\"image_path\":\"http://img" +
            ".gamesite.example/www/dtcq/201410/17/1413527968195.jpg\",\"type\":1,\"article_url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html\"}]},{\"type\":2,\"detail\":\"功能 \",\"datas\":[{\"fid\":\"1\",\"has_new\":\"1\",\"title\":\"智能组队\"," +
            "\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"update_time\":145111232323},{\"fid\":\"2\",\"has_new\":\"0 \",\"title\":\"英雄资料\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323},{\"fid\":\"3\",\"has_new\":\"0\",\"title\":\"物品资料\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323},{\"fid\":\"4\",\"has_new\":\"0\",\"title\":\"英雄对比\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323},{\"fid\":\"5 \",\"has_new\":\"0\",\"title\":\"最强阵容\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323},{\"fid\":\"6 \",\"has_new\":\"0 \",\"title\":\"最强英雄\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323},{\"fid\":\"7 \",\"has_new\":\"1 \",\"title\":\"新手入门\",\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"update_time\":145111232323}]},{\"type\":3,\"detail\":\"今日焦点\",\"datas\":[{\"article_id\":143946,\"digest\":\"新闻detail\",\"is_favo\":0,\"pic_url\":\"http://img.gamesite" +
            ".example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"推荐 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":1,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html " +
            "\",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"活动 \",\"time\":1413523440," +
            "\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0," +
            "\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"提醒 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":3,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m" +
            ".html \",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"公告 \"," +
            "\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":4,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_coun\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img" +
            ".gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"推荐 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":1,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html " +
            "\",\"comment_count\":12345}]},{\"type\":4,\"detail\":\"热门资讯 \",\"datas\":[{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345},{\"article_id\":143946," +
            "\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www" +
            ".gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \"," +
            "\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \"" +
            ",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-热门资讯 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite" +
            ".example/dtcq/201410/143946_m.html \",\"comment_count\":12345}]},{\"type\":5,\"detail\":\"精彩视频 \",\"datas\":[{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17" +
            "/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}," +
            "{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg \",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \"," +
            "\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345},{\"article_id\":143946,\"digest\":\"新闻detail \",\"is_favo\":0,\"pic_url\":\"http://img.gamesite.example/www/dtcq/201410/17/1413527968195.jpg " +
            "\",\"post_time\":1413523440,\"tag\":\"App-精彩视频 \",\"time\":1413523440,\"title\":\" 新闻标题 \",\"type\":2,\"url\":\"http://www.gamesite.example/dtcq/201410/143946_m.html \",\"comment_count\":12345}]}]}}";

}
