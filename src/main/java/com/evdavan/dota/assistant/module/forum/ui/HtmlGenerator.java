/*
 * Builds HTML strings for a forum thread web view by filling format templates with HTML-escaped
 * avatar, author and title text, raw message bodies and formatted times. getFirstPageHtml reads a
 * page from the app assets and swaps its bracketed placeholders for the thread head from
 * getForumHeadHtml, the page count and a caller-supplied comment string. Action links in the
 * templates carry an integer index inside their href rather than a real address. Every method is
 * static and no mutable state is shared.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.Post;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class HtmlGenerator {

    /**
     * 帖子置顶、精华标记的HTML代码
     */
    private static final String HTML_TOP_POST = "<span class=\"zd\">置顶</span>&nbsp;";
    /**
     * In the thread head these marks sit before the title inside the h1, with the quality mark
     * placed ahead of the top mark.
     */
    private static final String HTML_QUALITY_POST = "<span class=\"jh\">精</span>&nbsp;";
    private static final String INDEX_SAPCE = "&nbsp;&nbsp;";

    //===================================以下是HTML模板==================================
    private static final String COMMENTTEMP = "<div class=\"t_block\"><div class=\"top\"><div class=\"imgbox\"><img src=\"%s\" onError=\"javascript:this.style.backgroundImage=" +
            "\"url(file:///android_asset/forum/images/tx.jpg)\";\"/></div><div class=\"title\"><h2>%s</h2></div><div class=\"floor\"> %s楼</div></div>" +
            "<div class=\"con\"><div class=\"replay\">%s</div><div class=\"time\">%s<a class=\"re\" href=\"http://replyindex=%d\">回复</a></div></div></div>";

    private static final String MY_COMMENTTEMP = "<div class=\"t_block\"><div class=\"top\"><div class=\"imgbox\"><a href=\"http://imageindex=%d\"><img src=\"%s\" " +
            "onError=\"javascript:this.style.backgroundImage=\"url(file:///android_asset/forum/images/tx.jpg)\";\"/></a></div><div class=\"title\"><h2>%s</h2></div><div class=\"floor\"> %s楼</div></div>" +
            "<div class=\"con\"><div class=\"replay\">%s</div><div class=\"time\">%s<a class=\"re\" href=\"http://replyindex=%d\">回复</a>&nbsp;&nbsp;<a class=\"edit\" href=\"http://editreplyindex=%d\">修改</a></div></div></div>";

    private static final String MY_POSTHEADTEMP = "<div class=\"t_block\"><div class=\"top\"><div class=\"imgbox\"><a href=\"http://imageindex=%d\"><img src=\"%s\" " +
            "onError=\"javascript:this.style.backgroundImage=\"url(file:///android_asset/forum/images/tx.jpg)\";\"/></a></div>" +
            "<div class=\"title\"><h2>%s</h2></div><div class=\"floor first\"> 楼主 </div><div class=\"order\"><a href=\"type=sortType\">%s</a>|<a href=\"type=onlyAuthor\">%s</a></div>" +
            "</div><div class=\"con\"><h1>%s%s%s</h1><div class=\"replay\">%s</div><div class=\"time\"><p>%s</p><div class=\"re_col\"><em id=\"replynum\">%s</em><span><a id=\"collent\" " +
            "class=\"col\" href=\"http://collectorcancel\">收藏</a>&nbsp;&nbsp;<a class=\"re\" href=\"http://replyindex=%d\">回复</a>&nbsp;&nbsp;" +
            "<a class=\"edit\" href=\"http://editpostindex=%d\">修改</a></span></div></div></div></div>";

    /***主贴模版*/
    private static final String POSTHEADTEMP = "<div class=\"t_block\"><div class=\"top\"><div class=\"imgbox\"><img src=\"%s\" onError=\"javascript:this.style.backgroundImage=\"url(file:///android_asset/forum/images/tx.jpg)\";\"/></div>" +
            "<div class=\"title\"><h2>%s</h2></div><div class=\"floor first\"> 楼主 </div><div class=\"order\"><a href=\"http://type?sortType\">%s</a>|<a href=\"http://type?onlyAuthor\">%s</a></div>" +
            "</div><div class=\"con\"><h1>%s%s%s</h1><div class=\"replay\">%s</div><div class=\"time\"><p>%s</p><div class=\"re_col\"><em id=\"replynum\">%s</em><span><a id=\"collent\" " +
            "class=\"col\" href=\"http://collectorcancel\">收藏</a>&nbsp;&nbsp;<a class=\"re\" href=\"http://replyindex=%d\">回复</a></span></div></div></div></div>";

    /**
     * Returns null if the asset cannot be opened or read. The caller supplies commentString
     * already rendered as HTML, and it is inserted as is.
     */
    public static String getFirstPageHtml(Context mContext, Post mPost, Comment headComment, String commentString, boolean sortTypeASC,
                                          boolean onlyAuthor, int maxPage) {
        String result = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open("forum/forumWebView.html");
            // The buffer is sized from available() and filled by one read call, so the whole asset
            // is taken to arrive in a single read.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            // The placeholders below are replaced as literal text, and each call replaces every
            // occurrence of its placeholder.
            result = EncodingUtils.getString(buffer, "UTF-8");
            result = result.replace("[WMDiscuzHead]", getForumHeadHtml(mContext, mPost, headComment, sortTypeASC, onlyAuthor));
            result = result.replace("[WMDiscuzThreadMaxPage]", Integer.toString(maxPage));
            // The script path placeholder is cleared, leaving whatever reference the page builds
            // around it.
            result = result.replace("[WMDiscuzThreadJSPath]", "");
            result = result.replace("[WMDiscuzThreadContext]", commentString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            result = result.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCommentHtml(Context mContext, int offset, Comment comment) {
        AccountManager.getInstance().getCurrentAccount(mContext);
        String commentTemp;
        commentTemp = String.format(COMMENTTEMP, escapeText(comment.getAvatar())
                , escapeText(comment.getAuthor()), comment.getNumber(), comment.getMessage(),
                HtmlGenerator.getDateString(comment.getDbdateline()), offset);
        return commentTemp;
    }

    public static String getReplyHtml(Context mContext, Comment comment) {
        AccountManager.getInstance().getCurrentAccount(mContext);

        String commentTemp;
        // The floor suffix appears once in COMMENTTEMP, so removing it leaves only the bare number
        // in the floor div. The reply index below is fixed at 0.
        commentTemp = COMMENTTEMP.replace("楼", "");
        commentTemp = String.format(commentTemp, escapeText(comment.getAvatar()), escapeText(comment.getAuthor()), comment.getNumber(), comment.getMessage(),
                HtmlGenerator.getDateString(comment.getDbdateline()), 0);

        return commentTemp;
    }

    /**
     * The -webkit-box rules on html, body and the image center the picture on both axes and keep
     * it within 90% of the width.
     */
    public static String getBigImageHtml(String imgurl) {
        StringBuilder htmlTemplate = new StringBuilder(100);
        htmlTemplate.append("<html>");
        htmlTemplate.append("<head>");
        htmlTemplate.append("<style type=\"text/css\">");
        htmlTemplate.append("html,body{padding:0;margin:0;width:100%;height:100%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        htmlTemplate.append(".center {width: 90%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}");
        htmlTemplate.append("</style>");
        htmlTemplate.append("</head>");
        htmlTemplate.append("<body>");
        // htmlEncode also encodes the single quote, so the URL cannot close the quoted attribute.
        // A null URL is concatenated as the text "null".
        htmlTemplate.append("<img class=\"center\" src='" + escapeText(imgurl) + "'/>");
        htmlTemplate.append("</body>");
        htmlTemplate.append("</html>");

        return htmlTemplate.toString();
    }

    /**
     * The arguments follow the POSTHEADTEMP slot order. Each toggle label names the opposite of
     * the current state, so ascending order shows the descending-view label and author-only mode
     * shows the view-all label. The marks are empty strings when the flags are false, the message
     * is raw HTML, and the reply link index is always 0.
     */
    private static String getForumHeadHtml(Context mContext, Post mPost, Comment headComment, boolean sortTypeASC, boolean onlyAuthor) {
        AccountManager.getInstance().getCurrentAccount(mContext);

        String postHeadTemp;
        postHeadTemp = String.format(POSTHEADTEMP, escapeText(headComment.getAvatar()), escapeText(headComment.getAuthor())
                , sortTypeASC ? "倒序查看" : "顺序查看", onlyAuthor ? "查看全部" : "只看作者", mPost.isQuality() ? HTML_QUALITY_POST : "",
                mPost.isTopPost() ? HTML_TOP_POST : "", escapeText(mPost.getTitle()), headComment.getMessage(),
                HtmlGenerator.getDateString(headComment.getDbdateline()), mPost.getCommentNum() + "条回复", 0);
        return postHeadTemp;
    }

    /**
     * Null is passed through, and String.format then prints it as "null".
     */
    private static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * The input is in seconds and is multiplied by 1000 to get milliseconds, so 1500000000 becomes
     * 1500000000000. A new formatter is created on each call and uses the default time zone.
     */
    private static String getDateString(long time) {
        long mm = 1000L;
        Date date = new Date(time * mm);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }
}
