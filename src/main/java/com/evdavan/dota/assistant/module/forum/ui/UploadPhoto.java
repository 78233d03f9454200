package com.evdavan.dota.assistant.module.forum.ui;

import com.evdavan.sdk.api2.HttpClient2;

import java.util.Map;

/**
 * 以 multipart/form-data 上传帖子图片
 */
public class UploadPhoto {

    /**
     * 上传失败（网络错误、服务器没有返回或返回错误）时 ForumDownloader 得到的 id
     */
    public static final int ERROR_UPLOAD_FAILED = -1;

    /**
     * 提交参数和一个文件
     *
     * @param fileField 文件的表单字段名
     * @param path      本地文件路径
     * @return 服务器返回的内容，失败时为 null
     */
    public String getResultContentWithMultiFormData(String url, Map<String, String> params, String fileField, String path) {
        // A null result on failure is returned as is, with no retry.
        return HttpClient2.postMultipart(url, params, fileField, path);
    }

    /**
     * 上传失败的提示
     *
     * @param errorCode uploadAttachmentImage 返回的非正数 id
     */
    public static String getErrorTips(int errorCode) {
        // -1 gets a network hint; any other code, e.g. -3, shows as "错误码-3".
        if (errorCode == ERROR_UPLOAD_FAILED) {
            return "请检查网络后重试";
        }
        return "错误码" + errorCode;
    }
}
