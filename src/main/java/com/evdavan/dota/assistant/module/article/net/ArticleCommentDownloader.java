/*
 * Talks to the app server's comment endpoints. getCommentList pages through an article's comments
 * using DownloaderTemplate's Gson parsing, and postComment submits a comment and parses the reply
 * by hand with org.json. Both use the context given at construction. postComment also uses the
 * Downloader built in the constructor, which checks for errors before and after the request. Each
 * response carries code, msg and result; for a post, result may hold a ticket_count that becomes
 * the Result's content.
 */
package com.evdavan.dota.assistant.module.article.net;

import android.content.Context;

import com.evdavan.dota.assistant.common.net.ContentResult;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.ArticleComment;
import com.evdavan.dota.assistant.module.home.bean.updataModel;
import com.evdavan.dota.assistant.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ArticleCommentDownloader {

    /**
     * 获取评论列表
     */
    public static final String GET_COMMENT_LIST = "http://appserver.portal.example/dtcq/cms_api/comment_list";

    /**
     * 提交评论
     */
    public static final String COMMENT_POST = "http://appserver.portal.example/dtcq/user_api/commit_comment";

    private Context mContext;

    private Downloader mDownloader;



    public ArticleCommentDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(context);
    }


    public Result<ArrayList<ArticleComment>> getCommentList(String articleId, String downOffset) {
        DownloaderTemplate<ArrayList<ArticleComment>> downloaderTemplate = new DownloaderTemplate<ArrayList<ArticleComment>>(mContext);
        Map<String, String> params = new HashMap<String, String>();

        // down_offset is sent only when non-null, so a null offset omits it. article_id is always
        // sent; a null articleId becomes the text "null" through String.valueOf.
        if (downOffset != null) {
            params.put("down_offset", downOffset);
        }
        params.put("article_id", String.valueOf(articleId));


        // The TypeToken keeps the generic list type through erasure so that Gson can build
        // ArticleComment items.
        Result<ArrayList<ArticleComment>> result = downloaderTemplate.getAppServerData(params, GET_COMMENT_LIST, new ArrayList<ArticleComment>(),
                new com.google.gson.reflect.TypeToken<Result<ArrayList<ArticleComment>>>() {
                });
        return result;
    }

    /**
     * Returns a Result whose content, when set, is the server's ticket_count. reply_user_id is
     * optional; the other four values are put into the map even when null.
     */
    public Result<Integer> postComment(String articleId, String replay_user_id, String reply_content, String reply_nickName, String articleUrl) {
        DownloaderTemplate<updataModel> downloaderTemplate = new DownloaderTemplate<updataModel>(mContext);
        Map<String, String> params = new HashMap<String, String>();


        params.put("article_id", articleId);
        // Added only when StringUtil.isNullOrEmpty returns false for it.
        if (!StringUtil.isNullOrEmpty(replay_user_id)) {
            params.put("reply_user_id", replay_user_id);
        }

        params.put("reply_content", reply_content);
        params.put("nickname", reply_nickName);
        params.put("article_url", articleUrl);

        String jsonStr;


        Result<Integer> result = new Result<Integer>();
        // Check on the shared Downloader before any request. When it returns true, nothing is sent
        // and the Result is returned as checkError left it.
        if (!mDownloader.checkError(result)) {
            jsonStr = downloaderTemplate.getAppServerResultString(COMMENT_POST, params, mDownloader);

            // Second check, this time on the raw response text; parsing runs only when it returns
            // false.
            if (!mDownloader.checkError(result, jsonStr)) {
                try {


                    JSONObject object = new JSONObject(jsonStr);
                    if (object.has("code")) {
                        result.setCode(object.optInt("code"));
                    }

                    if (object.has("msg")) {
                        result.setMsg(object.optString("msg"));
                    }
                    // optString turns the nested result back into text, which is then parsed
                    // again. If result is not a JSON object, the parse throws and the catch below
                    // handles it.
                    if (object.has("result")) {
                        String tempResult = object.optString("result");
                        JSONObject reObj = new JSONObject(tempResult);
                        // Without ticket_count no content is set here. optInt falls back to 0 for
                        // a non-numeric value. Example: {"result":{"ticket_count":3}} yields
                        // content 3.
                        if (reObj != null && reObj.has("ticket_count")) {
                            int ticket_count = reObj.optInt("ticket_count", 0);

                            result.setContentResult(new ContentResult<Integer>(ticket_count));
                        }

                    }


                } catch (Exception e) {
                    // Any parse failure sets errorCode to 1, while the code and msg already read
                    // stay on the Result.
                    result.setErrorCode(1);
                    e.printStackTrace();
                }

            }
        }
        return result;


    }


    /**
     * Sample comment-list response using the code/msg/result envelope, holding a content array and
     * a down_offset.
     */
    public static final String test = "{\"code\":0,\"msg\":\"SUCCESS\",\"result\":{\"content\":[{\"comment _id\":\"123\",\"user _id\":\"321\",\"user _nickname\":\"nickname_dddd\",\"user _pic\":\"http://www.portal.example\",\"content\":\"dddddddddddddddddddddddddddddddd\"},{\"comment _id\":\"124\",\"user _id\":\"321\",\"user _nickname\":\"nickname_cccc\",\"user _pic\":\"http://www.portal.example\",\"content\":\"cccccccccccccccccccc\"},{\"comment _id\":\"125\",\"user _id\":\"321\",\"user _nickname\":\"nickname_bbbbbb\",\"user _pic\":\"http://www.portal.example\",\"content\":\"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb\"},{\"comment _id\":\"126\",\"user _id\":\"321\",\"user _nickname\":\"nickname_aaaa\",\"user _pic\":\"http://www.portal.example\",\"content\":\"aaaaaaaaaaaaaaaaaaaaaaaa\"},{\"comment _id\":\"127\",\"user _id\":\"321\",\"user _nickname\":\"nickname_adfasdf\",\"user _pic\":\"http://www.portal.example\",\"content\":\"adfasdfadfasdfadfasdfadfasdfadfasdfadfasdf\"},{\"comment _id\":\"128\",\"user _id\":\"321\",\"user _nickname\":\"nickname_sdfasdf\",\"user _pic\":\"http://www.portal.example\",\"content\":\"sdfasdfsdfasdfsdfasdfsdfasdfsdfasdfsdfasdf\"},{\"comment _id\":\"129\",\"user _id\":\"321\",\"user _nickname\":\"nickname_aasdfasdf\",\"user _pic\":\"http://www.portal.example\",\"content\":\"aasdfasdfaasdfasdfaasdfasdfaasdfasdfaasdfasdf\"}],\"down_offset\":11111}}";

    /**
     * Sample post response with code 0, msg SUCCESS and ticket_count 3, which postComment's
     * parsing turns into content 3.
     */
    public static final String postresult = "{\"code\":0,\"msg\":\"SUCCESS\",\"result\":{\"ticket_count\":3}}";
}
