/*
 * Wraps the app server's article endpoints: listing, keyword search, adding and removing a
 * favorite, checking favorite status, and recording a view. Every call except the view call goes
 * through DownloaderTemplate.getAppServerData with a Gson TypeToken and an empty default object.
 * The view call fetches raw text through the shared Downloader and parses it with org.json. Each
 * method builds its own DownloaderTemplate from the stored context. The single Downloader created
 * in the constructor is reused for the error checks of every view call.
 */
package com.evdavan.dota.assistant.module.article.net;

import android.content.Context;

import com.evdavan.dota.assistant.common.net.ContentResult;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.bean.FavoriteStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleDownloader {

    /**
     * 获取文章列表
     */
    private static final String GET_ARTICLE_LIST_URL = "http://appserver.portal.example/dtcq/cms_api/article_list";

    /**
     * 收藏文章
     */
    private static final String ARTICLE_FAVORITE = "http://appserver.portal.example/dtcq/user_api/article_favorite";


    /**
     * 取消收藏
     */
    private static final String CANCEL_ARTICLE_FAVORITE = "http://appserver.portal.example/dtcq/user_api/cancel_article_favorite";

    /**
     * 文章收藏状态
     */
    private static final String ARTICLE_COLLECTED_CHECK = "http://appserver.portal.example/dtcq/user_api/article_collect_status";

    /**
     * 浏览文章
     */
    private static final String ARTICLE_VIEW = "http://appserver.portal.example/dtcq/user_api/view_article";

    /**
     * Context for every DownloaderTemplate that the methods below create.
     */
    private Context mContext;

    /**
     * Shared across calls; only getAppReviewArticleServerData uses it, for its error checks and
     * its raw request.
     */
    private Downloader mDownloader;

    public ArticleDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(context);
    }

    /**
     * Keyword search against the same list URL as getArticleList. It sends keywords, limit and the
     * optional down_offset, and leaves out tag and article_category_id.
     */
    public Result<ArrayList<ArticleModel>> searchArticleList(String keywords, String downOffset, int limit) {
        DownloaderTemplate<ArrayList<ArticleModel>> downloaderTemplate = new DownloaderTemplate<ArrayList<ArticleModel>>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        // A null offset leaves down_offset out of the request.
        if (downOffset != null) {
            params.put("down_offset", downOffset);
        }
        // limit is sent as decimal text, so 20 becomes "20".
        params.put("limit", String.valueOf(limit));
        params.put("keywords", keywords);


        Result<ArrayList<ArticleModel>> result = downloaderTemplate.getAppServerData(params, GET_ARTICLE_LIST_URL, new ArrayList<ArticleModel>(),
                new com.google.gson.reflect.TypeToken<Result<ArrayList<ArticleModel>>>() {
                });
        return result;


    }


    public Result<ArrayList<ArticleModel>> getArticleList(String tag, String downOffset, int limit, String article_category_id) {
        DownloaderTemplate<ArrayList<ArticleModel>> downloaderTemplate = new DownloaderTemplate<ArrayList<ArticleModel>>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        if (downOffset != null) {
            params.put("down_offset", downOffset);
        }
        params.put("limit", String.valueOf(limit));
        // tag and article_category_id are put into the map even when null.
        params.put("tag", tag);
        params.put("article_category_id", article_category_id);


        Result<ArrayList<ArticleModel>> result = downloaderTemplate.getAppServerData(params, GET_ARTICLE_LIST_URL, new ArrayList<ArticleModel>(),
                new com.google.gson.reflect.TypeToken<Result<ArrayList<ArticleModel>>>() {
                });
        return result;
    }

    /**
     * 收藏文章
     */
    public Result<ArticleModel> articleFavorite(String article_id) {
        DownloaderTemplate<ArticleModel> downloaderTemplate = new DownloaderTemplate<ArticleModel>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", article_id);

        // The response is parsed into an ArticleModel, with an empty one passed as the default
        // next to the TypeToken.
        Result<ArticleModel> result = downloaderTemplate.getAppServerData(params, ARTICLE_FAVORITE, new ArticleModel(),
                new com.google.gson.reflect.TypeToken<Result<ArticleModel>>() {
                });
        return result;
    }

    /**
     * Same request shape as articleFavorite, sent to the cancel URL.
     */
    public Result<ArticleModel> cancelArticleFavorite(String article_id) {
        DownloaderTemplate<ArticleModel> downloaderTemplate = new DownloaderTemplate<ArticleModel>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", article_id);

        Result<ArticleModel> result = downloaderTemplate.getAppServerData(params, CANCEL_ARTICLE_FAVORITE, new ArticleModel(),
                new com.google.gson.reflect.TypeToken<Result<ArticleModel>>() {
                });
        return result;
    }

    public Result<FavoriteStatus> articleFavoriteStatus(String article_id) {
        DownloaderTemplate<FavoriteStatus> downloaderTemplate = new DownloaderTemplate<FavoriteStatus>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", article_id);

        // Content is a FavoriteStatus whose boolean comes from JSON key status; a missing key
        // leaves it false.
        Result<FavoriteStatus> result = downloaderTemplate.getAppServerData(params, ARTICLE_COLLECTED_CHECK, new FavoriteStatus(),
                new com.google.gson.reflect.TypeToken<Result<FavoriteStatus>>() {
                });
        return result;
    }


    public Result<Integer> reviewArticle(String article_id) {
        DownloaderTemplate<Integer> downloaderTemplate = new DownloaderTemplate<Integer>(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("article_id", article_id);
        // The template here only supplies getAppServerResultString; getAppReviewArticleServerData
        // does the parsing.
        Result<Integer> result = getAppReviewArticleServerData(params, ARTICLE_VIEW, downloaderTemplate);
        return result;
    }

    /**
     * Posts params to apiUrl and builds a Result<Integer> from code, msg and result.ticket_count.
     * Example: {"code":0,"msg":"SUCCESS","result":{"ticket_count":3}} gives code 0, msg SUCCESS
     * and content 3.
     */
    public Result<Integer> getAppReviewArticleServerData(Map<String, String> params, String apiUrl, DownloaderTemplate<Integer> t) {
        String jsonStr;

        Result<Integer> result = new Result<Integer>();
        // When checkError returns true before the request, nothing is sent and the Result is
        // returned as checkError left it.
        if (!mDownloader.checkError(result)) {
            jsonStr = t.getAppServerResultString(apiUrl, params, mDownloader);

            // Parsing runs only when the check on the response text returns false.
            if (!mDownloader.checkError(result, jsonStr)) {
                try {


                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("code")) {
                        result.setCode(object.optInt("code"));
                    }

                    if (object.has("msg")) {
                        result.setMsg(object.optString("msg"));
                    }
                    // If result is absent, no content is set. If it is present but not an object,
                    // the nested parse throws and the catch handles it.
                    if (object.has("result")) {
                        String tempResult = object.optString("result");
                        JSONObject reObj = new JSONObject(tempResult);
                        if (reObj != null && reObj.has("ticket_count")) {
                            // optInt returns 0 when the value is not a number.
                            int ticket_count = reObj.optInt("ticket_count");

                            result.setContentResult(new ContentResult<Integer>(ticket_count));
                        } else {
                            // Unlike postComment, a result object without ticket_count still
                            // yields content 0; for example, {"result":{}} gives 0.
                            result.setContentResult(new ContentResult<Integer>(0));
                        }

                    }


                } catch (Exception e) {
                    // A parse failure sets errorCode to 1, and any code or msg set before the
                    // failure stays.
                    result.setErrorCode(1);
                    e.printStackTrace();
                }

            }
        }
        return result;
    }


}
