/*
 * One topic category read by Gson, where the JSON key "typeid" fills the id and "name" the name.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 主题分类
 */
public class ThemeType {

    @Expose
    @SerializedName("typeid")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
