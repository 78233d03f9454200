/*
 * Holds one batch of pay records as Gson reads it, with the JSON key count mapped to count and the
 * key list mapped to the records.
 */
package com.evdavan.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayRecordList {

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("list")
    private List<PayRecord> payRecordList;

    public int getCount() {
        return count;
    }

    /**
     * Returns the stored list itself. It is null if the JSON had no list key, and count is never
     * checked against the list's size.
     */
    public List<PayRecord> getPayRecordList() {
        return payRecordList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPayRecordList(List<PayRecord> payRecordList) {
        this.payRecordList = payRecordList;
    }

    @Override
    public String toString() {
        return "PayRecordList{" +
                "count=" + count +
                ", payRecordList=" + payRecordList +
                '}';
    }
}
