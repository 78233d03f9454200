/*
 * Holds one entry of the newbie introduction list as four strings. Gson fills each field from the
 * JSON key named in its @SerializedName, and Serializable lets entries travel as serialized
 * objects.
 */
package com.evdavan.dota.assistant.module.simulator.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewEntryBean implements Serializable {
    @SerializedName("intro_tag")
    @Expose
    private String intro_tag;
    @SerializedName("intro_id")
    @Expose
    private String intro_id;
    @SerializedName("intro_title")
    @Expose
    private String intro_title;
    @SerializedName("pic_url")
    @Expose
    private String pic_url;

    public String getIntro_tag() {
        return intro_tag;
    }

    public void setIntro_tag(String intro_tag) {
        this.intro_tag = intro_tag;
    }

    public String getIntro_id() {
        return intro_id;
    }

    public void setIntro_id(String intro_id) {
        this.intro_id = intro_id;
    }

    public String getIntro_title() {
        return intro_title;
    }

    public void setIntro_title(String intro_title) {
        this.intro_title = intro_title;
    }

    /**
     * Returns pic_url, which is filled from the JSON key pic_url. The accessor pair is named
     * intro_pic, unlike the field.
     */
    public String getIntro_pic() {
        return pic_url;
    }

    public void setIntro_pic(String pic_url) {
        this.pic_url = pic_url;
    }

}
