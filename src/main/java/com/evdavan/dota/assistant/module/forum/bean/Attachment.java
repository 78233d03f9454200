/*
 * Plain holder for one post attachment. It has no @Expose annotations and is filled through
 * setters rather than by Gson. It keeps together the id used in the content marker, the file and
 * thumbnail addresses, and the image flag.
 */
package com.evdavan.dota.assistant.module.forum.bean;

/**
 * 帖子楼层里的附件，由 ForumDecoder 从 attachments 手工解析
 */
public class Attachment {
    /**
     * 附件id，对应内容里的 [attach]id[/attach]
     */
    private int id;

    /**
     * 文件名
     */
    private String name;

    /**
     * Address of the full file, kept next to the thumbnail address.
     */
    private String url;

    /**
     * 缩略图地址
     */
    private String thumbUrl;

    /**
     * 1 或 -1 为图片
     */
    private int isImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getIsImage() {
        return isImage;
    }

    public void setIsImage(int isImage) {
        this.isImage = isImage;
    }
}
