/*
 * Keeps an insertion-ordered set of listeners as the keys of a LinkedHashMap whose values are all
 * one shared placeholder, so adding a listener twice keeps a single entry at its first position.
 * Each public method locks the instance, and iterator hands out a snapshot, so callers may add or
 * remove listeners while walking it.
 */
package com.syvetro.util;

import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 线程安全的监听列表1.以LinkedHashMap实现
 * 
 * @see java.util.LinkedHashMap
 */
public class EventListenerList1<T extends EventListener> implements
        Iterable<T> {

    private static Object ELEMENT = new Object();

    private LinkedHashMap<T, Object> mMap = new LinkedHashMap<T, Object>();

    /**
     * 添加监听
     * 
     * @param listener
     *            监听对象
     */
    synchronized public void addListener(T listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        mMap.put(listener, ELEMENT);
    }

    /**
     * 移除监听
     * 
     * @param listener
     *            监听对象
     */
    synchronized public void removeListener(T listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        mMap.remove(listener);
    }

    /**
     * 清除列表
     */
    synchronized public void clear() {
        mMap.clear();
    }

    /**
     * 以迭代方式遍历监听列表，遍历的是列表的副本
     */
    @Override
    synchronized public Iterator<T> iterator() {
        // The copy is made under the lock, so a later add or remove never disturbs an open
        // iterator, and a remove through that iterator changes only the copy.
        LinkedHashMap<T, Object> list = new LinkedHashMap<T, Object>(mMap);
        return list.keySet().iterator();
    }
}
