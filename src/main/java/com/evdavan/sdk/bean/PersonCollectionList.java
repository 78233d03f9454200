/*
 * Holds one page of a user's favorites read from JSON, with the total count and the page size.
 * currentPage has no Gson annotations, so it starts at 1 and is tracked by the caller. The list is
 * returned as deserialized, null if the JSON had no "thread_list" key, and no sorting or copying
 * happens.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description :个人收藏T值
 */
public class PersonCollectionList {
    @Expose
    @SerializedName("total_count")
    private int totalCount; // 收藏总数量

    @Expose
    @SerializedName("tpp")
    private int perPageCount; // 每页条数

    @Expose
    @SerializedName("thread_list")
    private List<PersonalCollection> personCollectionList; // 收藏列表

    /**
     * Not filled from JSON; the page number starts at 1.
     */
    private int currentPage = 1;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPerPageCount() {
        return perPageCount;
    }

    public List<PersonalCollection> getPersonCollectionList() {
        return personCollectionList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPerPageCount(int perPageCount) {
        this.perPageCount = perPageCount;
    }

    public void setPersonCollectionList(List<PersonalCollection> personCollectionList) {
        this.personCollectionList = personCollectionList;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        return "PersonCollectionList{" +
                "totalCount=" + totalCount +
                ", perPageCount=" + perPageCount +
                ", currentPage=" + currentPage +
                ", personCollectionList=" + personCollectionList +
                '}';
    }
}
