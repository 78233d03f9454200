/*
 * Holds one gallery entry that Gson fills from the JSON keys named in each @SerializedName.
 * HomeContentBean.HomeGallery collects these under its datas key, and Serializable lets the entry
 * be written with Java serialization.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GalleryBean implements Serializable {

    @Expose
    @SerializedName("article_id")
    public String article_id;
    @Expose
    @SerializedName("article_url")
    public String article_url;
    @Expose
    @SerializedName("hero_id")
    public int hero_id;
    @Expose
    @SerializedName("hero_name")
    public String hero_name;
    @Expose
    @SerializedName("image_path")
    public String image_path;
    @Expose
    @SerializedName("type")
    public int type;

}
