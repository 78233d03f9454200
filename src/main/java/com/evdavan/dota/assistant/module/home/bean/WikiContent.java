/*
 * Container for the home screen's wiki data. Its nested Wiki holds one page address and is
 * Serializable, so it can be passed as an Intent extra.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页的游戏百科（HomeGame 的 wiki）
 */
public class WikiContent {

    /**
     * 一个百科页面，作为 Intent extra 传给 WikiActivity
     */
    public static class Wiki implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("wiki_url")
        private String wikiUrl;

        public String getWikiUrl() {
            return wikiUrl;
        }
    }
}
