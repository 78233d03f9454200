/*
 * Groups the sections of one game's home page as parsed by Gson. head, news, forum and welfare
 * have no @SerializedName, so their JSON keys are the field names, while the wiki key fills
 * wikiContent. Each getter returns the field as stored, which is null when the key was absent.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.welfare.bean.WelfareCdkeyDetail;

import java.util.List;

public class HomeGame {


    @Expose
    private HeadGame head;

    @Expose
    @SerializedName("wiki")
    private WikiContent wikiContent;

    @Expose
    private List<ArticleModel> news;

    /**
     * The elements are the Post class of this package, and convertToForumPost turns each one into
     * the forum module's Post.
     */
    @Expose
    private List<Post> forum;

    @Expose
    private List<WelfareCdkeyDetail> welfare;

    public HeadGame getHead() {
        return head;
    }

    public void setHead(HeadGame head) {
        this.head = head;
    }

    public WikiContent getWikiContent() {
        return wikiContent;
    }

    public void setWikiContent(WikiContent wikiContent) {
        this.wikiContent = wikiContent;
    }

    public List<ArticleModel> getNews() {
        return news;
    }

    public void setNews(List<ArticleModel> news) {
        this.news = news;
    }

    public List<Post> getForum() {
        return forum;
    }

    public void setForum(List<Post> forum) {
        this.forum = forum;
    }

    public List<WelfareCdkeyDetail> getWelfare() {
        return welfare;
    }

    public void setWelfare(List<WelfareCdkeyDetail> welfare) {
        this.welfare = welfare;
    }

}
