/*
 * Holds a picked image as a type code and a file path; only the path can be set after creation.
 */
package com.evdavan.sdk.bean;

/**
 * 已选图片
 */
public class GalleryItem {

    /**
     * 0 为本地图片，选图时加入的都是这一种
     */
    private int type;

    private String filePath;

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
