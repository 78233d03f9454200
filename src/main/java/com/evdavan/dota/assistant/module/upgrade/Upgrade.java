/*
 * Describes one available release (version codes, display name, download address, notes, a
 * comma-separated list of bad version codes and release time) and carries it between components as
 * a Parcelable. The string constants are the data keys for these fields, plus the name of the
 * preferences file that UpgradeManager opens.
 */
package com.evdavan.dota.assistant.module.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

public class Upgrade implements Parcelable {

    /**
     * UpgradeManager passes this name to getSharedPreferences, so it names a preferences file
     * rather than a data field.
     */
    public static final String UPGRADE_PREFER = "upgrade";

    /**
     * data:新版本的版本号
     */
    public static final String NEW_VERSION_CODE = "newVersionCode";

    /**
     * data:不需要升级的最低旧版本号
     */
    public static final String MIN_VERSION_CODE = "minVersionCode";

    /**
     * data:新版本的版本名（显示给用户看的）
     */
    public static final String NEW_VERSION_NAME = "newVersionName";

    /**
     * data:新版本的地址
     */
    public static final String APK_URL = "apkUrl";

    /**
     * data:新版本的介绍
     */
    public static final String DESCRIPTION = "description";

    /**
     * data:有bug的版本号
     */
    public static final String BAD_VERSION_CODE = "badVersion";

    /**
     * data:新版发布时间
     */
    public static final String RELEASE_TIME = "time";

    /**
     * Any installed version code below this value is treated as a forced upgrade in
     * UpgradeManager.onReceiveResult.
     */
    private int minVersionCode;
    private int newVersionCode;
    private String newVersionName;
    private String apkUrl;
    private String description;
    /**
     * Comma-separated version codes, for example "9,10". UpgradeManager splits it, skips empty
     * entries and forces the upgrade when the installed code matches any entry.
     */
    private String badVersion;
    private long releaseTime;//新版发布时间

    public long getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getBadVersion() {
        return badVersion;
    }

    public void setBadVersion(String badVersion) {
        this.badVersion = badVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (int, int, four strings, long) must match the read order in CREATOR
        // exactly. Reordering or adding a field on only one side shifts every later read.
        dest.writeInt(minVersionCode);
        dest.writeInt(newVersionCode);
        dest.writeString(newVersionName);
        dest.writeString(apkUrl);
        dest.writeString(description);
        dest.writeString(badVersion);
        dest.writeLong(releaseTime);
    }

    /**
     * Parcelable requires this static field. It rebuilds the object through the setters in the
     * same seven-field order that writeToParcel uses.
     */
    public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {
        public Upgrade createFromParcel(Parcel in) {
            Upgrade upgrade = new Upgrade();
            upgrade.setMinVersionCode(in.readInt());
            upgrade.setNewVersionCode(in.readInt());
            upgrade.setNewVersionName(in.readString());
            upgrade.setApkUrl(in.readString());
            upgrade.setDescription(in.readString());
            upgrade.setBadVersion(in.readString());
            upgrade.setReleaseTime(in.readLong());
            return upgrade;
        }

        public Upgrade[] newArray(int size) {
            return new Upgrade[size];
        }
    };
}
