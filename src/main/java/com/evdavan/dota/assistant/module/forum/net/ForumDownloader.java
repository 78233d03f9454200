/*
 * Builds the request parameters for each forum API call and reshapes the replies into Result
 * objects for callers. Most methods fill a parameter map and hand it, with a module URL, an empty
 * payload object and a Gson TypeToken, to a new DownloaderTemplate's getBbsServerData. The list
 * methods then copy code, error code, message, down offset and the payload's list into a Result
 * typed for the caller. getCommentList instead fetches the raw string and decodes it with
 * ForumDecoder, using the shared Downloader to check for errors before and after the request.
 * uploadAttachmentImage sends a multipart upload through UploadPhoto and parses the reply with
 * JsonHelper.
 */
package com.evdavan.dota.assistant.module.forum.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.CommonUrlParam;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.JsonHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.forum.bean.BaseBbsResult;
import com.evdavan.dota.assistant.module.forum.bean.CollectPost;
import com.evdavan.dota.assistant.module.forum.bean.CollectPostsWraper;
import com.evdavan.dota.assistant.module.forum.bean.MyPostWraper;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.bean.PostCollector;
import com.evdavan.dota.assistant.module.forum.bean.PostDetail;
import com.evdavan.dota.assistant.module.forum.bean.PostListWraper;
import com.evdavan.dota.assistant.module.forum.bean.PublishPostResult;
import com.evdavan.dota.assistant.module.forum.bean.QuoteContent;
import com.evdavan.dota.assistant.module.forum.bean.ReplyPostResult;
import com.evdavan.dota.assistant.module.forum.bean.UploadPhotoResult;
import com.evdavan.dota.assistant.module.forum.ui.UploadPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumDownloader {
    /**
     * Values sent as "ordertype" by getCommentList: "0" when sortASC is true, "1" otherwise.
     */
    private final String ORDER_TYPE_DESC = "1";
    private final String ORDER_TYPE_ASC = "0";

    /**
     * Sent as "apptype" with every new thread from publishPost.
     */
    private final String APP_NAME = "dtcqzs";
    /**
     * Each module URL below selects the server action through its query string, while
     * getCollectPostsList and getMyPosts instead put "module" into the parameter map and post to
     * the bare index.php.
     */
    private final String GET_POST_LIST_URL = "http://bbs.forum.example/api/forumapp/index.php?module=forumdisplayflow";
    private final String GET_UPLOAD_PHOTO_URL = "http://bbs.forum.example/api/forumapp/index.php?module=forumupload";
    private final String GET_PUBLISH_POST_URL = "http://bbs.forum.example/api/forumapp/index.php?module=newthread";
    private final String GET_POST_DETAIL_URL = "http://bbs.forum.example/api/forumapp/index.php?module=viewthreadflow";
    private final String GET_REPLY_NOTICE = "http://bbs.forum.example/api/forumapp/index.php?module=getreplycontent";
    private final String GET_REPLY_POST = "http://bbs.forum.example/api/forumapp/index.php?module=sendreply";
    /**   收藏帖子   */
    private final String GET_COLLECT_POST = "http://bbs.forum.example/api/forumapp/index.php?module=favthread";
    /**   取消收藏   */
    private final String GET_CANCEL_COLLECT_POST = "http://bbs.forum.example/api/forumapp/index.php?module=canfavthread";
    /**   判断帖子是否被收藏   */
    private final String GET_POST_IS_COLLECTED = "http://bbs.forum.example/api/forumapp/index.php?module=checkfavthread";

    /** 获取用户的帖子  */
    private final String GET_USER_POST = "http://bbs.forum.example/api/forumapp/index.php?module=userthreadflow";
    /**
     * 同步论坛昵称
     */
    private final String SYNC_BBS_NICKNAME = "http://bbs.forum.example/api/forumapp/index.php?module=updateuserinfo";

    private Context mContext;
    /**
     * Used only by getCommentList, for both error checks and the raw request, while the other
     * methods build their own DownloaderTemplate per call.
     */
    private Downloader mDownloader;
    public ForumDownloader(Context context){
        mContext = context;
        mDownloader = new Downloader(mContext);
    }

    /**
     * downOffset is the paging cursor from a previous Result. isTopPost picks "sticky" or
     * "nosticky" for "ac", so pinned and normal threads are separate requests.
     */
    public Result<List<Post>> getPostList(String fid, int page, String downOffset, boolean isTopPost) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fid", fid);
        paramsMap.put("getchildforum", "true");
        paramsMap.put("downoffset", downOffset);
        if (isTopPost) {
            paramsMap.put("ac", "sticky");
        } else {
            paramsMap.put("ac", "nosticky");
        }

        DownloaderTemplate<PostListWraper> downloaderTemplate = new DownloaderTemplate<PostListWraper>(mContext);
        Result<PostListWraper> result = downloaderTemplate.getBbsServerData(
                paramsMap,
                GET_POST_LIST_URL,
                new PostListWraper(),
                new TypeToken<Result<PostListWraper>>() {
                }
        );

        // Header fields are copied even on failure. The list and total are replaced only when a
        // payload came back, otherwise listResult keeps the empty ArrayList it was built with.
        Result<List<Post>> listResult = new Result<List<Post>>(new ArrayList<Post>());
        listResult.setCode(result.getCode());
        listResult.setErrorCode(result.getErrorCode());
        listResult.setMsg(result.getMsg());
        if (result.getResult()!=null){
            listResult.setResult(result.getResult().posts);
            listResult.setTotal(result.getResult().getTotalNumber());
        }
        listResult.setDownOffset(result.getDownOffset());
        return listResult;
    }

    /**
     * A null downOffset is sent as an empty string, and the page size is fixed at 10.
     */
    public Result<List<CollectPost>> getCollectPostsList(Context context, String downOffset, List<String> favfids) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("module", "myfavthreadflow");
        if (downOffset == null){
            downOffset = "";
        }
        params.put("downoffset", downOffset);
        params.put("count", "10");
        StringBuilder favfidsString = new StringBuilder();
        // Each id is followed by a comma, so ["3","7"] is sent as "3,7," and a null or empty list
        // is sent as "".
        if (favfids != null && favfids.size() > 0){
            for (String favfid : favfids){
                favfidsString.append(favfid).append(",");
            }
        }
        params.put("favfids", favfidsString.toString());

        DownloaderTemplate<CollectPostsWraper> downloaderTemplate = new DownloaderTemplate<CollectPostsWraper>(mContext);
        Result<CollectPostsWraper> result = downloaderTemplate.getBbsServerData(params, "http://bbs.forum.example/api/forumapp/index.php", new CollectPostsWraper(), new TypeToken<Result<CollectPostsWraper>>(){});

        Result<List<CollectPost>> listResult = new Result<List<CollectPost>>(new ArrayList<CollectPost>());
        listResult.setCode(result.getCode());
        listResult.setErrorCode(result.getErrorCode());
        listResult.setMsg(result.getMsg());
        // Unlike getPostList, a missing payload sets the list to null here, and pageNumber falls
        // back to 0.
        listResult.setResult( (result.getResult() != null) ? result.getResult().collectPosts : null );
        listResult.setDownOffset(result.getDownOffset());
        listResult.setPageNumber((result.getResult() != null) ? result.getResult().pageNumber : 0);
        return listResult;
    }

    /**
     * Returns the new attachment id, or -1 when the reply is empty, its error code is not 0, or it
     * has no payload. The id is meant to be passed in the aids list of publishPost or replyPost.
     */
    public int uploadAttachmentImage(String path) {
        int aid = -1;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        UploadPhoto uploadPost = new UploadPhoto();
        // The file at path is sent under the form field "Filedata", with whatever common forum
        // parameters addForumCommonParams adds to the empty map.
        String resultString = uploadPost.getResultContentWithMultiFormData(GET_UPLOAD_PHOTO_URL, CommonUrlParam.addForumCommonParams(mContext, paramsMap), "Filedata", path);
        if (!TextUtils.isEmpty(resultString)) {
            Result<UploadPhotoResult> result;
            result = JsonHelper.getResult(resultString, new TypeToken<Result<UploadPhotoResult>>() {
            });
            if (result.getErrorCode() == 0) {
                if (result.getResult() != null) {
                    aid = Integer.parseInt(result.getResult().aid);
                }
            }
        }
        return aid;
    }


    public Result<PublishPostResult> publishPost(Context context, String fid, String subject, String message, ArrayList<Integer> aids) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fid", fid);
        paramsMap.put("subject", subject);
        paramsMap.put("message", message);
        paramsMap.put("apptype", APP_NAME);
        // Current time in whole seconds, so 12345678 ms is sent as "12345".
        paramsMap.put("postting", Long.toString(System.currentTimeMillis() / 1000L));

        // Each aid becomes its own key holding the aid as value, so aid 42 gives
        // "attachnew[42][description]" = "42". Duplicate aids collapse into one map entry.
        if (aids != null && !aids.isEmpty()) {
            for (int i = 0; i < aids.size(); i++) {
                paramsMap.put(String.format("attachnew[%d][description]", aids.get(i)), Integer.toString(aids.get(i)));
            }
        }

        DownloaderTemplate<PublishPostResult> downloaderTemplate = new DownloaderTemplate<PublishPostResult>(mContext);
        Result<PublishPostResult> result = downloaderTemplate.getBbsServerData(paramsMap, GET_PUBLISH_POST_URL, new PublishPostResult(), new TypeToken<Result<PublishPostResult>>(){});

        return result;
    }

    /**
     * Returns a Result whose PostDetail is filled by ForumDecoder. Any decoding exception is
     * caught here and turned into error code 1, so the caller always gets a Result back.
     */
    public Result<PostDetail> getCommentList(String postId, String currentDownOffset, boolean sortASC, boolean isOnlyAuthor, int authorId) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tid", postId);
        paramsMap.put("downoffset", currentDownOffset);
        if (sortASC) {
            paramsMap.put("ordertype", ORDER_TYPE_ASC);
        } else {
            paramsMap.put("ordertype", ORDER_TYPE_DESC);
        }

        // authorid is sent only when isOnlyAuthor is set, for example authorId 5 becomes "5".
        // Without it the server gets no author filter.
        if (isOnlyAuthor) {
            paramsMap.put("authorid", "" + authorId);
        }

        Result<PostDetail> result = new Result<PostDetail>(new PostDetail());

        // The first check runs on the empty Result before any request. The request is made only
        // when checkError returns false.
        if (!mDownloader.checkError(result)){
            DownloaderTemplate<PostDetail> dt = new DownloaderTemplate<PostDetail>(mContext);
            String resultString = dt.getBbsServerResultString(GET_POST_DETAIL_URL, paramsMap, mDownloader);
            Log.d("result", resultString);
            // Decoding runs only when the second check, given the response text, also returns
            // false. Otherwise the Result holds whatever the check recorded on it.
            if (!mDownloader.checkError(result, resultString)){
                try {
                    ForumDecoder.decoderPostDetail(mContext, resultString, result);
                }catch (Exception e){
                    result.setErrorCode(1);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * pid is sent as "repquote", the post being quoted. The returned QuoteContent supplies the
     * Notice that replyPost expects.
     */
    public Result<QuoteContent> getReplyNotice(int tid, int pid) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tid", Integer.toString(tid));
        paramsMap.put("repquote", Integer.toString(pid));

        DownloaderTemplate<QuoteContent> downloaderTemplate = new DownloaderTemplate<QuoteContent>(mContext);
        Result<QuoteContent> result = downloaderTemplate.getBbsServerData(paramsMap, GET_REPLY_NOTICE, new QuoteContent(), new TypeToken<Result<QuoteContent>>() {});
        return result;
    }

    public Result<ReplyPostResult> replyPost(int tid, String title, String content, QuoteContent.Notice noticeItem, ArrayList<Integer> aids) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tid", Integer.toString(tid));
        paramsMap.put("subject", title);
        paramsMap.put("message", content);
        paramsMap.put("postting", Long.toString(System.currentTimeMillis() / 1000L));
        // The five quote fields are sent only when replying to a specific post. A null noticeItem
        // posts a plain reply to the thread.
        if (noticeItem != null) {
            paramsMap.put("noticeauthor", noticeItem.noticeAuthor);
            paramsMap.put("noticetrimstr", noticeItem.noticeTrimStr);
            paramsMap.put("noticeauthormsg", noticeItem.noticeAuthorMsg);
            paramsMap.put("reppid", noticeItem.reppid);
            paramsMap.put("reppost", noticeItem.reppost);
        }
        // Same attachment key scheme as publishPost, with aids taken from uploadAttachmentImage.
        if (aids != null && !aids.isEmpty()) {
            for (int i = 0; i < aids.size(); i++) {
                paramsMap.put(String.format("attachnew[%d][description]", aids.get(i)), Integer.toString(aids.get(i)));
            }
        }

        DownloaderTemplate<ReplyPostResult> downloaderTemplate = new DownloaderTemplate<ReplyPostResult>(mContext);
        Result<ReplyPostResult> result = downloaderTemplate.getBbsServerData(paramsMap, GET_REPLY_POST, new ReplyPostResult(), new TypeToken<Result<ReplyPostResult>>() {});
        return result;
    }

    public Result<PostCollector> collectPost(Context context, String postId){
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Adding a favourite sends the thread id under "id", while the check call below sends it
        // under "tid".
        paramsMap.put("id", postId);

        DownloaderTemplate<PostCollector> downloaderTemplate = new DownloaderTemplate<PostCollector>(mContext);
        Result<PostCollector> result = downloaderTemplate.getBbsServerData(paramsMap, GET_COLLECT_POST, new PostCollector(), new TypeToken<Result<PostCollector>>(){});

        return result;
    }

    public Result<PostCollector> cancelCollectPost(Context context, String collectId){
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Takes the favourite id under "favid", the same key name the post-detail decoder reads
        // into setCollectedId.
        paramsMap.put("favid", collectId);

        DownloaderTemplate<PostCollector> downloaderTemplate = new DownloaderTemplate<PostCollector>(mContext);
        Result<PostCollector> result = downloaderTemplate.getBbsServerData(paramsMap, GET_CANCEL_COLLECT_POST, new PostCollector(), new TypeToken<Result<PostCollector>>(){});

        return result;
    }

    public Result<PostCollector> postIsCollected(Context context, String postId){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("tid", postId);
        DownloaderTemplate<PostCollector> downloaderTemplate = new DownloaderTemplate<PostCollector>(mContext);
        Result<PostCollector> result = downloaderTemplate.getBbsServerData(paramsMap, GET_POST_IS_COLLECTED, new PostCollector(), new TypeToken<Result<PostCollector>>(){});
        return result;
    }

    public Result<List<Post>> getMyPosts(String downOffset) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("count", "10");
        if (downOffset == null){
            downOffset = "";
        }
        params.put("downoffset", downOffset);
        // The module is passed as a parameter to the bare index.php URL rather than in the query
        // string.
        params.put("module", "mythreadflow");

        DownloaderTemplate<MyPostWraper> downloaderTemplate = new DownloaderTemplate<MyPostWraper>(mContext);
        Result<MyPostWraper> result = downloaderTemplate.getBbsServerData(params, "http://bbs.forum.example/api/forumapp/index.php", new MyPostWraper(), new TypeToken<Result<MyPostWraper>>(){});

        Result<List<Post>> listResult = new Result<List<Post>>(new ArrayList<Post>());
        // On a valid code, only code, down offset and payload are copied. Otherwise only code,
        // error code and message are copied, and the list is left as the empty ArrayList.
        if (result.isHasReturnValidCode()){
            listResult.setCode(result.getCode());
            listResult.setDownOffset(result.getDownOffset());
            MyPostWraper content = result.getResult();
            listResult.setResult(content != null ? content.posts : null);
            listResult.setPageNumber(content != null ? content.pageNumber : 0);
        }else{
            listResult.setCode(result.getCode());
            listResult.setErrorCode(result.getErrorCode());
            listResult.setMsg(result.getMsg());
        }

        return listResult;
    }

    /**
     * 获取用户的帖子列表
     * @param operationUserId
     * @param downOffset
     * @return
     */
    public Result<List<Post>> getFriendsPosts(String operationUserId, String downOffset) {
        // Unlike getMyPosts, downOffset is sent as given with no null-to-empty step, and no count
        // is set.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", operationUserId);
        params.put("downoffset", downOffset);

        DownloaderTemplate<MyPostWraper> downloaderTemplate = new DownloaderTemplate<MyPostWraper>(mContext);
        Result<MyPostWraper> result = downloaderTemplate.getBbsServerData(params, GET_USER_POST, new MyPostWraper(), new TypeToken<Result<MyPostWraper>>(){});

        Result<List<Post>> listResult = new Result<List<Post>>(new ArrayList<Post>());
        // Header fields and down offset are always copied. A missing payload gives a null list and
        // pageNumber 0.
        listResult.setCode(result.getCode());
        listResult.setErrorCode(result.getErrorCode());
        listResult.setMsg(result.getMsg());
        listResult.setDownOffset(result.getDownOffset());
        MyPostWraper content = result.getResult();
        listResult.setResult(content != null ? content.posts : null);
        listResult.setPageNumber(content != null ? content.pageNumber : 0);

        return listResult;
    }

    /**
     * 同步论坛昵称
     */
    public Result<BaseBbsResult> syncBbsNickName() {
        // No parameters of its own are passed, so the request carries only what DownloaderTemplate
        // adds, and the reply's BaseBbsResult is returned as it comes.
        DownloaderTemplate<BaseBbsResult> downloaderTemplate = new DownloaderTemplate<BaseBbsResult>(mContext);
        Result<BaseBbsResult> result = downloaderTemplate.getBbsServerData(null, SYNC_BBS_NICKNAME, new BaseBbsResult(), new TypeToken<Result<BaseBbsResult>>(){});

        return result;
    }

}
