/*
 * Describes one app both as a row of the ORMLite table apps and as a Gson model. Fields with
 * @DatabaseField are stored in the table. Fields with @Expose take part in Gson when it is set to
 * use only exposed fields. The first six fields after id are both stored and exposed. status,
 * appSize and progress are stored only, while the fields from postTime down are exposed only.
 * Equality rests on appId alone, and the string constants at the end name table columns for
 * queries.
 */
package com.evdavan.dota.assistant.common.db;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "apps")
public class App implements Serializable {

    // 下载状态
    public final static byte STATUS_DOWNLOADING_PROCESSING = 0x00;
    /**
     * Byte codes from 0x00 to 0x08 for the status column. Each value is distinct, so a stored byte
     * maps back to exactly one constant.
     */
    public final static byte STATUS_DOWNLOADING_DONE = 0x01;
    public final static byte STATUS_DOWNLOADING_PAUSE = 0x02;
    public final static byte STATUS_DOWNLOADING_PENDING = 0x03;
    public final static byte STATUS_NEEDUPDATE_DEFAULT = 0x04;
    public final static byte STATUS_DEVICE_INSTALLED = 0x05;
    public final static byte STATUS_DEVICE_NON = 0x06;
    public final static byte STATUS_DOWNLOADED_UNZIP = 0x07;
    public final static byte STATUS_IGNORED_UPDATE = 0x08;

    public final static int VERSION_NOT_OFFICAL = 0;
    public final static int VERSION_OFFICAL = 1;

    /**
     * NEEDUPDATE_TRUE is 1 and NEEDUPDATE_FALSE is 2, so a needupdate left at the int default of 0
     * matches neither.
     */
    public final static int NEEDUPDATE_TRUE = 1;
    public final static int NEEDUPDATE_FALSE = 2;

    public final static int PACKAGE_NOT_DATA = 0;
    public final static int PACKAGE_DATA = 1;

    public final static int MORE_NO = 0;
    public final static int MORE_YES = 1;

    @DatabaseField(generatedId = true)
    private int id;
    @Expose
    @DatabaseField
    private String appId;
    @Expose
    @DatabaseField
    private String downloadedUrl;
    @Expose
    @DatabaseField
    private String icon;
    @Expose
    @DatabaseField
    private String appName;
    @Expose
    @DatabaseField
    private int versionCode;
    @Expose
    @DatabaseField
    private int needupdate;
    /**
     * status, appSize and progress are stored but not exposed, so JSON never sets them. status
     * takes one of the STATUS_ byte codes.
     */
    @DatabaseField
    private byte status;
    @DatabaseField
    private long appSize;
    @DatabaseField
    private long progress;
    @Expose
    private long postTime;
    @Expose
    private long contentId;
    @Expose
    private int ispackage;
    @Expose
    private int isofficial;
    @Expose
    private String category;
    @Expose
    private String size;
    @Expose
    private String digest;
    @Expose
    private int more;


    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }

    /**
     * No-argument constructor that ORMLite uses to build objects for rows it reads.
     */
    public App() {

    }


    /**
     * Two apps are equal when their appId strings match, whatever their other fields hold. A
     * non-App or null argument gives false. This object's appId must be non-null, or the call
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof App) {
            App app = (App) o;
            if (this.appId.equals(app.getAppId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * ls is empty, so all fields end up on one line, with more not included. The default
     * Object.toString, giving the class name and hash, is appended after a space.
     */
    @Override
    public String toString() {

        String ls = "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("App{").append("id=").append(id).append(ls)
                .append(", appId='").append(appId).append('\'').append(ls)
                .append(", downloadedUrl='").append(downloadedUrl).append('\'').append(ls)
                .append(", icon='").append(icon).append('\'').append(ls)
                .append(", appName='").append(appName).append('\'').append(ls)
                .append(", versionCode=").append(versionCode).append(ls)
                .append(", needupdate=").append(needupdate).append(ls)
                .append(", status=").append(status).append(ls)
                .append(", appSize=").append(appSize).append(ls)
                .append(", progress=").append(progress).append(ls)
                .append(", postTime=").append(postTime).append(ls)
                .append(", contentId=").append(contentId).append(ls)
                .append(", ispackage=").append(ispackage).append(ls)
                .append(", isofficial=").append(isofficial).append(ls)
                .append(", category='").append(category).append('\'').append(ls)
                .append(", size='").append(size).append('\'').append(ls)
                .append(", digest='").append(digest).append('\'').append(ls)
                .append('}').append(ls + " " + super.toString() + ls);

        return stringBuilder.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDownloadedUrl() {
        return downloadedUrl;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getNeedupdate() {
        return needupdate;
    }

    public void setNeedupdate(int needupdate) {
        this.needupdate = needupdate;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public int getIspackage() {
        return ispackage;
    }

    public void setIspackage(int ispackage) {
        this.ispackage = ispackage;
    }

    public int getIsofficial() {
        return isofficial;
    }

    public void setIsofficial(int isofficial) {
        this.isofficial = isofficial;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
    public final static String PACKAGE_NAME = "appId";
    public final static String SATUS = "status";
    public final static String PROGRESS = "progress";

    public final static String SIZE = "appSize";

}
