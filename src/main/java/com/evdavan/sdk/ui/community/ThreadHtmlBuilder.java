/*
 * Builds the HTML for a forum thread page from two asset templates. The constructor loads both
 * templates into static fields, but only while they are still empty, so they are read once per
 * process and shared by all instances; the static buildCommentsHtml relies on some instance having
 * been constructed first. Each comment is rendered by filling the per-comment template with
 * String.format, and the joined fragments, after URL encoding, are placed into the page template
 * along with the thread title, page count and script path.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Comment;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.login.ForumManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class ThreadHtmlBuilder {
    /**
     * Static per-comment template, set only by the constructor.
     */
    private static String templateString;

    private static String forumTemplate;

    private Context context;

    private Theme theme;

    private SdkCore callback;

    ThreadHtmlBuilder(Context context, Theme theme, SdkCore callback) {
        this.context = context;
        this.theme = theme;
        this.callback = callback;
        // If opening or reading fails the field stays empty, so the next construction tries again.
        if (TextUtils.isEmpty(templateString)) {
            InputStream is = null;
            try {
                is = this.context.getAssets().open("webViewTemplateString.html");
                // available() is taken as the whole asset size and a single read is expected to
                // fill the buffer.
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                templateString = EncodingUtils.getString(buffer, "UTF-8");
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
        }

        if (TextUtils.isEmpty(forumTemplate)) {
            InputStream is = null;
            try {
                is = this.context.getAssets().open("forum/forumWebView.html");
                int length = is.available();
                byte[] buffer = new byte[length];
                is.read(buffer);
                forumTemplate = EncodingUtils.getString(buffer, "UTF-8");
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
        }
    }

    private static String formatTime(long timeStamp) {
        // A new formatter per call, using the default locale and time zone; the timestamp is read
        // as milliseconds since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(timeStamp));
    }

    private static String encodeUrls(String source) {
        if (TextUtils.isEmpty(source)) {
            source = "";
        } else {
            try {
                source = source.replaceAll("=http://", URLEncoder.encode("=http://", "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    private static String htmlText(String text) {
        // Escapes characters that are special in HTML such as <, > and &; null passes through as
        // null.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String buildCommentsHtml(List<Comment> comments, int offset) {
        if (comments == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < comments.size(); i++) {
            // Every '#' is removed from the template before formatting, and the result must take
            // eight arguments in order: floor, time, index, avatar, author, author title, message,
            // index.
            String temp = templateString.replace("#", "");
            Comment comment = comments.get(i);
            String s;
            String author = htmlText(comment.getAuthor());
            String authorTitle = htmlText(comment.getAuthorTitle());
            // Replies get the bare floor number, index -1 and a final 0; other comments get the
            // floor with "#" and i+offset in both index slots, e.g. offset 20 and i=2 give 22.
            if (comment.isReply()) {
                // Author and title are escaped, but the message is inserted as raw HTML.
                s = String.format(temp, comment.getFloorNumber(), formatTime(comment.getPostTime()), -1, comment.getAvatar(), author, authorTitle,
                        comment.getMessage(), 0);
            } else {
                s = String.format(temp, comment.getFloorNumber() + "#", formatTime(comment.getPostTime()), i + offset, comment.getAvatar(), author, authorTitle,
                        comment.getMessage(), i + offset);
            }
            sb.append(s);
        }
        // URL encoding runs over the whole joined output, so it also touches messages and avatar
        // links.
        return encodeUrls(sb.toString());
    }

    public String buildHtml(List<Comment> comments, int maxPage) {
        // The first page numbers its comments from 0.
        String s = buildCommentsHtml(comments, 0);
        String output = forumTemplate.replace("[WMDiscuzThreadName]", htmlText(theme.getTitle())).replace("[WMDiscuzThreadMaxPage]", Integer.toString(maxPage))
                .replace("[WMDiscuzThreadJSPath]", ForumManager.getInstance().getJsPath());
        // With no comments the "[WMDiscuzThreadContext]" placeholder is left in the page
        // unchanged.
        if (!TextUtils.isEmpty(output) && !TextUtils.isEmpty(s)) {
            output = output.replace("[WMDiscuzThreadContext]", s);
        }
        return output;
    }
}
