/*
 * Caches payment records by page number together with the total record count and the page being
 * shown. The current page acts as the key for both putPageRecords and getCurrentRecords, so a
 * caller sets the page first and then stores or reads that page's list.
 */
package com.evdavan.pay.ui;

import com.evdavan.pay.bean.PayRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存的支付记录信息数据。记录总的件数以及分页和当前页号。
 * */
public final class PayRecordPages {
    /**
     * 查询到的支付记录总数。
     * */
    private int totalCount;
    /**
     * 当前展示的页。
     * */
    private int currentPage;

    /**
     * 缓存查询到的每页支付记录数据。
     * */
    private Map<Integer,List<PayRecord>> pageRecords = new HashMap<Integer,List<PayRecord>>();

    /**
     * 获取缓存中查询到的支付记录总数。
     * */
    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * 设置查询到的支付记录总数。
     * */
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 放入当前页的支付记录数据。
     * */
    public final void putPageRecords(List<PayRecord> records) {
        // Stores the list under the current page and replaces any earlier list for that page.
        pageRecords.put(currentPage, records);
    }

    /**
     * 获取当前页号。
     * */
    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * 设置当前的页号。
     * */
    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * 获取当前页的数据。
     * */
    public final List<PayRecord> getCurrentRecords() {
        // Returns null when the current page has not been stored yet.
        return pageRecords.get(currentPage);
    }

    /**
     * 获取指定页的数据。
     * */
    public final List<PayRecord> getPageRecords(int page) {
        return pageRecords.get(page);
    }

}
