/*
 * Holds four counts read by Gson from the keys hero_count, goods_count, hero_strong_count and
 * zq_count. zq_count fills heroTeamCount, so getHeroTeamCount is the accessor for that key.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class updataModel {

    /**
     * The fields are ints, so a key missing from the JSON leaves its count at 0, and the getters
     * cannot tell a missing key from a real zero.
     */
    @Expose
    @SerializedName("hero_count")
    private int heroCount;

    @Expose
    @SerializedName("goods_count")
    private int goodsCount;

    @Expose
    @SerializedName("hero_strong_count")
    private int heroStrongCount;

    @Expose
    @SerializedName("zq_count")
    private int heroTeamCount;

    public int getHeroCount() {
        return heroCount;
    }

    public void setHeroCount(int heroCount) {
        this.heroCount = heroCount;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getHeroStrongCount() {
        return heroStrongCount;
    }

    public void setHeroStrongCount(int heroStrongCount) {
        this.heroStrongCount = heroStrongCount;
    }

    public int getHeroTeamCount() {
        return heroTeamCount;
    }

    public void setHeroTeamCount(int heroTeamCount) {
        this.heroTeamCount = heroTeamCount;
    }
}
