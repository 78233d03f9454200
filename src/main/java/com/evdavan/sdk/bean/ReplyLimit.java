/*
 * Holds the minimum and maximum length allowed for a reply. The fields have no Gson annotations,
 * so their JSON keys, if any, are the field names themselves.
 */
package com.evdavan.sdk.bean;

/**
 * Description :回复的图片文字限制回复字数
 */
public class ReplyLimit {

    private int minpostsize; // 最小字数

    private int maxpostsize; // 最多字数

    public int getMaxpostsize() {
        return maxpostsize;
    }

    public int getMinpostsize() {
        return minpostsize;
    }

    public void setMaxpostsize(int maxpostsize) {
        this.maxpostsize = maxpostsize;
    }

    public void setMinpostsize(int minpostsize) {
        this.minpostsize = minpostsize;
    }

    @Override
    public String toString() {
        return "ReplyLimit{" +
                "minpostsize=" + minpostsize +
                ", maxpostsize=" + maxpostsize +
                '}';
    }
}
