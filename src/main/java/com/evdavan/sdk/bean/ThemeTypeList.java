/*
 * Gson wrapper for a forum section's categories, read from the "types" array; the list stays null
 * when that key is absent.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 版块的主题分类列表，为空时发帖不选分类
 */
public class ThemeTypeList {

    @Expose
    @SerializedName("types")
    private List<ThemeType> themeTypeList;

    public List<ThemeType> getThemeTypeList() {
        return themeTypeList;
    }
}
