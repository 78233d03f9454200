/*
 * Gson model of one entry from the emotion list: the code inserted into text and the drawable name
 * for its picture, both read-only after parsing.
 */
package com.evdavan.dota.assistant.module.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 表情，列表来自 assets/emotions.json
 */
public class Emotion {

    /**
     * 插入内容里的代码，如 :smile:；":delete:" 为删除键
     */
    @Expose
    @SerializedName("code")
    private String code;

    /**
     * 表情图片的 drawable 名称
     */
    @Expose
    @SerializedName("imageName")
    private String imageName;

    public String getCode() {
        return code;
    }

    public String getImageName() {
        return imageName;
    }
}
