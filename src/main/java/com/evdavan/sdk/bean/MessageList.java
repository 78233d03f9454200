/*
 * Holds one page of chat messages read from JSON together with its paging totals. currentPage is
 * not exposed, so it starts at 1 and is set by the caller. Each call to getMessageList sorts the
 * stored list in place by createTime, oldest first, before returning it.
 */
package com.evdavan.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description :获取消息列表
 */
public class MessageList {

    @Expose
    @SerializedName("total_count")
    private int totalCount; // 会话总数

    @Expose
    @SerializedName("perpage")
    private int perPageCount; // 每页会话数

    /**
     * Not read from JSON; the caller tracks the page number.
     */
    private int currentPage = 1; // 当前页码

    @Expose
    @SerializedName("list")
    private List<Message> messageList;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageList that = (MessageList) o;

        // Compares the three counters and the lists element by element, which expects messageList
        // on this object to be set.
        return currentPage == that.currentPage
                && perPageCount == that.perPageCount
                && totalCount == that.totalCount
                && messageList.equals(that.messageList);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<Message> getMessageList() {
        // A null list or one with fewer than two elements is returned unchanged.
        if (null != messageList && messageList.size() > 1) {
            // Sorts the stored list itself, so every holder of it sees the new order;
            // Collections.sort is stable, so messages with equal times keep their order, and times
            // 30, 10, 20 become 10, 20, 30.
            Collections.sort(messageList, new Comparator<Message>() {
                @Override
                public int compare(Message lhs, Message rhs) {
                    // Returns -1, 0 or 1 from comparisons, since the difference of two long times
                    // would not fit the int result.
                    return lhs.getCreateTime() > rhs.getCreateTime() ? 1 :
                            (lhs.getCreateTime() < rhs.getCreateTime() ? -1 : 0);
                }
            });
        }
        return messageList;
    }

    public int getPerPageCount() {
        return perPageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public int hashCode() {
        int result = totalCount;
        result = 31 * result + perPageCount;
        result = 31 * result + currentPage;
        // Depends on the list's order, which getMessageList may change, so the hash can differ
        // before and after that call.
        result = 31 * result + messageList.hashCode();
        return result;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public void setPerPageCount(int perPageCount) {
        this.perPageCount = perPageCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        return "MessageList{" +
                "currentPage=" + currentPage +
                ", totalCount=" + totalCount +
                ", perPageCount=" + perPageCount +
                ", messageList=" + messageList +
                '}';
    }
}
