/*
 * Parses a forum attachment from the JSON keys "aid", "filename", "url" and "isimage". Getters
 * derive the full address by prefixing ApiUrls.forumHost, and derive the thumbnail address from
 * that full address.
 */
package com.evdavan.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.sdk.api2.ApiUrls;

public class Attachment {
    @SerializedName("aid")
    @Expose
    private String attachmentId;
    @SerializedName("filename")
    @Expose
    private String fileName;
    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Not read from JSON. getThumbUrl does not read this field; only setThumbUrl and toString use
     * it.
     */
    private String thumbUrl;
    @SerializedName("isimage")
    @Expose
    private String isImageStr;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A url of "a/b.png" gives forumHost + "/a/b.png.thumb_evdavan.jpg".
     */
    public String getThumbUrl() {
        return getUrl() + ".thumb_evdavan.jpg";
    }

    /**
     * String.format renders a null url as the text "null".
     */
    public String getUrl() {
        return String.format(ApiUrls.forumHost + "/%s", url);
    }

    /**
     * Null or empty text gives false. Non-numeric text is logged and gives false. The absolute
     * value is taken, so both "1" and "-1" count as an image.
     */
    public boolean isImage() {
        if (TextUtils.isEmpty(isImageStr)) {
            return false;
        }
        int isImage = 0;
        try {
            isImage = Math.abs(Integer.parseInt(isImageStr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isImage == 1;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "Attachment{" +
                "attachmentId='" + attachmentId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", isImageStr='" + isImageStr + '\'' +
                '}';
    }
}
