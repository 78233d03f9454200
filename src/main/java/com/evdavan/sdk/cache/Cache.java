/*
 * Declares the one method every cache exposes: the directory where its data is stored.
 */
package com.evdavan.sdk.cache;

public interface Cache<T> {
    /*
     * 获取缓存目录
     */
    public String getDirectory();
}
