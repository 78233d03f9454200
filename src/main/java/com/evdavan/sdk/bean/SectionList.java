/*
 * Holds the subforum list of one app forum, read from JSON as "appfid" and "subforums". The list
 * is stored as an ArrayList, matching what the setter accepts, while the getter exposes it only as
 * a List.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SectionList {

    @Expose
    @SerializedName("appfid")
    private int appFid;

    @Expose
    @SerializedName("subforums")
    private ArrayList<Section> sectionList;

    public int getAppFid() {
        return appFid;
    }

    public List<Section> getSectionList() {
        return sectionList;
    }

    public void setAppFid(int appFid) {
        this.appFid = appFid;
    }

    public void setSectionList(ArrayList<Section> sectionList) {
        this.sectionList = sectionList;
    }

    @Override
    public String toString() {
        return "SectionList{" +
                "appFid=" + appFid +
                ", sectionList=" + sectionList +
                '}';
    }
}
