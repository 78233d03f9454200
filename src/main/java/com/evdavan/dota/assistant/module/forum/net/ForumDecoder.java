/*
 * Turns the JSON body of a forum thread-detail response into a Result holding a PostDetail and its
 * comments, rewriting each comment's attachment tags as HTML. decoderPostDetail reads the header
 * and thread fields, then hands the "content" object to getCommentList. getCommentList builds one
 * Comment per entry in "postlist" and passes each raw message through appendAttachToMessage. That
 * method either swaps an inline tag for an image or link, or appends attachments the text never
 * names. Missing required JSON fields raise JSONException out of decoderPostDetail to its caller.
 */
package com.evdavan.dota.assistant.module.forum.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.forum.bean.Attachment;
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.PostDetail;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumDecoder {
    /**
     * The host pattern takes the attachment's "url" field and then its "attachment" field, joined
     * with no separator. The two HTML patterns below are used only for attachments that a tag in
     * the message names.
     */
    private static final String ATTACHMENT_HOST = "http://bbs.forum.example/%s%s";
    private static final String ATTACHMENT_IMAGE = "<img src=\"%s\" />";
    private static final String ATTACHMENT_FILE = "<a href=\"%s\">%s</a>";

    /**
     * Fills the Result passed in rather than returning a new one, so result.getResult() must
     * already hold a PostDetail. Every field is read with a strict getter, so a missing key or
     * wrong type throws JSONException to the caller.
     */
    public static void decoderPostDetail(Context context, String jsonString, Result<PostDetail> result) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonString);

        // get header
        result.setCode(jsonObject.getInt("code"));
        result.setMsg(jsonObject.getString("msg"));

        // code and msg come from the top level, and everything after this comes from the nested
        // "result" object.
        jsonObject = jsonObject.getJSONObject("result");

        result.setDownOffset(jsonObject.getString("down_offset"));
        // down_offset sits on "result", while the thread fields and the post list sit one level
        // deeper in "content".
        jsonObject = jsonObject.getJSONObject("content");
        PostDetail postDetail = result.getResult();
        postDetail.setPostTitle(jsonObject.getString("subject"));
        int favId = jsonObject.getInt("favid");
        postDetail.setCollectedId(favId);
        postDetail.setReplyNumber(jsonObject.getInt("replies"));
        postDetail.setPerPageNumber(jsonObject.getInt("ppp"));

        // Comments are appended to the PostDetail's existing list, so decoding into a reused
        // PostDetail adds to the comments already there.
        getCommentList(context, jsonObject, result.getResult().getCommentList());
    }

    /**
     * Appends to commentList in the order of the "postlist" array. An empty array adds nothing,
     * and a missing "postlist" key throws JSONException.
     */
    private static void getCommentList(Context context, JSONObject jsonObject, List<Comment> commentList) throws Exception {
        JSONArray jsonArray = jsonObject.getJSONArray("postlist");
        for (int i = 0; i < jsonArray.length(); i++) {
            Comment comment = new Comment();
            JSONObject object = jsonArray.getJSONObject(i);

            comment.setPid(object.getInt("pid"));
            comment.setTid(object.getInt("tid"));
            comment.setFirst(object.getInt("first"));
            comment.setAuthor(object.getString("author"));
            comment.setAuthorid(object.getInt("authorid"));
            comment.setNumber(object.getString("number"));
            comment.setAvatar(object.getString("avatarurl"));
            comment.setDbdateline(object.getLong("dbdateline"));
            String message = object.getString("message");
            // The stored message is the attachment-expanded HTML, not the raw text from the
            // server.
            message = appendAttachToMessage(object, message);
            comment.setMessage(message);
            commentList.add(comment);
        }
    }

    /**
     * Returns the message unchanged when there is no "attachments" object. A JSONException while
     * reading the attachment entries is caught before any replacement is made, so the original
     * text comes back.
     */
    private static String appendAttachToMessage(JSONObject jsonObject, String message) {
        try {
            if (jsonObject.has("attachments")) {
                // The matcher is bound to the message as it was on entry, so the later
                // replacements do not change which tags it finds.
                Pattern attachPattern = Pattern.compile("\\[attach\\]\\d+\\[/attach\\]");
                Matcher attachMatcher = attachPattern.matcher(message);
                Pattern keyPattern = Pattern.compile("\\d+");

                JSONObject attachsObject = jsonObject.getJSONObject("attachments");
                Iterator<String> ite = attachsObject.keys();
                // Keyed by each attachment's aid, not by its JSON key, so the tag lookup below
                // needs both to agree.
                SparseArray<Attachment> attList = new SparseArray<Attachment>();
                while (ite.hasNext()) {
                    String key = ite.next();
                    JSONObject object = attachsObject.getJSONObject(key);
                    Attachment attach = new Attachment();

                    attach.setId(object.getInt("aid"));
                    if (object.has("filename")) {
                        attach.setName(object.getString("filename"));
                    }else{
                        attach.setName("");
                    }

                    attach.setUrl(String.format(ATTACHMENT_HOST, object.getString("url"), object.getString("attachment")));
                    // The thumbnail is the full URL with a fixed suffix appended, and only the
                    // appended image block uses it.
                    attach.setThumbUrl(attach.getUrl() + ".thumb_evdavan.jpg");
                    attach.setIsImage(object.getInt("isimage"));
                    attList.put(attach.getId(), attach);
                }

                if (message.contains("[attach]")) {
                    while (attachMatcher.find()) {
                        String msg = attachMatcher.group();
                        Matcher keyMatcher = keyPattern.matcher(msg);
                        if (keyMatcher.find()) {
                            String key = keyMatcher.group();
                            // A tag is expanded only when its number is both a key in
                            // "attachments" and an aid in attList. Example: "[attach]12[/attach]"
                            // with aid 12 and isimage 1 becomes an img tag with the encoded URL.
                            if (attachsObject.has(key)) {
                                int k = Integer.parseInt(key);
                                if (attList.get(k) != null) {
                                    // isimage values of 1 and -1 both count as images, and any
                                    // other value gets a plain link labelled with the file name.
                                    if (Math.abs(attList.get(k).getIsImage()) == 1) {
                                        message = message.replace(msg, String.format(ATTACHMENT_IMAGE, TextUtils.htmlEncode(attList.get(k).getUrl())));
                                    } else {
                                        message = message.replace(msg, String.format(ATTACHMENT_FILE, TextUtils.htmlEncode(attList.get(k).getUrl()), TextUtils.htmlEncode(attList.get(k).getName())));
                                    }
                                    // String.replace has already swapped every copy of the tag, so
                                    // removing the entry stops a repeated tag from being handled
                                    // twice and keeps it out of the trailing list.
                                    attList.remove(k);
                                }
                            }
                        }
                    }
                }

                // Attachments left here were not named by any tag. Each one is appended after a
                // line break as a labelled link, and images also get a linked thumbnail.
                if (attList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(message);
                    for (int i = 0; i < attList.size(); i++) {
                        Attachment att = attList.valueAt(i);
                        if (Math.abs(att.getIsImage()) == 1) {
                            sb.append("<br />").append("<a href=\"http://imageurl=").append(TextUtils.htmlEncode(att.getUrl())).append("\">[附件:").append(TextUtils.htmlEncode(att.getName())).append("]</a><br />")
                                    .append("<a href=\"http://imageurl=").append(TextUtils.htmlEncode(att.getUrl())).append("\">").append("<img src=\"").append(TextUtils.htmlEncode(att.getThumbUrl())).append("\" /></a>");
                        } else {
                            sb.append("<br />").append("<a href=\"").append(TextUtils.htmlEncode(att.getUrl())).append("\">[附件:").append(TextUtils.htmlEncode(att.getName())).append("]</a><br />");
                        }
                    }
                    message = sb.toString();
                }
            }
        } catch (JSONException e) {
            // The exception is only logged, and the method still returns the message as it stood
            // when reading stopped.
            e.printStackTrace();
        }
        return message;
    }
}
