/*
 * Holds one team entry from the team list service. Gson maps most JSON keys onto fields with
 * different Java names, so code should read them through the getters. All six values stay strings,
 * hero ids included.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StrongestTeamModel {

    @SerializedName("name")
    @Expose
    private String title;
    /**
     * hero_id arrives as one string and is stored unsplit.
     */
    @SerializedName("hero_id")
    @Expose
    private String heroIds;
    @SerializedName("advantage")
    @Expose
    private String adDescs;
    @SerializedName("disadvantage")
    @Expose
    private String deDescs;
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("hero_img")
    @Expose
    private String heroImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeroIds() {
        return heroIds;
    }

    public void setHeroIds(String heroIds) {
        this.heroIds = heroIds;
    }

    public String getAdDescs() {
        return adDescs;
    }

    public void setAdDescs(String adDescs) {
        this.adDescs = adDescs;
    }

    public String getDeDescs() {
        return deDescs;
    }

    public void setDeDescs(String deDescs) {
        this.deDescs = deDescs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHeroImage() {
        return heroImage;
    }

    public void setHeroImage(String heroImage) {
        this.heroImage = heroImage;
    }
}
