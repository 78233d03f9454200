/*
 * Models one home-screen section as read by Gson. Every section carries type and detail, and each
 * nested subclass binds the same datas key to a different element type, so the caller chooses
 * which subclass to parse into. Functions holds FunctionsBean entries, HomeGallery holds
 * GalleryBean entries and HomeCommon holds ArticleModel entries.
 */
package com.evdavan.dota.assistant.module.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeContentBean implements Serializable{

    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("detail")
    public String detail;

    public static class Functions extends HomeContentBean {

        @Expose
        @SerializedName("datas")
        public ArrayList<FunctionsBean> itemList;
    }

    public static class HomeGallery extends HomeContentBean {

        @Expose
        @SerializedName("datas")
        public ArrayList<GalleryBean> itemList;
    }

   public static class HomeCommon extends HomeContentBean {

        @Expose
        @SerializedName("datas")
        public ArrayList<ArticleModel> itemList;
    }

    public static class FunctionsBean implements Serializable {
        @Expose
        @SerializedName("has_new")
        public int has_new;
        @Expose
        @SerializedName("fid")
        public int fid;
        @Expose
        @SerializedName("pic_url")
        public  String pic_url;
        @Expose
        @SerializedName("title")
        public String title;
        /**
         * The JSON key update_time fills the field updata_time. The spellings differ, so code that
         * reads this value must use updata_time.
         */
        @Expose
        @SerializedName("update_time")
        public long updata_time;
    }
}
