/*
 * Describes one collected app as a row of the ORMLite table collection and as a Gson model. Every
 * exposed field except more is also stored. status and uiPosition carry neither annotation, so
 * they exist only in memory. id is generated and stored but not exposed. Unlike App, equals is not
 * overridden, so two objects are equal only when they are the same instance.
 */
package com.evdavan.dota.assistant.common.db;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "collection")
public class Collection implements Serializable {

    /**
     * These have the same values as the matching constants in App.
     */
    public static final int VERSION_NOT_OFFICAL = 0;
    public static final int VERSION_OFFICAL = 1;

    public static final int PACKAGE_NOT_DATA = 0;
    public static final int PACKAGE_DATA = 1;

    /**
     * Column name for queries on appId. It matches the field name, which ORMLite uses as the
     * column name by default.
     */
    public final static String ID = "appId";

    @DatabaseField(generatedId = true)
    private int id;
    // 包名
    @Expose
    @DatabaseField
    private String appId;
    @Expose
    @DatabaseField
    private String appName;
    @Expose
    @DatabaseField
    private String icon;
    @Expose
    @DatabaseField
    private String category;
    @Expose
    @DatabaseField
    private int versionCode;
    @Expose
    @DatabaseField
    private String downloadedUrl;
    @Expose
    @DatabaseField
    private String size;
    @Expose
    @DatabaseField
    private int ispackage;
    @Expose
    @DatabaseField
    private int isofficial;
    @Expose
    @DatabaseField
    private long collectDate;

    /**
     * status and uiPosition are neither stored nor exposed. They are 0 on every object loaded from
     * the table or parsed from JSON until set in code.
     */
    private byte status;

    private int uiPosition;
    /**
     * more is exposed but not stored, so its value does not survive a save and reload through the
     * table.
     */
    @Expose
    private int more;


    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getDownloadedUrl() {
        return downloadedUrl;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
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

    public long getCollectDate() {
        return collectDate;
    }

    public void setCollectDate(long collectDate) {
        this.collectDate = collectDate;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public int getUiPosition() {
        return uiPosition;
    }

    public void setUiPosition(int uiPosition) {
        this.uiPosition = uiPosition;
    }
}
