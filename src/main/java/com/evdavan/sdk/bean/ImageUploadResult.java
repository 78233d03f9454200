/*
 * Gson-read upload result whose only exposed field, "aid", becomes the attachment id.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 论坛图片上传结果，发帖和回复时带上附件id
 */
public class ImageUploadResult {

    @Expose
    @SerializedName("aid")
    private int attachmentId;

    public int getAttachmentId() {
        return attachmentId;
    }
}
