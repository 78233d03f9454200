/*
 * Gson target for the data returned when a post is quoted. The nested Notice holds the quoted
 * author, the trimmed quote text, the author message, and the replied post's id and text from the
 * "reppid" and "reppost" keys.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteContent {

    @Expose
    @SerializedName("appfid")
    public String appFid;

    @Expose
    @SerializedName("notice")
    public Notice notice;

    @Override
    public String toString() {
        return "QuoteContent [appFid=" + appFid + ", notice=" + notice + "]";
    }

    public static class Notice {
        @Expose
        @SerializedName("noticeauthor")
        public String noticeAuthor;

        @Expose
        @SerializedName("noticetrimstr")
        public String noticeTrimStr;

        @Expose
        @SerializedName("noticeauthormsg")
        public String noticeAuthorMsg;

        @Expose
        @SerializedName("reppid")
        public String reppid;

        @Expose
        @SerializedName("reppost")
        public String reppost;

        @Override
        public String toString() {
            // Prints all five notice fields. The outer toString includes this output.
            return "Notice [noticeAuthor=" + noticeAuthor + ", noticeTrimStr=" + noticeTrimStr + ", noticeAuthorMsg=" + noticeAuthorMsg + ", reppid=" + reppid + ", reppost=" + reppost + "]";
        }
    }
}
